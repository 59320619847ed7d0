package com.belsatra.weixiao.controller.custom;

/**
 * The push service's news for the screens. (The push service itself is not part of this build.)
 */
public class PushController {

    private static PushController instance;

    public static synchronized PushController getInstance() {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }

    /** Stops telling the message center about new system messages. */
    public void unregisterMessageCenterNew() {
    }
}
