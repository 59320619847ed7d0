package com.belsatra.weixiao.controller.oss;

/**
 * The content downloads from the cloud storage. No screen here starts one, so there is nothing to
 * check or stop.
 */
public class OSSManager {

    private static OSSManager instance;

    /**
     * Every caller gets the same object. Both methods do nothing, so they may be called at any
     * time.
     */
    public static synchronized OSSManager getInstance() {
        if (instance == null) {
            instance = new OSSManager();
        }
        return instance;
    }

    /** Looks for downloads that have ended: none is started here. */
    public void checkDownloadFile() {
    }

    /** Cancels the downloads under way: none is started here. */
    public void stopAllDownloadRequest() {
    }
}
