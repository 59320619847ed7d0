package com.belsatra.weixiao.controller.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Settings and full-screen video of the app's web views.
 */
public class WebViewUtil {

    /**
     * Static, so only one full-screen video exists at a time across the app; a second show
     * replaces this one.
     */
    private static View customView;
    private static WebChromeClient.CustomViewCallback customViewCallback;

    /** What every page needs: utf-8 text, laid out to the screen's width. */
    public static void initSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // Together with overview mode, lays the page out to the screen's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /** What the pages of a url need beyond that: their storage and the location they ask for. */
    public static void withSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
    }

    /** Shows the html text as a page titled title, its relative links against baseUrl (null: none). */
    public static void setWebView(Activity activity, WebView webView, String html, String title, String baseUrl) {
        // Only the title is escaped; html goes in as it is. The style keeps images within the
        // screen's width.
        String page = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + TextUtils.htmlEncode(title == null ? "" : title) + "</title>"
                + "<style>img{max-width:100%;height:auto}</style></head><body>" + html + "</body></html>";
        // A null baseUrl leaves relative links with nothing to resolve against.
        webView.loadDataWithBaseURL(baseUrl, page, "text/html", "utf-8", null);
    }

    /** Shows the page's video view full screen, in landscape, in place of the web view. */
    public static void onShowCustomView(WebView webView, Activity activity, View view,
            WebChromeClient.CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        // Hidden while the video covers the decor view, then shown again when it is removed.
        webView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFullScreen(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Puts the web view back in portrait; tells the page when it did not ask for it itself (notifyPage). */
    public static void onHideCustomView(boolean notifyPage, WebView webView, Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        quitFullScreen(activity);
        // Always returns to portrait, whatever the orientation was before the video.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (notifyPage) {
            // Called before the callback is cleared below, since it is needed only here.
            customViewCallback.onCustomViewHidden();
        }
        // Cleared so the next video cannot call a stale callback.
        customViewCallback = null;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void quitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
