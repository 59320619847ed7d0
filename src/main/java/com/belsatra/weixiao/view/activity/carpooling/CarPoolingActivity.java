/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.carpooling;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class CarPoolingActivity extends BaseActivity {
}
