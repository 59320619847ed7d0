package com.belsatra.weixiao.controller.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * A web view that grows with its page up to a third of the screen's height, then scrolls.
 */
public class MaxHeightWebView extends WebView {

    public MaxHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a screen 1920 pixels high gives a maximum of 640.
        int max = getResources().getDisplayMetrics().heightPixels / 3;
        // AT_MOST lets a shorter page stay short. The height the parent offers is replaced by this
        // cap.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST));
    }
}
