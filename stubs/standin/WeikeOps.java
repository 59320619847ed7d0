package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * STAND-IN SERVER: the light-course API's main page, course videos and V-coin page ("weike" of the
 * data file: partners, their categories and courses, adverts, the search hint, each account's V-coins
 * and the accounts that paid). A course marked deleted is still listed; its video answers an empty id.
 * Also a category's courses, search, a course's detail, the plays recorded ("plays") and their
 * history, a partner's courses, and the schools listed in "cySchools".
 */
class WeikeOps {

    /** How many courses of a category the main page shows; "more" lists the rest. */
    private static final int COURSES_PER_CATEGORY = 4;

    private final StandInServer server;

    WeikeOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject weike() {
        return server.data.getAsJsonObject("weike");
    }

    /** The page of the partner named (all partners for ""): adverts, categories with their first courses. */
    JsonObject getMileMain(StandInServer.Call call) {
        String uid = call.account().get("uid").getAsString();
        String isStudent = call.opt("is_student", "");
        if (!isStudent.equals("0") && !isStudent.equals("1")) {
            throw new StandInServer.Refusal("参数错误is_student");
        }
        String partnerName = call.opt("partnerName", "");
        JsonArray names = new JsonArray();
        String partnerId = null;
        String search = weike().get("search").getAsString();
        for (JsonElement e : weike().getAsJsonArray("partners")) {
            JsonObject partner = e.getAsJsonObject();
            names.add(partner.get("name"));
            if (partner.get("name").getAsString().equals(partnerName)) {
                partnerId = partner.get("id").getAsString();
                search = partner.get("search").getAsString();
            }
        }
        if (!partnerName.isEmpty() && partnerId == null) {
            throw new StandInServer.Refusal("没有该合作方");
        }
        JsonArray adverts = new JsonArray();
        for (JsonElement e : weike().getAsJsonArray("adverts")) {
            if (partnerId == null || e.getAsJsonObject().get("partnerId").getAsString().equals(partnerId)) {
                adverts.add(e);
            }
        }
        JsonArray content = new JsonArray();
        for (JsonElement e : weike().getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (partnerId != null && !category.get("partnerId").getAsString().equals(partnerId)) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (JsonElement c : weike().getAsJsonArray("courses")) {
                JsonObject course = c.getAsJsonObject();
                if (course.get("cate").getAsString().equals(category.get("id").getAsString())
                        && list.size() < COURSES_PER_CATEGORY) {
                    JsonObject item = new JsonObject();
                    item.add("id", course.get("id"));
                    item.add("mid", course.get("cate"));
                    item.add("name", course.get("name"));
                    list.add(item);
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("name", category.get("name"));
            entry.add("partnerId", category.get("partnerId"));
            entry.add("pid_id", category.get("id"));
            entry.add("list", list);
            content.add(entry);
        }
        JsonObject message = new JsonObject();
        message.add("advert", adverts);
        message.add("content", content);
        message.add("partner", names);
        message.addProperty("search", search);
        message.addProperty("status", weike().getAsJsonArray("paid").contains(call.account().get("uid")) ? "1" : "0");
        JsonObject coins = weike().getAsJsonObject("coins");
        message.addProperty("icon", coins.has(uid) ? coins.get(uid).getAsString() : "0");
        return StandInServer.ok(message);
    }

    /** The video of course vid in category mid; an empty id when it is deleted or not there. */
    JsonObject getVideoDetail(StandInServer.Call call) {
        call.account();
        String vid = call.str("vid");
        String mid = call.str("mid");
        JsonObject message = new JsonObject();
        message.addProperty("id", "");
        message.addProperty("name", "");
        message.addProperty("video_url", "");
        for (JsonElement e : weike().getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("id").getAsString().equals(vid) && course.get("cate").getAsString().equals(mid)
                    && !course.get("deleted").getAsBoolean()) {
                message.add("id", course.get("id"));
                message.add("name", course.get("name"));
                message.addProperty("video_url", server.url() + course.get("video").getAsString());
            }
        }
        return StandInServer.ok(message);
    }

    /** The V-coin page's address, for API 19 and later and for older ones. */
    JsonObject getVInfo(StandInServer.Call call) {
        call.account();
        JsonObject page = weike().getAsJsonObject("coinPage");
        JsonObject message = new JsonObject();
        message.addProperty("url", server.url() + page.get("url").getAsString());
        message.addProperty("urlAndFour", server.url() + page.get("urlAndFour").getAsString());
        return StandInServer.ok(message);
    }

    /** A course as the lists give it: id, its category (mid), name and how often it was played. */
    private JsonObject courseItem(JsonObject course) {
        int plays = 0;
        for (JsonElement e : weike().getAsJsonArray("plays")) {
            plays += e.getAsJsonObject().get("vid").equals(course.get("id")) ? 1 : 0;
        }
        JsonObject item = new JsonObject();
        item.add("id", course.get("id"));
        item.add("mid", course.get("cate"));
        item.add("name", course.get("name"));
        item.addProperty("num", plays);
        return item;
    }

    private JsonObject partner(String id) {
        for (JsonElement e : weike().getAsJsonArray("partners")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.Refusal("没有该合作方");
    }

    private JsonArray coursesOf(String cate) {
        JsonArray list = new JsonArray();
        for (JsonElement e : weike().getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("cate").getAsString().equals(cate)) {
                list.add(courseItem(e.getAsJsonObject()));
            }
        }
        return list;
    }

    /**
     * The courses of the partner's category cate_id (pid_id when cate_id is empty); state 1: most
     * played first.
     */
    JsonObject getMileList(StandInServer.Call call) {
        call.account();
        JsonObject partner = partner(call.str("partnerId"));
        if (!call.opt("partnerName", partner.get("name").getAsString()).equals(partner.get("name").getAsString())) {
            throw new StandInServer.Refusal("没有该合作方");
        }
        String cate = call.opt("cate_id", call.str("pid_id"));
        String state = call.opt("state", "0");
        if (!state.equals("0") && !state.equals("1")) {
            throw new StandInServer.Refusal("参数错误state");
        }
        for (JsonElement e : weike().getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("id").getAsString().equals(cate) && category.get("partnerId").equals(partner.get("id"))) {
                List<JsonElement> list = new ArrayList<>();
                coursesOf(cate).forEach(list::add);
                if (state.equals("1")) {
                    list.sort(Comparator.comparingInt(c -> -c.getAsJsonObject().get("num").getAsInt()));
                }
                JsonArray sorted = new JsonArray();
                list.forEach(sorted::add);
                JsonObject message = new JsonObject();
                message.add("name", category.get("name"));
                message.add("list", sorted);
                return StandInServer.ok(message);
            }
        }
        throw new StandInServer.Refusal("没有该分类");
    }

