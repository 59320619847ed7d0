package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: the accounts. "login" is what the sign-in stand-in asks; sign-in itself is a
 * service that is not rebuilt.
 */
class AccountOps {

    private final StandInServer server;

    AccountOps(StandInServer server) {
        this.server = server;
    }

    /** The account of that name and password, with its user key. */
    JsonObject login(StandInServer.Call call) {
        String name = call.str("account");
        for (JsonElement e : server.data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("account").getAsString().equals(name)
                    && account.get("password").getAsString().equals(call.str("password"))) {
                JsonObject answer = account.deepCopy();
                answer.remove("password");
                answer.add("sid", server.data.getAsJsonObject("school").get("sid"));
                return StandInServer.ok(answer);
            }
        }
        throw new StandInServer.Refusal("账号或密码错误");
    }

    /** The signed account, without its password and key. */
    JsonObject getProfile(StandInServer.Call call) {
        JsonObject answer = call.account().deepCopy();
        answer.remove("password");
        answer.remove("userKey");
        return StandInServer.ok(answer);
    }
}
