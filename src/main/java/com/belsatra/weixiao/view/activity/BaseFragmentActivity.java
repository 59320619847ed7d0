package com.belsatra.weixiao.view.activity;

/**
 * The base of the screens that host fragments: a BaseActivity (a FragmentActivity with the shared
 * title bar and its helpers).
 */
public class BaseFragmentActivity extends BaseActivity {
}
