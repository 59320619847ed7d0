package com.belsatra.weixiao.controller.utils;

/**
 * The stages of an upload that CoreEngine sends; onFinished gets the server's answer, or null
 * when there was none.
 */
public class UploadTask {

    /**
     * One callback receives every stage of a single upload.
     */
    public interface UploadCallback {
        void onStart();

        void onProgress(Integer... progress);

        void onFinished(String result);

        void onCancelled();
    }
}
