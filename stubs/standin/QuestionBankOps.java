package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN SERVER: the homework API's question bank for assigning homework (paths under
 * /me2/api/teacher/): the knowledge tree, a teacher's question options, the automatic pick and the
 * favourite bags. State under "homework" in school.json.
 */
class QuestionBankOps {

    private final StandInServer server;

    QuestionBankOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject homework() {
        return server.data.getAsJsonObject("homework");
    }

    private static JsonObject answer(Object data, String msg) {
        JsonObject answer = StandInServer.pigOk(data);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** The teacher's saved options, or null when none were saved. */
    private JsonObject saved(StandInServer.Call call) {
        return homework().getAsJsonObject("teachAssign").getAsJsonObject(call.account().get("uid").getAsString());
    }

    private String editionOf(StandInServer.Call call) {
        JsonObject saved = saved(call);
        return saved != null && saved.has("editionId") ? saved.get("editionId").getAsString()
                : homework().getAsJsonArray("editions").get(0).getAsJsonObject().get("id").getAsString();
    }

    private static boolean hasId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The books of the grade, subject and way (the way of textbooks: of the teacher's edition). */
    private JsonArray books(StandInServer.Call call) {
        long grade = call.num("gradeId"), subject = call.num("subjectId"), way = call.num("wayId");
        boolean known = false;
        for (JsonElement e : homework().getAsJsonArray("subjects")) {
            JsonObject s = e.getAsJsonObject();
            known |= s.get("gradeId").getAsLong() == grade && s.get("subjectId").getAsLong() == subject;
        }
        if (!known) {
            throw new StandInServer.Refusal("请先选择任课学科");
        }
        if (!hasId(homework().getAsJsonArray("assignWays"), String.valueOf(way))) {
            throw new StandInServer.Refusal("出题方式错误");
        }
        for (JsonElement e : homework().getAsJsonArray("knowledge")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("gradeId").getAsLong() == grade && k.get("subjectId").getAsLong() == subject
                    && k.get("wayId").getAsLong() == way
                    && (!k.has("editionId") || k.get("editionId").getAsString().equals(editionOf(call)))) {
                return k.getAsJsonArray("books");
            }
        }
        return new JsonArray();
    }

    /** The node of that id in the tree, or null. */
    private static JsonObject find(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (node.get("id").getAsString().equals(id)) {
                return node;
            }
            JsonObject inside = node.has("childList") ? find(node.getAsJsonArray("childList"), id) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    private static void subtree(JsonObject node, Set<String> ids) {
        ids.add(node.get("id").getAsString());
        if (node.has("childList")) {
            for (JsonElement e : node.getAsJsonArray("childList")) {
                subtree(e.getAsJsonObject(), ids);
            }
        }
    }

    /** getHomeworkSelected: the knowledge tree of the grade, subject and way. */
    JsonObject getHomeworkSelected(StandInServer.Call call) {
        return StandInServer.pigOk(books(call));
    }

    /** getTeachAssignInfo: the ways, the ranges and the editions, the teacher's saved ones selected. */
    JsonObject getTeachAssignInfo(StandInServer.Call call) {
        JsonObject saved = saved(call);
        JsonArray ranges = new JsonArray();
        for (JsonElement e : homework().getAsJsonArray("assignRanges")) {
            JsonObject range = e.getAsJsonObject().deepCopy();
            range.addProperty("selected", saved != null && saved.getAsJsonArray("rangeIds").contains(range.get("id")));
            ranges.add(range);
        }
        JsonArray editions = new JsonArray();
        for (JsonElement e : homework().getAsJsonArray("editions")) {
            JsonObject edition = e.getAsJsonObject().deepCopy();
            edition.addProperty("selected", edition.get("id").getAsString().equals(editionOf(call)));
            editions.add(edition);
        }
        JsonObject data = new JsonObject();
        data.add("assignWay", homework().getAsJsonArray("assignWays"));
        data.add("assignRange", ranges);
        data.add("teachVersionList", editions);
        return StandInServer.pigOk(data);
    }

    /** saveTeachAssignInfo: the teacher's way, ranges ("1,3,") and edition (kept when not given). */
    JsonObject saveTeachAssignInfo(StandInServer.Call call) {
        String way = call.str("assignWayId");
        if (!hasId(homework().getAsJsonArray("assignWays"), way)) {
            throw new StandInServer.Refusal("出题方式错误");
        }
        JsonArray rangeIds = new JsonArray();
        for (String id : call.opt("rangeIds", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (!hasId(homework().getAsJsonArray("assignRanges"), id)) {
                throw new StandInServer.Refusal("出题范围错误");
            }
            rangeIds.add(Integer.parseInt(id));
        }
        if (rangeIds.size() == 0) {
            throw new StandInServer.Refusal("出题选项至少选择一项");
        }
        String edition = call.opt("editionIds", editionOf(call));
        if (!hasId(homework().getAsJsonArray("editions"), edition)) {
            throw new StandInServer.Refusal("教材版本错误");
        }
        JsonObject options = new JsonObject();
        options.addProperty("assignWayId", Integer.parseInt(way));
        options.add("rangeIds", rangeIds);
        options.addProperty("editionId", edition);
        homework().getAsJsonObject("teachAssign").add(call.account().get("uid").getAsString(), options);
        return answer(null, "保存成功");
    }

    /**
     * autoCreateHomework: "count" question ids from the knowledge points (with the points under
     * them, in the teacher's saved ranges) and the favourite bags in "knowledgeIds".
     */
    JsonObject autoCreateHomework(StandInServer.Call call) {
        JsonArray books = books(call);
        long count = call.num("count");
        if (count <= 0) {
            throw new StandInServer.Refusal("请设置出题数量");
        }
        JsonObject saved = saved(call);
        Set<Integer> picked = new LinkedHashSet<>();
        for (String id : call.str("knowledgeIds").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            JsonObject node = find(books, id);
            if (node != null) {
                Set<String> points = new LinkedHashSet<>();
                subtree(node, points);
                for (JsonElement e : homework().getAsJsonArray("questions")) {
                    JsonObject q = e.getAsJsonObject();
                    if (points.contains(q.get("knowledgeId").getAsString())
                            && (saved == null || saved.getAsJsonArray("rangeIds").contains(q.get("rangeId")))) {
                        picked.add(q.get("id").getAsInt());
                    }
                }
                continue;
            }
            JsonObject bag = bag(call, id);
            if (bag == null) {
                throw new StandInServer.Refusal("知识点不存在");
            }
            for (JsonElement e : bag.getAsJsonArray("questionIds")) {
                picked.add(e.getAsInt());
            }
        }
        if (picked.size() < count) {
            throw new StandInServer.Refusal("所选范围内只有" + picked.size() + "道题，请减少出题数量");
        }
        List<Integer> ids = new ArrayList<>(picked).subList(0, (int) count);
        return StandInServer.pigOk(ids);
    }

    private JsonObject bag(StandInServer.Call call, String id) {
        for (JsonElement e : homework().getAsJsonArray("collectBags")) {
            JsonObject bag = e.getAsJsonObject();
            if (bag.get("id").getAsString().equals(id)
                    && bag.get("uid").getAsString().equals(call.account().get("uid").getAsString())) {
                return bag;
            }
        }
        return null;
    }

    /** getCollectBagList: the teacher's favourite bags with their question counts. */
    JsonObject getCollectBagList(StandInServer.Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : homework().getAsJsonArray("collectBags")) {
            JsonObject bag = e.getAsJsonObject();
            if (bag.get("uid").getAsString().equals(call.account().get("uid").getAsString())) {
                JsonObject item = new JsonObject();
                item.add("id", bag.get("id"));
                item.add("name", bag.get("name"));
                item.addProperty("count", bag.getAsJsonArray("questionIds").size());
                list.add(item);
            }
        }
        return StandInServer.pigOk(list);
    }
}