    /** The courses whose name holds the keyword. */
    JsonObject getMileSearch(StandInServer.Call call) {
        call.account();
        String keyword = call.str("keyword").trim();
        JsonArray list = new JsonArray();
        for (JsonElement e : weike().getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("name").getAsString().contains(keyword)) {
                list.add(courseItem(e.getAsJsonObject()));
            }
        }
        return StandInServer.ok(list);
    }

    /** The course vid that is not deleted. */
    private JsonObject playable(StandInServer.Call call) {
        String vid = call.str("vid");
        for (JsonElement e : weike().getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("id").getAsString().equals(vid)) {
                if (course.get("deleted").getAsBoolean()) {
                    throw new StandInServer.Refusal("该课程已下架");
                }
                return course;
            }
        }
        throw new StandInServer.Refusal("课程不存在");
    }

    /** The detail of course vid: its list entry with the video's address. */
    JsonObject getMilePlayVideo(StandInServer.Call call) {
        call.account();
        JsonObject course = playable(call);
        JsonObject message = courseItem(course);
        message.addProperty("video_url", server.url() + course.get("video").getAsString());
        return StandInServer.ok(message);
    }

    /** A play of course vid recorded for the account. */
    JsonObject getMilePlay(StandInServer.Call call) {
        JsonObject course = playable(call);
        JsonObject play = new JsonObject();
        play.add("uid", call.account().get("uid"));
        play.add("studentNumberId", call.account().get("studentNumberId"));
        play.add("vid", course.get("id"));
        weike().getAsJsonArray("plays").add(play);
        return StandInServer.ok(courseItem(course));
    }

    /** The courses played by the accounts that hold, latest first, each once. */
    private JsonObject history(java.util.function.Predicate<JsonObject> whose) {
        List<String> seen = new ArrayList<>();
        JsonArray list = new JsonArray();
        JsonArray plays = weike().getAsJsonArray("plays");
        for (int i = plays.size() - 1; i >= 0; i--) {
            JsonObject play = plays.get(i).getAsJsonObject();
            if (whose.test(play) && !seen.contains(play.get("vid").getAsString())) {
                seen.add(play.get("vid").getAsString());
                for (JsonElement e : weike().getAsJsonArray("courses")) {
                    if (e.getAsJsonObject().get("id").equals(play.get("vid"))) {
                        list.add(courseItem(e.getAsJsonObject()));
                    }
                }
            }
        }
        return StandInServer.ok(list);
    }

    /** The teacher's plays. */
    JsonObject getMileTeacherHistory(StandInServer.Call call) {
        JsonObject account = call.account();
        if (account.get("userType").getAsInt() != 1) {
            throw new StandInServer.Refusal("只有老师可以查看");
        }
        return history(play -> play.get("uid").equals(account.get("uid")));
    }

    /** The plays of the student student_number_id (the student's and the parent's), the account's own. */
    JsonObject getMileStudentHistory(StandInServer.Call call) {
        long student = call.num("student_number_id");
        if (student == 0 || student != call.account().get("studentNumberId").getAsLong()) {
            throw new StandInServer.Refusal("学生信息错误");
        }
        return history(play -> play.get("studentNumberId").getAsLong() == student);
    }

    /** The partner's categories with their courses. */
    JsonObject getMileOtherCompany(StandInServer.Call call) {
        call.account();
        JsonObject partner = partner(call.str("partnerId"));
        JsonArray content = new JsonArray();
        for (JsonElement e : weike().getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("partnerId").equals(partner.get("id"))) {
                JsonObject entry = new JsonObject();
                entry.add("name", category.get("name"));
                entry.add("partnerId", category.get("partnerId"));
                entry.add("pid_id", category.get("id"));
                entry.add("list", coursesOf(category.get("id").getAsString()));
                content.add(entry);
            }
        }
        return StandInServer.ok(content);
    }

    /** Whether the school sid that the url names is one of the listed ones: status "1" or "0". */
    JsonObject checkIsCY(StandInServer.Call call) {
        call.account();
        JsonObject message = new JsonObject();
        message.addProperty("status", weike().getAsJsonArray("cySchools").contains(new JsonPrimitive(call.str("sid"))) ? "1" : "0");
        return StandInServer.ok(message);
    }
}
