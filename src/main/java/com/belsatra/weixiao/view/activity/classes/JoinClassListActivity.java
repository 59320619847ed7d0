/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.classes;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class JoinClassListActivity extends BaseActivity {
}
