package standin;

import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: the homework API (paths under /me2/api/).
 */
class HomeworkOps {

    private final StandInServer server;

    HomeworkOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject homework() {
        return server.data.getAsJsonObject("homework");
    }

    /** mobile/outsideLogin: a token for the signed account acting as that user type. */
    JsonObject outsideLogin(StandInServer.Call call) {
        String userType = call.str("userType");
        if (!userType.equals("1") && !userType.equals("3")) {
            throw new StandInServer.Refusal("用户类型错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", server.issueToken(call.account(), userType));
        return StandInServer.pigOk(data);
    }

    /** The subjects with their grades that a teacher can assign homework in. */
    JsonObject getSubject(StandInServer.Call call) {
        return StandInServer.pigOk(homework().getAsJsonArray("subjects"));
    }
}
