package com.belsatra.weixiao.controller.utils;

import android.view.View;
import android.webkit.WebView;

/**
 * Shows a piece of HTML (a question, an option) in a web view.
 */
public class HtmlUtils {

    /** Loads html into webView, drawn on a hardware layer when hardware holds, zooming and scrolling as asked. */
    public static void setWebViewByHardware(WebView webView, String html, boolean hardware, boolean zoom, boolean scroll) {
        // When hardware is false the layer type is left as it already was, not reset.
        if (hardware) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webView.getSettings().setSupportZoom(zoom);
        webView.getSettings().setBuiltInZoomControls(zoom);
        webView.setVerticalScrollBarEnabled(scroll);
        webView.setHorizontalScrollBarEnabled(scroll);
        // A null html shows an empty page. With no base url, relative links and images have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }
}
