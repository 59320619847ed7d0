package com.belsatra.weixiao.view.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 主界面的基类：不带二级标题栏的 FragmentActivity。
 */
public class BaseFragmentActivity extends FragmentActivity {
}
