/*
 * Stand-in for UMShareAPI of Umeng's share SDK (com.umeng.socialize), a service that no registry
 * serves. It shares to no outside platform, so no share ever waits for a screen's result.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Hands a screen's result to the share waiting for it: there is none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
