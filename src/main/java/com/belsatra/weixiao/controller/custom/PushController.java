package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.SimpleCallback;

/**
 * The push service's news: the message center's listener, told when a push says there is a new
 * system message. (The push service itself is not part of this build.)
 */
public class PushController {

    private static PushController instance;
    private SimpleCallback messageCenterCallback;

    public static synchronized PushController getInstance() {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }

    /**
     * Only one listener is held: a later registration replaces the earlier one.
     */
    public void registerMessageCenterNew(SimpleCallback callback) {
        messageCenterCallback = callback;
    }

    /**
     * Drops the listener whichever caller registered it, so nothing is told of new messages until
     * someone registers again.
     */
    public void unregisterMessageCenterNew() {
        messageCenterCallback = null;
    }
}
