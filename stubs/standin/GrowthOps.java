package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN SERVER: the growth space ("growth" of the data file): each student's record by number:
 * class, VIP status, figure, body records, latest evaluation, exams, footprint albums and the
 * teachers asked to evaluate. A parent or student sees their own student (an empty page while the
 * account has no student yet), a teacher the students of their class.
 */
class GrowthOps {

    private static final int ROW = 5;

    private final StandInServer server;

    GrowthOps(StandInServer server) {
        this.server = server;
    }

    JsonObject getGrowthMainData(StandInServer.Call call) {
        JsonObject account = call.account();
        long number = call.num("student_number_id");
        JsonObject growth = server.data.getAsJsonObject("growth");
        JsonObject record = growth.getAsJsonObject("students").getAsJsonObject(String.valueOf(number));
        int userType = account.get("userType").getAsInt();
        boolean own = userType != 1 && account.get("studentNumberId").getAsLong() == number;
        boolean teacher = userType == 1 && record != null && record.get("cid").getAsLong() == account.get("cid").getAsLong();
        if (!own && !teacher) {
            throw new StandInServer.Refusal("无权查看该学生的成长空间");
        }
        JsonObject page = new JsonObject();
        JsonObject condition = new JsonObject();
        if (record == null) {
            condition.addProperty("sex", account.get("student_sex").getAsInt());
            condition.addProperty("image_num", 0);
            for (String key : new String[] {"height", "weight", "left", "right"}) {
                condition.addProperty(key, "--");
            }
            page.addProperty("tip", "完善学生信息，开启成长空间");
            page.addProperty("vip", 0);
            page.add("evaluation", new JsonArray());
            page.add("grading", new JsonArray());
            page.add("growting", new JsonArray());
            page.addProperty("now_evaluation", false);
        } else {
            condition.add("sex", record.get("sex"));
            condition.add("image_num", record.get("image_num"));
            JsonArray body = record.getAsJsonArray("body");
            JsonObject last = body.size() > 0 ? body.get(body.size() - 1).getAsJsonObject() : null;
            for (String key : new String[] {"height", "weight", "left", "right"}) {
                condition.addProperty(key, last == null ? "--" : last.get(key).getAsString());
            }
            page.addProperty("tip", body.size() < 2 ? "快来记录我的身高体重吧"
                    : "比上次长高了" + Math.round(Double.parseDouble(last.get("height").getAsString())
                    - Double.parseDouble(body.get(body.size() - 2).getAsJsonObject().get("height").getAsString())) + "厘米");
            page.add("vip", record.get("vip"));
            page.add("evaluation", record.getAsJsonArray("evaluation"));
            page.add("grading", newest(record.getAsJsonArray("exams"), "update_date"));
            JsonArray feet = newest(record.getAsJsonArray("footprints"), "id");
            for (JsonElement e : feet) {
                e.getAsJsonObject().addProperty("thumb", server.url() + "/web/" + e.getAsJsonObject().get("thumb").getAsString());
            }
            page.add("growting", feet);
            page.addProperty("now_evaluation", teacher && record.getAsJsonArray("askedTeachers").contains(account.get("uid")));
        }
        page.add("condition", condition);
        page.addProperty("teacher_status", teacher);
        page.add("isShowKnowledge", growth.get("isShowKnowledge"));
        return StandInServer.ok(page);
    }

    /** The first ROW items, newest (greatest key) first, as copies. */
    private static JsonArray newest(JsonArray items, final String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            list.add(e.getAsJsonObject().deepCopy());
        }
        list.sort((a, b) -> a.get(key).getAsJsonPrimitive().isNumber() ? Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong())
                : b.get(key).getAsString().compareTo(a.get(key).getAsString()));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < ROW; i++) {
            out.add(list.get(i));
        }
        return out;
    }
}
