package com.belsatra.weixiao.controller.utils.album;

import android.content.Intent;
import android.net.Uri;

/**
 * The picture that the gallery picked.
 */
public class SendImageUtil {

    /** The picked picture's uri in the gallery's result, or null. */
    public static Uri getUri(Intent data) {
        // A cancelled pick brings a null intent, which gives null.
        return data == null ? null : data.getData();
    }
}
