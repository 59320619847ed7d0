package com.belsatra.weixiao.controller.customInterface;

import android.app.Activity;

/**
 * The object that the pages of WebViewActivity reach as "WebView". The app's own code calls no
 * method of it; it holds the screen that shows the page.
 */
public class HotJavascriptInterface {

    /**
     * The screen showing the page. It stays referenced for as long as this object is.
     */
    private final Activity activity;

    public HotJavascriptInterface(Activity activity) {
        this.activity = activity;
    }
}
