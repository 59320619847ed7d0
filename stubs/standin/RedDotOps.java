package standin;

import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: the news flags of each account's parts ("redDots" of the data file, by uid).
 */
class RedDotOps {

    private final StandInServer server;

    RedDotOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject flags(StandInServer.Call call) {
        JsonObject all = server.data.getAsJsonObject("redDots");
        String uid = call.account().get("uid").getAsString();
        if (!all.has(uid)) {
            all.add(uid, new JsonObject());
        }
        return all.getAsJsonObject(uid);
    }

    JsonObject getRedDots(StandInServer.Call call) {
        return StandInServer.ok(flags(call));
    }

    JsonObject clearRedDot(StandInServer.Call call) {
        flags(call).addProperty(call.str("part"), false);
        return StandInServer.ok(null);
    }
}
