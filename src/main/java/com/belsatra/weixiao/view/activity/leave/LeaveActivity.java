/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.leave;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class LeaveActivity extends BaseActivity {
}
