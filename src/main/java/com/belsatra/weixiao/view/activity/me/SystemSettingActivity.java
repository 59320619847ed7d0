/*
 * Declares an activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.belsatra.weixiao.view.activity.me;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class SystemSettingActivity extends BaseActivity {
}
