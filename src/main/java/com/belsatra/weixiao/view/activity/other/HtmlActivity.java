/*
 * Declares a WebViewActivity subclass that adds nothing, so it behaves exactly as its superclass.
 */
package com.belsatra.weixiao.view.activity.other;

public class HtmlActivity extends WebViewActivity {
}
