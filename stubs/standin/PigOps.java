package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * STAND-IN SERVER: the rest of the homework work. Homework API (under /me2/api/teacher/): a knowledge
 * point's questions (ordered: 1 newest, 2 easiest, 3 most used; qyid a question type, 0 all; paged
 * from page 1), its question types, a favourite bag's questions, collecting into and out of bags.
 * Campus API: the teacher's classes, drafts, publishing to classes, and what the students' stored
 * submissions give: a student's result, completion, report, statistics, one question's answers, the
 * teacher's marks (status 1 right, 2 half, 0 wrong) with pictures, reminders to those who have not
 * answered. Objective questions are right when the options chosen are the correct answer; written
 * ones (types 1 and 3) by the teacher's mark, -1 until marked. State under "homework" in school.json:
 * bankQuestions, publishClasses, drafts, marks, reminders, with those of QuestionBankOps and AnswerOps.
 */
class PigOps {

    private final StandInServer server;

    PigOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject homework() {
        return server.data.getAsJsonObject("homework");
    }

    private static JsonObject byId(JsonArray list, String key, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    ids.add(Long.parseLong(id.trim()));
                } catch (NumberFormatException e) {
                    throw new StandInServer.Refusal("参数错误");
                }
            }
        }
        return ids;
    }

    private static JsonArray page(List<JsonObject> list, StandInServer.Call call) {
        long page = call.num("page"), size = call.num("pageSize");
        if (page < 1 || size < 1) {
            throw new StandInServer.Refusal("参数错误page");
        }
        JsonArray out = new JsonArray();
        for (long i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            out.add(list.get((int) i));
        }
        return out;
    }

    private static JsonObject paged(List<JsonObject> list, StandInServer.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("list", page(list, call));
        return data;
    }

    // ---- the question bank (homework API) ----

    private boolean collected(StandInServer.Call call, long qid) {
        for (JsonElement e : homework().getAsJsonArray("collectBags")) {
            JsonObject bag = e.getAsJsonObject();
            if (bag.get("uid").equals(call.account().get("uid")) && bag.getAsJsonArray("questionIds").contains(new JsonPrimitive(qid))) {
                return true;
            }
        }
        return false;
    }

    private int useCount(long qid) {
        int n = 0;
        for (JsonElement e : homework().getAsJsonArray("assignedHomework")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("questionIds")) {
                n += id.getAsLong() == qid ? 1 : 0;
            }
        }
        return n;
    }

    /** A bank question with its knowledge point, range, use count and whether the teacher collected it. */
    private JsonObject bankQuestion(StandInServer.Call call, long qid) {
        JsonObject content = byId(homework().getAsJsonArray("bankQuestions"), "id", qid);
        JsonObject place = byId(homework().getAsJsonArray("questions"), "id", qid);
        if (content == null || place == null) {
            throw new StandInServer.Refusal("题目不存在" + qid);
        }
        JsonObject q = content.deepCopy();
        q.add("knowledgeId", place.get("knowledgeId"));
        q.add("rangeId", place.get("rangeId"));
        q.addProperty("useCount", useCount(qid));
        q.addProperty("collected", collected(call, qid));
        return q;
    }

    private static void points(JsonArray nodes, String id, boolean inside, Set<String> out) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            boolean in = inside || node.get("id").getAsString().equals(id);
            if (in) {
                out.add(node.get("id").getAsString());
            }
            if (node.has("childList")) {
                points(node.getAsJsonArray("childList"), id, in, out);
            }
        }
    }

    /** The questions of knowledge point knowledgeId and the points under it (in that grade, subject and way when sent). */
    private List<JsonObject> pointQuestions(StandInServer.Call call) {
        String id = call.str("knowledgeId");
        Set<String> points = new LinkedHashSet<>();
        for (JsonElement e : homework().getAsJsonArray("knowledge")) {
            JsonObject k = e.getAsJsonObject();
            if (!call.params.containsKey("gradeId") || k.get("gradeId").getAsLong() == call.num("gradeId")
                    && k.get("subjectId").getAsLong() == call.num("subjectId") && k.get("wayId").getAsLong() == call.num("wayId")) {
                points(k.getAsJsonArray("books"), id, false, points);
            }
        }
        if (points.isEmpty()) {
            throw new StandInServer.Refusal("知识点不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : homework().getAsJsonArray("questions")) {
            if (points.contains(e.getAsJsonObject().get("knowledgeId").getAsString())) {
                list.add(bankQuestion(call, e.getAsJsonObject().get("id").getAsLong()));
            }
        }
        return list;
    }

    /** getQuestions: a knowledge point's questions of type qyid (0 all), ordered by orderType, paged. */
    JsonObject getQuestions(StandInServer.Call call) {
        List<JsonObject> list = pointQuestions(call);
        String qyid = call.opt("qyid", "0");
        long type = qyid.matches("\\d+") ? Long.parseLong(qyid) : -1;
        if (type < 0) {
            throw new StandInServer.Refusal("参数错误qyid");
        }
        list.removeIf(q -> type != 0 && q.get("questionType").getAsLong() != type);
        Comparator<JsonObject> byId = Comparator.comparingLong(q -> q.get("id").getAsLong());
        switch (call.opt("orderType", "0")) {
            case "0":
                break;
            case "1":
                list.sort(byId.reversed());
                break;
            case "2":
                list.sort(Comparator.<JsonObject>comparingLong(q -> q.get("degree").getAsLong()).thenComparing(byId));
                break;
            case "3":
                list.sort(Comparator.<JsonObject>comparingLong(q -> -q.get("useCount").getAsLong()).thenComparing(byId));
                break;
            default:
                throw new StandInServer.Refusal("参数错误orderType");
        }
        return StandInServer.pigOk(paged(list, call));
    }

    /** getQuestionTypeList: the question types under a knowledge point, with their counts. */
    JsonObject getQuestionTypeList(StandInServer.Call call) {
        TreeMap<Long, JsonObject> types = new TreeMap<>();
        for (JsonObject q : pointQuestions(call)) {
            JsonObject type = types.computeIfAbsent(q.get("questionType").getAsLong(), t -> new JsonObject());
            type.add("id", q.get("questionType"));
            type.add("name", q.get("typeName"));
            type.addProperty("count", type.has("count") ? type.get("count").getAsInt() + 1 : 1);
        }
        JsonArray list = new JsonArray();
        types.values().forEach(list::add);
        return StandInServer.pigOk(list);
    }

    private JsonObject bag(StandInServer.Call call, long id) {
        JsonObject bag = byId(homework().getAsJsonArray("collectBags"), "id", id);
        if (bag == null || !bag.get("uid").equals(call.account().get("uid"))) {
            throw new StandInServer.Refusal("收藏夹不存在");
        }
        return bag;
    }

    /** getFavorDetailList: the questions of the teacher's bag favorId, paged. */
    JsonObject getFavorDetailList(StandInServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : bag(call, call.num("favorId")).getAsJsonArray("questionIds")) {
            list.add(bankQuestion(call, e.getAsLong()));
        }
        return StandInServer.pigOk(paged(list, call));
    }

    /** collectQuestion: the questions put into the bags collectBagIds and taken out of unCollectBagIds. */
    JsonObject collectQuestion(StandInServer.Call call) {
        List<Long> questions = ids(call.str("questionIds"));
        List<Long> into = ids(call.opt("collectBagIds", "")), out = ids(call.opt("unCollectBagIds", ""));
        if (into.isEmpty() && out.isEmpty()) {
            throw new StandInServer.Refusal("请选择收藏夹");
        }
        for (long q : questions) {
            bankQuestion(call, q);
        }
        for (long id : into) {
            JsonArray bagIds = bag(call, id).getAsJsonArray("questionIds");
            for (long q : questions) {
                if (!bagIds.contains(new JsonPrimitive(q))) {
                    bagIds.add(q);
                }
            }
        }
        for (long id : out) {
            JsonArray bagIds = bag(call, id).getAsJsonArray("questionIds");
            for (long q : questions) {
                bagIds.remove(new JsonPrimitive(q));
            }
        }
        JsonObject answer = StandInServer.pigOk(null);
        answer.addProperty("msg", "操作成功");
        return answer;
    }

    // ---- classes, drafts and publishing (campus API) ----

    /** Class cid, which the signed account must teach. */
    private JsonObject taught(StandInServer.Call call, long cid) {
        JsonObject c = byId(homework().getAsJsonArray("publishClasses"), "cid", cid);
        if (c == null || !c.getAsJsonArray("teachers").contains(call.account().get("uid"))) {
            throw new StandInServer.Refusal("你不是该班的老师");
        }
        return c;
    }

    /** getClassToPublish: the teacher's classes, class cid selected. */
    JsonObject getClassToPublish(StandInServer.Call call) {
        long cid = call.num("cid");
        taught(call, cid);
        JsonArray list = new JsonArray();
        for (JsonElement e : homework().getAsJsonArray("publishClasses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.getAsJsonArray("teachers").contains(call.account().get("uid"))) {
                JsonObject item = new JsonObject();
                item.add("cid", c.get("cid"));
                item.add("name", c.get("name"));
                item.addProperty("studentNum", c.getAsJsonArray("students").size());
                item.addProperty("selected", c.get("cid").getAsLong() == cid);
                list.add(item);
            }
        }
        return StandInServer.ok(list);
    }

    /** The question ids of qids, each a bank question, as many as count. */
    private List<Long> qids(StandInServer.Call call, long count) {
        List<Long> qids = ids(call.str("qids"));
        for (long q : qids) {
            bankQuestion(call, q);
        }
        if (qids.size() != count) {
            throw new StandInServer.Refusal("题目数量不符");
        }
        return qids;
    }

    private JsonObject draft(StandInServer.Call call) {
        JsonObject d = byId(homework().getAsJsonArray("drafts"), "id", call.num("draftId"));
        if (d == null || !d.get("uid").equals(call.account().get("uid"))) {
            throw new StandInServer.Refusal("草稿不存在");
        }
        return d;
    }

    private static long nextId(JsonArray list, long first) {
        long id = first;
        for (JsonElement e : list) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
        return id;
    }

    /** saveDraft: a new draft (draftId empty or 0) or the teacher's draft draftId changed. */
    JsonObject saveDraft(StandInServer.Call call) {
        long cid = call.num("cid");
        taught(call, cid);
        JsonArray qids = new JsonArray();
        qids(call, call.num("number")).forEach(qids::add);
        JsonObject d;
        if (call.opt("draftId", "0").equals("0")) {
            d = new JsonObject();
            d.addProperty("id", nextId(homework().getAsJsonArray("drafts"), 1));
            d.add("uid", call.account().get("uid"));
            homework().getAsJsonArray("drafts").add(d);
        } else {
            d = draft(call);
        }
        d.addProperty("cid", cid);
        d.add("questionIds", qids);
        JsonObject message = new JsonObject();
        message.add("draftId", d.get("id"));
        return StandInServer.ok(message);
    }

    /** publishHomework: the homework given to each class of cids; the draft draftId, if sent, is gone. */
    JsonObject publishHomework(StandInServer.Call call) {
        taught(call, call.num("cid"));
        List<Long> qids = qids(call, call.num("num"));
        String title = call.str("title"), start = call.str("startTime"), end = call.str("endTime");
        long subject = call.num("subject"), minutes = call.num("availableMinus"), status = call.num("status");
        float degree;
        try {
            degree = Float.parseFloat(call.str("degree"));
        } catch (NumberFormatException e) {
            throw new StandInServer.Refusal("参数错误degree");
        }
        List<Long> cids = ids(call.str("cids"));
        for (long cid : cids) {
            taught(call, cid);
        }
        if (!call.opt("draftId", "0").equals("0")) {
            homework().getAsJsonArray("drafts").remove(draft(call));
        }
        JsonArray answerQuestions = homework().getAsJsonArray("answerQuestions");
        for (long q : qids) {
            if (byId(answerQuestions, "id", q) == null) {
                answerQuestions.add(byId(homework().getAsJsonArray("bankQuestions"), "id", q).deepCopy());
            }
        }
        JsonArray published = new JsonArray();
        for (long cid : cids) {
            JsonObject h = new JsonObject();
            h.addProperty("id", nextId(homework().getAsJsonArray("assignedHomework"), 1));
            h.addProperty("cid", cid);
            h.addProperty("subjectId", subject);
            h.addProperty("name", title);
            JsonArray ids = new JsonArray();
            qids.forEach(ids::add);
            h.add("questionIds", ids);
            h.add("tid", call.account().get("uid"));
            h.addProperty("grade", call.opt("grade", ""));
            h.addProperty("knowledgeIds", call.opt("knowledgeIds", ""));
            h.addProperty("availableMinus", minutes);
            h.addProperty("degree", degree);
            h.addProperty("startTime", start);
            h.addProperty("endTime", end);
            h.addProperty("status", status);
            homework().getAsJsonArray("assignedHomework").add(h);
            JsonObject item = new JsonObject();
            item.addProperty("cid", cid);
            item.add("homeworkId", h.get("id"));
            published.add(item);
        }
        return StandInServer.ok(published);
    }

    // ---- what the submissions give (campus API) ----

    private JsonObject homeworkIn(long cid, long id) {
        JsonObject h = byId(homework().getAsJsonArray("assignedHomework"), "id", id);
        if (h == null || h.get("cid").getAsLong() != cid) {
            throw new StandInServer.Refusal("作业不存在");
        }
        return h;
    }

    /** The homework idParam of class cid, which the signed account must teach. */
    private JsonObject taughtHomework(StandInServer.Call call, String idParam) {
        long cid = call.num("cid");
        taught(call, cid);
        return homeworkIn(cid, call.num(idParam));
    }

    private List<JsonObject> submissions(JsonObject h) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : homework().getAsJsonArray("submissions")) {
            if (e.getAsJsonObject().get("homeworkId").getAsLong() == h.get("id").getAsLong()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject answerTo(JsonObject submission, long qid) {
        return byId(submission.getAsJsonArray("answers"), "questionId", qid);
    }

    /** The answer's list under key, empty when the answer or the list is not there. */
    private static JsonElement listOf(JsonObject answer, String key) {
        return answer != null && answer.has(key) ? answer.get(key) : new JsonArray();
    }

    private JsonObject mark(long homeworkId, long qid, long student) {
        for (JsonElement e : homework().getAsJsonArray("marks")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("homeworkId").getAsLong() == homeworkId && m.get("questionId").getAsLong() == qid
                    && m.get("studentNumberId").getAsLong() == student) {
                return m;
            }
        }
        return null;
    }

    private static boolean written(JsonObject question) {
        int type = question.get("questionType").getAsInt();
        return type == 1 || type == 3;
    }

    /** 1 right, 0 wrong, -1 not marked yet: the student's answer to question qid of the submission. */
    private int state(JsonObject submission, long qid) {
        JsonObject question = byId(homework().getAsJsonArray("answerQuestions"), "id", qid);
        JsonObject answer = answerTo(submission, qid);
        if (written(question)) {
            JsonObject m = mark(submission.get("homeworkId").getAsLong(), qid, submission.get("studentNumberId").getAsLong());
            return m == null ? -1 : m.get("status").getAsInt() == 1 ? 1 : 0;
        }
        List<String> chosen = new ArrayList<>();
        if (answer != null && answer.has("optionList")) {
            answer.getAsJsonArray("optionList").forEach(o -> chosen.add(o.getAsString()));
        }
        chosen.sort(null);
        return String.join(",", chosen).equals(question.get("correctAnswer").getAsString()) ? 1 : 0;
    }

    private String studentName(long cid, long student) {
        JsonObject s = byId(byId(homework().getAsJsonArray("publishClasses"), "cid", cid).getAsJsonArray("students"),
                "studentNumberId", student);
        return s == null ? "" : s.get("name").getAsString();
    }

    private static int rate(int part, int whole) {
        return whole == 0 ? 0 : part * 100 / whole;
    }

    /** answerResult: the signed student's submitted answers to the homework, each judged. */
    JsonObject answerResult(StandInServer.Call call) {
        long cid = call.num("cid");
        JsonObject h = homeworkIn(cid, call.num("homeworkId"));
        long student = call.account().get("studentNumberId").getAsLong();
        if (student == 0 || call.account().get("cid").getAsLong() != cid) {
            throw new StandInServer.Refusal("你不是该班的学生");
        }
        for (JsonObject s : submissions(h)) {
            if (s.get("studentNumberId").getAsLong() == student) {
                JsonArray answers = new JsonArray();
                int right = 0;
                for (JsonElement q : h.getAsJsonArray("questionIds")) {
                    JsonObject a = answerTo(s, q.getAsLong());
                    JsonObject item = new JsonObject();
                    item.add("questionId", q);
                    item.add("optionList", listOf(a, "optionList"));
                    item.add("imgUrlList", listOf(a, "imgUrlList"));
                    item.add("correctAnswer", byId(homework().getAsJsonArray("answerQuestions"), "id", q.getAsLong()).get("correctAnswer"));
                    item.addProperty("state", state(s, q.getAsLong()));
                    right += state(s, q.getAsLong()) == 1 ? 1 : 0;
                    answers.add(item);
                }
                JsonObject message = new JsonObject();
                message.add("name", h.get("name"));
                message.add("workTime", s.get("workTime"));
                message.add("degree", s.get("degree"));
                message.addProperty("total", answers.size());
                message.addProperty("rightNum", right);
                message.add("answers", answers);
                return StandInServer.ok(message);
            }
        }
        throw new StandInServer.Refusal("你还没有提交作业");
    }

    /** completeSituation: the class's students who have submitted the homework and those who have not. */
    JsonObject completeSituation(StandInServer.Call call) {
        JsonObject h = taughtHomework(call, "homeworkId");
        JsonArray complete = new JsonArray(), uncomplete = new JsonArray();
        JsonArray students = byId(homework().getAsJsonArray("publishClasses"), "cid", h.get("cid").getAsLong()).getAsJsonArray("students");
        for (JsonElement e : students) {
            JsonObject student = e.getAsJsonObject().deepCopy();
            for (JsonObject s : submissions(h)) {
                if (s.get("studentNumberId").equals(student.get("studentNumberId"))) {
                    student.add("workTime", s.get("workTime"));
                }
            }
            (student.has("workTime") ? complete : uncomplete).add(student);
        }
        JsonObject message = new JsonObject();
        message.addProperty("total", students.size());
        message.addProperty("completeNum", complete.size());
        message.add("complete", complete);
        message.add("uncomplete", uncomplete);
        return StandInServer.ok(message);
    }

    /** homeworkReport: per question and per student the right answers, the accuracy and the mean time. */
    JsonObject homeworkReport(StandInServer.Call call) {
        JsonObject h = taughtHomework(call, "homeworkId");
        List<JsonObject> subs = submissions(h);
        JsonArray questions = new JsonArray(), students = new JsonArray();
        int allRight = 0;
        long time = 0;
        for (JsonElement q : h.getAsJsonArray("questionIds")) {
            int right = 0, wrong = 0;
            for (JsonObject s : subs) {
                int state = state(s, q.getAsLong());
                right += state == 1 ? 1 : 0;
                wrong += state == 0 ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.add("questionId", q);
            item.addProperty("rightNum", right);
            item.addProperty("wrongNum", wrong);
            item.addProperty("rate", rate(right, subs.size()));
            questions.add(item);
            allRight += right;
        }
        for (JsonObject s : subs) {
            int right = 0;
            for (JsonElement q : h.getAsJsonArray("questionIds")) {
                right += state(s, q.getAsLong()) == 1 ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.add("studentNumberId", s.get("studentNumberId"));
            item.addProperty("name", studentName(h.get("cid").getAsLong(), s.get("studentNumberId").getAsLong()));
            item.addProperty("rightNum", right);
            item.addProperty("rate", rate(right, h.getAsJsonArray("questionIds").size()));
            item.add("workTime", s.get("workTime"));
            students.add(item);
            time += s.get("workTime").getAsLong();
        }
        JsonObject message = new JsonObject();
        message.add("name", h.get("name"));
        message.addProperty("submitNum", subs.size());
        message.addProperty("total", byId(homework().getAsJsonArray("publishClasses"), "cid", h.get("cid").getAsLong())
                .getAsJsonArray("students").size());
        message.addProperty("avgTime", subs.isEmpty() ? 0 : time / subs.size());
        message.addProperty("accuracy", rate(allRight, subs.size() * h.getAsJsonArray("questionIds").size()));
        message.add("questions", questions);
        message.add("students", students);
        return StandInServer.ok(message);
    }

    /** Right and wrong counts (unmarked left out) of the submissions' answers, with their mean degree. */
    private JsonObject tally(List<JsonObject> subs, long type) {
        int right = 0, wrong = 0;
        float degree = 0;
        for (JsonObject s : subs) {
            for (JsonElement e : s.getAsJsonArray("answers")) {
                long qid = e.getAsJsonObject().get("questionId").getAsLong();
                if (type == 0 || byId(homework().getAsJsonArray("answerQuestions"), "id", qid).get("questionType").getAsLong() == type) {
                    int state = state(s, qid);
                    right += state == 1 ? 1 : 0;
                    wrong += state == 0 ? 1 : 0;
                }
            }
            degree += Float.parseFloat(s.get("degree").getAsString());
        }
        JsonObject t = new JsonObject();
        t.addProperty("rightNum", right);
        t.addProperty("wrongNum", wrong);
        t.addProperty("correctRate", rate(right, right + wrong));
        t.addProperty("errorRate", right + wrong == 0 ? 0 : 100 - rate(right, right + wrong));
        t.addProperty("degree", subs.isEmpty() ? 0 : degree / subs.size());
        return t;
    }

    /** getStatistics: each homework of class cid with its error rate, correct rate and degree, and the whole. */
    JsonObject getStatistics(StandInServer.Call call) {
        long cid = call.num("cid");
        taught(call, cid);
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : homework().getAsJsonArray("assignedHomework")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("cid").getAsLong() == cid) {
                JsonObject item = tally(submissions(h), 0);
                item.add("homeworkId", h.get("id"));
                item.add("name", h.get("name"));
                item.addProperty("submitNum", submissions(h).size());
                list.add(item);
                all.addAll(submissions(h));
            }
        }
        JsonObject message = tally(all, 0);
        message.add("homework", list);
        return StandInServer.ok(message);
    }

    /** getSingleStatistics: the signed student's answers in that subject's homework of class cid, by question type. */
    JsonObject getSingleStatistics(StandInServer.Call call) {
        long cid = call.num("cid"), subject = call.num("subject");
        long student = call.account().get("studentNumberId").getAsLong();
        if (student == 0 || call.account().get("cid").getAsLong() != cid) {
            throw new StandInServer.Refusal("你不是该班的学生");
        }
        List<JsonObject> subs = new ArrayList<>();
        for (JsonElement e : homework().getAsJsonArray("assignedHomework")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("cid").getAsLong() == cid && h.get("subjectId").getAsLong() == subject) {
                for (JsonObject s : submissions(h)) {
                    if (s.get("studentNumberId").getAsLong() == student) {
                        subs.add(s);
                    }
                }
            }
        }
        JsonObject message = tally(subs, 0);
        JsonArray types = new JsonArray();
        for (long type = 1; type <= 5; type++) {
            JsonObject t = tally(subs, type);
            if (t.get("rightNum").getAsInt() + t.get("wrongNum").getAsInt() > 0) {
                t.addProperty("questionType", type);
                t.remove("degree");
                types.add(t);
            }
        }
        message.addProperty("homeworkNum", subs.size());
        message.add("types", types);
        return StandInServer.ok(message);
    }

    /** The question questionId of the taught homework. */
    private long questionOf(StandInServer.Call call, JsonObject h, String param) {
        long qid = call.num(param);
        if (!h.getAsJsonArray("questionIds").contains(new JsonPrimitive(qid))) {
            throw new StandInServer.Refusal("题目不存在");
        }
        return qid;
    }

    /** getSingleQuestionResult: one question's correct answer and each student's answer, judged. */
    JsonObject getSingleQuestionResult(StandInServer.Call call) {
        JsonObject h = taughtHomework(call, "homeworkId");
        long qid = questionOf(call, h, "questionId");
        JsonObject question = byId(homework().getAsJsonArray("answerQuestions"), "id", qid);
        JsonArray answers = new JsonArray();
        int right = 0;
        for (JsonObject s : submissions(h)) {
            JsonObject a = answerTo(s, qid);
            JsonObject item = new JsonObject();
            item.add("studentNumberId", s.get("studentNumberId"));
            item.addProperty("name", studentName(h.get("cid").getAsLong(), s.get("studentNumberId").getAsLong()));
            item.add("optionList", listOf(a, "optionList"));
            item.add("imgUrlList", listOf(a, "imgUrlList"));
            item.addProperty("state", state(s, qid));
            right += state(s, qid) == 1 ? 1 : 0;
            answers.add(item);
        }
        JsonObject message = new JsonObject();
        message.addProperty("questionId", qid);
        message.add("questionHtml", question.get("questionHtml"));
        message.add("correctAnswer", question.get("correctAnswer"));
        message.addProperty("rightNum", right);
        message.add("answers", answers);
        return StandInServer.ok(message);
    }

    /** getCorrectList: the students' pictures for a written question with the teacher's mark (-1 none) and pictures. */
    JsonObject getCorrectList(StandInServer.Call call) {
        JsonObject h = taughtHomework(call, "homeworkId");
        long qid = questionOf(call, h, "questionId");
        JsonArray list = new JsonArray();
        for (JsonObject s : submissions(h)) {
            JsonObject a = answerTo(s, qid);
            JsonObject m = mark(h.get("id").getAsLong(), qid, s.get("studentNumberId").getAsLong());
            JsonObject item = new JsonObject();
            item.add("studentNumberId", s.get("studentNumberId"));
            item.addProperty("name", studentName(h.get("cid").getAsLong(), s.get("studentNumberId").getAsLong()));
            item.add("imgUrlList", listOf(a, "imgUrlList"));
            item.addProperty("status", m == null ? -1 : m.get("status").getAsInt());
            item.add("pics", m == null ? new JsonArray() : m.get("pics"));
            list.add(item);
        }
        return StandInServer.ok(list);
    }

    /**
     * getCorrectParams: the teacher's mark of a student's answer to written question qid of homework
     * tid, with the pictures uploaded (replacing an earlier mark); the submission is marked once every
     * written answer of it is.
     */
    JsonObject getCorrectParams(StandInServer.Call call) {
        JsonObject h = taughtHomework(call, "tid");
        long qid = questionOf(call, h, "qid");
        long student = call.num("studentNumberId");
        long status = call.num("status");
        if (status < 0 || status > 2) {
            throw new StandInServer.Refusal("参数错误status");
        }
        if (!written(byId(homework().getAsJsonArray("answerQuestions"), "id", qid))) {
            throw new StandInServer.Refusal("该题不需要批改");
        }
        JsonObject submission = null;
        for (JsonObject s : submissions(h)) {
            submission = s.get("studentNumberId").getAsLong() == student ? s : submission;
        }
        if (submission == null || answerTo(submission, qid) == null) {
            throw new StandInServer.Refusal("该学生还没有提交作业");
        }
        JsonArray marks = homework().getAsJsonArray("marks");
        JsonObject old = mark(h.get("id").getAsLong(), qid, student);
        if (old != null) {
            marks.remove(old);
        }
        long picId = 1;
        for (JsonElement e : marks) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pics")) {
                String url = p.getAsString();
                picId = Math.max(picId, Long.parseLong(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'))) + 1);
            }
        }
        JsonObject m = new JsonObject();
        m.add("homeworkId", h.get("id"));
        m.addProperty("questionId", qid);
        m.addProperty("studentNumberId", student);
        m.addProperty("status", status);
        JsonArray pics = new JsonArray(), data = new JsonArray();
        for (int f = 0; call.files.containsKey("file" + f); f++) {
            pics.add(server.url() + "/web/correctPics/" + (picId++) + ".jpg");
            data.add(Base64.getEncoder().encodeToString(call.files.get("file" + f)));
        }
        m.add("pics", pics);
        m.add("data", data);
        marks.add(m);
        boolean all = true;
        for (JsonElement q : h.getAsJsonArray("questionIds")) {
            all &= state(submission, q.getAsLong()) != -1;
        }
        submission.addProperty("marked", all);
        JsonObject message = new JsonObject();
        message.addProperty("status", status);
        message.add("pics", pics);
        return StandInServer.ok(message);
    }

    /** remindAnswerQuestion: a reminder of homework tid recorded for the class's students who have not answered. */
    JsonObject remindAnswerQuestion(StandInServer.Call call) {
        JsonObject h = taughtHomework(call, "tid");
        long state = call.num("state");
        JsonArray waiting = new JsonArray();
        for (JsonElement e : byId(homework().getAsJsonArray("publishClasses"), "cid", h.get("cid").getAsLong()).getAsJsonArray("students")) {
            JsonElement student = e.getAsJsonObject().get("studentNumberId");
            boolean done = false;
            for (JsonObject s : submissions(h)) {
                done |= s.get("studentNumberId").equals(student);
            }
            if (!done) {
                waiting.add(student);
            }
        }
        if (waiting.size() == 0) {
            throw new StandInServer.Refusal("所有学生都已完成");
        }
        JsonObject reminder = new JsonObject();
        reminder.add("homeworkId", h.get("id"));
        reminder.add("cid", h.get("cid"));
        reminder.addProperty("state", state);
        reminder.add("uid", call.account().get("uid"));
        reminder.add("studentNumberIds", waiting);
        homework().getAsJsonArray("reminders").add(reminder);
        JsonObject message = new JsonObject();
        message.addProperty("num", waiting.size());
        return StandInServer.ok(message);
    }
}
