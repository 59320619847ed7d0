package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: the contacts tree ("contacts" of the data file, and "otherSchoolContacts" for the
 * other school). A teacher sees every department and class, a parent or student the classes of its
 * own cid; each holds its people (names from the accounts, else from "people") and, when asked,
 * its group chats. Only an account with power (checked 1) is answered.
 */
class ContactsOps {

    private final StandInServer server;

    ContactsOps(StandInServer server) {
        this.server = server;
    }

    JsonObject getContacts(StandInServer.Call call) {
        JsonObject account = withPower(call);
        boolean teacher = account.get("userType").getAsInt() == 1;
        String sid = server.data.getAsJsonObject("school").get("sid").getAsString();
        return StandInServer.ok(tree(server.data.getAsJsonObject("contacts"), sid, teacher,
                account.get("cid").getAsLong(), "1".equals(call.opt("group", "0"))));
    }

    JsonObject getOtherSchoolContacts(StandInServer.Call call) {
        withPower(call);
        JsonObject other = server.data.getAsJsonObject("otherSchoolContacts");
        return StandInServer.ok(tree(other, other.get("sid").getAsString(), true, 0, true));
    }

    private static JsonObject withPower(StandInServer.Call call) {
        JsonObject account = call.account();
        if (account.get("checked").getAsInt() != 1) {
            throw new StandInServer.Refusal("没有权限查看通讯录");
        }
        return account;
    }

    private JsonArray tree(JsonObject school, String sid, boolean allClasses, long cid, boolean groups) {
        JsonArray tree = new JsonArray();
        if (allClasses) {
            for (JsonElement e : school.getAsJsonArray("departments")) {
                tree.add(folder(school, e.getAsJsonObject(), e.getAsJsonObject().get("id").getAsLong(), "department", sid, groups));
            }
        }
        for (JsonElement e : school.getAsJsonArray("classes")) {
            long classId = e.getAsJsonObject().get("cid").getAsLong();
            if (allClasses || classId == cid) {
                tree.add(folder(school, e.getAsJsonObject(), classId, "class", sid, groups));
            }
        }
        return tree;
    }

    private JsonObject folder(JsonObject school, JsonObject unit, long id, String node, String sid, boolean groups) {
        JsonArray data = new JsonArray();
        for (JsonElement uid : unit.getAsJsonArray("uids")) {
            data.add(node(uid.getAsLong(), sid, name(school, uid.getAsLong()), "person"));
        }
        if (groups) {
            for (JsonElement g : unit.getAsJsonArray("groups")) {
                JsonObject group = g.getAsJsonObject();
                data.add(node(group.get("gid").getAsLong(), sid, group.get("name").getAsString(), "group"));
            }
        }
        JsonObject folder = node(id, sid, unit.get("name").getAsString(), node);
        folder.add("data", data);
        return folder;
    }

    private String name(JsonObject school, long uid) {
        if (school == server.data.getAsJsonObject("contacts")) {
            JsonObject account = server.accountById(uid);
            if (account != null) {
                return account.get("realName").getAsString();
            }
        }
        for (JsonElement e : school.getAsJsonArray("people")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject().get("realName").getAsString();
            }
        }
        throw new IllegalStateException("no person " + uid);
    }

    private static JsonObject node(long id, String sid, String name, String node) {
        JsonObject entity = new JsonObject();
        entity.addProperty("id", id);
        entity.addProperty("sid", sid);
        entity.addProperty("name", name);
        entity.addProperty("node", node);
        return entity;
    }
}
