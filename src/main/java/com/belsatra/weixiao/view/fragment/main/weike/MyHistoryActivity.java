/*
 * Adds nothing to BaseActivity; all its behaviour is inherited.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class MyHistoryActivity extends BaseActivity {
}
