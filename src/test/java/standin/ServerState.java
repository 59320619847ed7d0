package standin;

import com.google.gson.JsonObject;

/** For tests: the stand-in server's state, to set what a test needs (as a VIP payment). */
public class ServerState {

    public static JsonObject of(StandInServer s) {
        return s.data;
    }
}
