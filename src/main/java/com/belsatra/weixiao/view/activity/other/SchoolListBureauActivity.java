/*
 * Declares an activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.belsatra.weixiao.view.activity.other;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class SchoolListBureauActivity extends BaseActivity {
}
