package standin;

import com.google.gson.JsonObject;

/** The tests' own hold on the stand-in server's state, to set what a case needs. */
public class ServerState {

    public static JsonObject of(StandInServer server) {
        return server.data;
    }

    public static JsonObject account(StandInServer server, long uid) {
        return server.accountById(uid);
    }
}
