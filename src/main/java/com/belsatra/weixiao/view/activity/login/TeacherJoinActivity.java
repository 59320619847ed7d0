/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.login;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class TeacherJoinActivity extends BaseActivity {
}
