package com.belsatra.weixiao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.SignIn;
import standin.StandInServer;

/**
 * The stand-in server for the tests: started once on a free loopback port, its state read anew for
 * each test that asks for it, and the app pointed at it by the setting weixiao.server.
 */
public class TestSupport {

    /**
     * Shared by every test in the process, and null only after stopServer(), so the next server()
     * starts a new one.
     */
    private static StandInServer server;

    public static StandInServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. The property is set only on a start, so a
            // server restarted on another port is announced again.
            server = StandInServer.start(0);
            System.setProperty("weixiao.server", server.url());
        } else {
            // Later calls keep the port the app already knows and give it fresh state.
            server.reset();
        }
        return server;
    }

    /** Stops the server: requests fail until the next server() starts another. */
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** Starts the server with fresh state and signs in one of its accounts (password 123456). */
    public static void signIn(String account) throws Exception {
        SignIn.signIn(RuntimeEnvironment.getApplication(), server().url(), account, "123456");
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep make the ten seconds. Idling first runs callbacks posted
        // to the main looper before done is checked.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no answer within 10 s");
    }
}
