package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: what the main screen asks at the start ("main" of the data file): the login
 * check, the newest version, the weather, the live broadcast and the special activities.
 */
class MainOps {

    private final StandInServer server;

    MainOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject main() {
        return server.data.getAsJsonObject("main");
    }

    /** Refused when the account was last signed in on another device than push_user_id. */
    JsonObject checkIsAllowedLogin(StandInServer.Call call) {
        JsonElement device = call.account().get("pushUserId");
        if (device != null && !device.getAsString().isEmpty()
                && !device.getAsString().equals(call.opt("push_user_id", ""))) {
            throw new StandInServer.Refusal("您的账号已在其他设备登录，请重新登录");
        }
        JsonObject type = new JsonObject();
        type.add("type", main().get("schoolType"));
        return StandInServer.ok(type);
    }

    /** The newest version, its path made into this server's url. */
    JsonObject checkUpdate(StandInServer.Call call) {
        JsonObject version = main().getAsJsonObject("version").deepCopy();
        version.addProperty("url", server.url() + version.get("url").getAsString());
        return StandInServer.ok(version);
    }

    JsonObject getWeather(StandInServer.Call call) {
        return StandInServer.ok(main().get("weather"));
    }

    /** The live broadcast under way, or none (null). */
    JsonObject getLiveNotice(StandInServer.Call call) {
        return StandInServer.ok(main().get("live"));
    }

    /** The special activities, oldest first, their paths made into this server's urls. */
    JsonObject getSpecialActivity(StandInServer.Call call) {
        call.account();
        JsonObject answer = StandInServer.ok(main().get("specialActivities").deepCopy());
        for (JsonElement e : answer.getAsJsonArray("message")) {
            JsonObject activity = e.getAsJsonObject();
            String url = activity.get("url").getAsString();
            if (url.startsWith("/")) {
                activity.addProperty("url", server.url() + url);
            }
        }
        return answer;
    }
}
