package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * STAND-IN SERVER: the management tab's applications ("explore" of the data file). Each
 * application names its group (0 common, 1 office, 2 school), the roles that see it (teacher,
 * parent, student, bureau) and its state per account (by uid, 0 when not named).
 */
class ExploreOps {

    private final StandInServer server;

    ExploreOps(StandInServer server) {
        this.server = server;
    }

    /** The signed account's applications in their three groups. */
    JsonObject getExploreModule(StandInServer.Call call) {
        JsonObject account = call.account();
        String uid = account.get("uid").getAsString();
        String role = account.get("bureau").getAsBoolean() ? "bureau"
                : new String[]{"", "teacher", "parent", "student"}[account.get("userType").getAsInt()];
        JsonArray groups = new JsonArray();
        for (int i = 0; i < 3; i++) {
            groups.add(new JsonArray());
        }
        for (JsonElement e : server.data.getAsJsonObject("explore").getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (!app.getAsJsonArray("roles").contains(new JsonPrimitive(role))) {
                continue;
            }
            JsonObject module = new JsonObject();
            for (String field : new String[]{"name", "type", "icon", "url", "extra"}) {
                module.add(field, app.get(field));
            }
            JsonObject states = app.getAsJsonObject("state");
            module.addProperty("state", states.has(uid) ? states.get(uid).getAsInt() : 0);
            groups.get(app.get("group").getAsInt()).getAsJsonArray().add(module);
        }
        return StandInServer.ok(groups);
    }
}
