/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.forums;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class ForumsListActivity extends BaseActivity {
}
