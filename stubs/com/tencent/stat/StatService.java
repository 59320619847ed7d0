package com.tencent.stat;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN, not the library: Tencent's analytics (MTA) StatService, a service that no registry
 * serves. A report is only written to the log.
 */
public class StatService {

    public static void reportException(Context context, Throwable exception) {
        Log.e("StatService", "reportException", exception);
    }
}
