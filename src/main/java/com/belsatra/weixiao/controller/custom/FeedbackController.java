package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.model.jentity.FeedbackEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that show the account's feedback and want to hear when it changes. (The replies to
 * feedback come by the push service, which is not part of this build.)
 */
public class FeedbackController {

    private static FeedbackController instance;

    /**
     * Each listener is held at most once, as equals() decides.
     */
    private final List<IFeedbackChangeListener> listeners = new ArrayList<IFeedbackChangeListener>();

    public interface IFeedbackChangeListener {
        void onFeedbackChanged(FeedbackEntity entity);
    }

    public static synchronized FeedbackController getInstance() {
        if (instance == null) {
            instance = new FeedbackController();
        }
        return instance;
    }

    public void registerMsgListener(IFeedbackChangeListener listener) {
        // A screen that registers twice is still held and called only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterMsgListener(IFeedbackChangeListener listener) {
        // Removing a listener that is not held does nothing.
        listeners.remove(listener);
    }
}
