package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: what the message tab asks: the school circle's module ("circleModule" of the
 * data file) and the names of the chats (the accounts, the class groups of "chatGroups" and the
 * bureau's channels of "chatChannels").
 */
class MessageOps {

    private final StandInServer server;

    MessageOps(StandInServer server) {
        this.server = server;
    }

    /** The circle, open to an account with power (checked 1). */
    JsonObject getCircleModule(StandInServer.Call call) {
        JsonObject circle = server.data.getAsJsonObject("circleModule");
        JsonObject answer = new JsonObject();
        answer.addProperty("enabled", circle.get("enabled").getAsBoolean()
                && call.account().get("checked").getAsInt() == 1);
        answer.add("classname", circle.get("classname"));
        return StandInServer.ok(answer);
    }

    /** The name and avatar of user uid, or of group gid when it is not 0, of this school (sid, or 0). */
    JsonObject getProfileMini(StandInServer.Call call) {
        call.account();
        long uid = call.num("uid");
        long gid = call.num("gid");
        long sid = call.num("sid");
        if (sid != 0 && sid != server.data.getAsJsonObject("school").get("sid").getAsLong()) {
            throw new StandInServer.Refusal("用户不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        answer.addProperty("gid", gid);
        if (gid != 0) {
            JsonObject group = find("chatGroups", "gid", gid);
            answer.add("name", group.get("name"));
            answer.add("avatar", group.get("avatar"));
        } else if (uid < 0) {
            JsonObject channel = find("chatChannels", "uid", uid);
            answer.add("name", channel.get("name"));
            answer.add("avatar", channel.get("avatar"));
        } else {
            JsonObject account = server.accountById(uid);
            if (account == null) {
                throw new StandInServer.Refusal("用户不存在");
            }
            answer.add("name", account.get("realName"));
            answer.add("avatar", account.get("avatar"));
        }
        return StandInServer.ok(answer);
    }

    private JsonObject find(String list, String field, long id) {
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.Refusal("用户不存在");
    }
}
