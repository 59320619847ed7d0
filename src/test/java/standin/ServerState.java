package standin;

import com.google.gson.JsonObject;

/** The tests' view of the stand-in server's state. */
public class ServerState {

    /**
     * Returns the live object, not a copy; later server changes show through.
     */
    public static JsonObject of(StandInServer s) {
        return s.data;
    }

    public static JsonObject account(StandInServer s, long uid) {
        return s.accountById(uid);
    }
}
