/*
 * Stand-in for UMImage of Umeng's share SDK (com.umeng.socialize.media), a service that no registry
 * serves: the picture of a share, here an app drawable.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
