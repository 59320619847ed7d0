/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.checkin;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class CheckInTeachersListActivity extends BaseActivity {
}
