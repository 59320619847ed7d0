/*
 * Runs intents one at a time on the IntentService's worker thread, so the file sweep stays off the
 * UI thread; any other action is ignored.
 */
package com.belsatra.weixiao.controller.service;

import android.app.IntentService;
import android.content.Intent;

import com.belsatra.weixiao.controller.utils.FileUtil;

import java.io.File;

/**
 * Background chores. ACTION_CLEAR_OLD_ATT deletes the attachments in the Belsatra folder that are
 * older than a week.
 */
public class CommonIntentService extends IntentService {

    /**
     * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000; the L keeps the product in
     * long arithmetic.
     */
    private static final long OLD_ATT_AGE = 7L * 24 * 3600 * 1000;

    public CommonIntentService() {
        super("CommonIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "ACTION_CLEAR_OLD_ATT".equals(intent.getAction())) {
            // listFiles returns null when the folder is missing or unreadable, hence the
            // empty-array fallback below; subfolders are skipped and left as they are.
            File[] files = new File(FileUtil.getBelsatraFile("")).listFiles();
            long now = System.currentTimeMillis();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile() && now - file.lastModified() > OLD_ATT_AGE) {
                    file.delete();
                }
            }
        }
    }
}
