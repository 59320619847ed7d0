package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * STAND-IN SERVER: a student answering a homework: the questions by their ids (homework API), the
 * pictures of written answers uploaded and deleted, the answers submitted (campus API). State under
 * "homework" in school.json: answerQuestions, assignedHomework, answerPics, submissions.
 */
class AnswerOps {

    private final StandInServer server;

    AnswerOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject homework() {
        return server.data.getAsJsonObject("homework");
    }

    /** The homework of that id given to class cid, which the signed account must be a student of. */
    private JsonObject assigned(StandInServer.Call call, String idParam) {
        JsonObject account = call.account();
        long cid = call.num("cid");
        long id = call.num(idParam);
        for (JsonElement e : homework().getAsJsonArray("assignedHomework")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("id").getAsLong() == id && h.get("cid").getAsLong() == cid) {
                if (account.get("cid").getAsLong() != cid || account.get("studentNumberId").getAsLong() == 0) {
                    throw new StandInServer.Refusal("你不是该班的学生");
                }
                return h;
            }
        }
        throw new StandInServer.Refusal("作业不存在");
    }

    /** The student number id sent, which must be the signed account's. */
    private static long student(StandInServer.Call call) {
        long student = call.num("studentNumberId");
        if (student == 0 || student != call.account().get("studentNumberId").getAsLong()) {
            throw new StandInServer.Refusal("学生信息错误");
        }
        return student;
    }

    private static boolean hasQuestion(JsonObject homework, long qid) {
        for (JsonElement e : homework.getAsJsonArray("questionIds")) {
            if (e.getAsLong() == qid) {
                return true;
            }
        }
        return false;
    }

    /** me2/api/teacher/getQuestionsByIds: the questions of questionIds (comma-separated), in that order. */
    JsonObject getQuestionsByIds(StandInServer.Call call) {
        JsonArray questions = new JsonArray();
        for (String id : call.str("questionIds").split(",")) {
            JsonObject found = null;
            for (JsonElement e : homework().getAsJsonArray("answerQuestions")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                    found = e.getAsJsonObject();
                }
            }
            if (found == null) {
                throw new StandInServer.Refusal("题目不存在" + id);
            }
            questions.add(found);
        }
        return StandInServer.pigOk(questions);
    }

    /** A picture of the student's answer to question qid of homework tid: kept, its id and url back. */
    JsonObject commitAnswerPics(StandInServer.Call call) {
        JsonObject h = assigned(call, "tid");
        long student = student(call);
        long qid = call.num("qid");
        if (!hasQuestion(h, qid)) {
            throw new StandInServer.Refusal("题目不存在");
        }
        byte[] picture = call.files.get("file0");
        if (picture == null || picture.length == 0) {
            throw new StandInServer.Refusal("请选择图片");
        }
        JsonArray pics = homework().getAsJsonArray("answerPics");
        int count = 0, id = 1;
        for (JsonElement e : pics) {
            JsonObject p = e.getAsJsonObject();
            id = Math.max(id, p.get("id").getAsInt() + 1);
            if (p.get("homeworkId").getAsLong() == h.get("id").getAsLong() && p.get("questionId").getAsLong() == qid
                    && p.get("studentNumberId").getAsLong() == student) {
                count++;
            }
        }
        if (count >= 3) {
            throw new StandInServer.Refusal("最多只能上传三张图片");
        }
        JsonObject pic = new JsonObject();
        pic.addProperty("id", id);
        pic.addProperty("homeworkId", h.get("id").getAsLong());
        pic.addProperty("questionId", qid);
        pic.addProperty("studentNumberId", student);
        pic.addProperty("img", server.url() + "/web/answerPics/" + id + ".jpg");
        pic.addProperty("data", Base64.getEncoder().encodeToString(picture));
        pics.add(pic);
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(id));
        message.addProperty("img", pic.get("img").getAsString());
        return StandInServer.ok(message);
    }

    /** Deletes the student's picture imgId. */
    JsonObject delAnswerImg(StandInServer.Call call) {
        long student = student(call);
        long cid = call.num("cid");
        long imgId = call.num("imgId");
        if (call.account().get("cid").getAsLong() != cid) {
            throw new StandInServer.Refusal("你不是该班的学生");
        }
        for (Iterator<JsonElement> it = homework().getAsJsonArray("answerPics").iterator(); it.hasNext(); ) {
            JsonObject p = it.next().getAsJsonObject();
            if (p.get("id").getAsLong() == imgId && p.get("studentNumberId").getAsLong() == student) {
                it.remove();
                return StandInServer.ok("删除成功");
            }
        }
        throw new StandInServer.Refusal("图片不存在");
    }

    /**
     * The student's answers to every question of the homework, stored (a later submit replaces them)
     * with the degree and the seconds spent; ishave 1 when pictures of them remain to be marked.
     */
    JsonObject submitHomework(StandInServer.Call call) {
        JsonObject h = assigned(call, "homeworkId");
        long student = call.account().get("studentNumberId").getAsLong();
        String degree = call.str("degree");
        long workTime = call.num("workTime");
        JsonArray answers;
        try {
            Float.parseFloat(degree);
            answers = JsonParser.parseString(call.str("answers")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StandInServer.Refusal("参数错误");
        }
        Set<Long> answered = new HashSet<>();
        int ishave = 0;
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            long qid = a.get("questionId").getAsLong();
            if (!hasQuestion(h, qid)) {
                throw new StandInServer.Refusal("题目不存在" + qid);
            }
            answered.add(qid);
            if (a.has("imageList")) {
                for (JsonElement img : a.getAsJsonArray("imageList")) {
                    if (!hasPicture(img.getAsLong(), h, qid, student)) {
                        throw new StandInServer.Refusal("图片不存在");
                    }
                    ishave = 1;
                }
            }
        }
        if (answered.size() != h.getAsJsonArray("questionIds").size()) {
            throw new StandInServer.Refusal("必须完成所有题目才能提交");
        }
        JsonArray submissions = homework().getAsJsonArray("submissions");
        for (Iterator<JsonElement> it = submissions.iterator(); it.hasNext(); ) {
            JsonObject s = it.next().getAsJsonObject();
            if (s.get("homeworkId").getAsLong() == h.get("id").getAsLong() && s.get("studentNumberId").getAsLong() == student) {
                it.remove();
            }
        }
        JsonObject submission = new JsonObject();
        submission.addProperty("homeworkId", h.get("id").getAsLong());
        submission.addProperty("studentNumberId", student);
        submission.addProperty("uid", call.account().get("uid").getAsLong());
        submission.addProperty("degree", degree);
        submission.addProperty("workTime", workTime);
        submission.addProperty("marked", ishave == 0);
        submission.add("answers", answers);
        submissions.add(submission);
        JsonObject message = new JsonObject();
        message.addProperty("ishave", ishave);
        message.addProperty("mess", ishave == 1 ? "提交成功，等待老师批改" : "提交成功");
        return StandInServer.ok(message);
    }

    private boolean hasPicture(long id, JsonObject homework, long qid, long student) {
        for (JsonElement e : homework().getAsJsonArray("answerPics")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() == id && p.get("homeworkId").getAsLong() == homework.get("id").getAsLong()
                    && p.get("questionId").getAsLong() == qid && p.get("studentNumberId").getAsLong() == student) {
                return true;
            }
        }
        return false;
    }
}
