/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.circle;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class CircleUserActivity extends BaseActivity {
}
