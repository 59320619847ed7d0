package standin;

import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: the Me screen's part: the account's credit, and saving a field of the account
 * (the API's "spacenote" is the account's personal intro, whatsUp).
 */
class MeOps {

    private final StandInServer server;

    MeOps(StandInServer server) {
        this.server = server;
    }

    /** The signed account's credit. */
    JsonObject getMyCredit(StandInServer.Call call) {
        JsonObject credit = new JsonObject();
        credit.add("credit", call.account().get("credit"));
        return StandInServer.ok(credit);
    }

    /** Saves the field of the signed account and answers the account, without its password and key. */
    JsonObject editProfile(StandInServer.Call call) {
        JsonObject account = call.account();
        if (!"spacenote".equals(call.str("field"))) {
            throw new StandInServer.Refusal("参数错误field");
        }
        String value = call.params.get("value");
        if (value == null) {
            throw new StandInServer.Refusal("缺少参数value");
        }
        account.addProperty("whatsUp", value);
        JsonObject answer = account.deepCopy();
        answer.remove("password");
        answer.remove("userKey");
        return StandInServer.ok(answer);
    }
}
