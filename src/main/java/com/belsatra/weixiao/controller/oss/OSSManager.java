package com.belsatra.weixiao.controller.oss;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The content downloads from the cloud storage that are under way. The screens here start none, so
 * the list stays empty until one is added.
 */
public class OSSManager {

    private static OSSManager instance;
    private final List<Future<?>> requests = new ArrayList<>();

    public static synchronized OSSManager getInstance() {
        if (instance == null) {
            instance = new OSSManager();
        }
        return instance;
    }

    /** Drops the downloads that have ended. */
    public synchronized void checkDownloadFile() {
        for (Iterator<Future<?>> it = requests.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
    }

    /** Cancels every download under way. */
    public synchronized void stopAllDownloadRequest() {
        for (Future<?> request : requests) {
            request.cancel(true);
        }
        requests.clear();
    }
}
