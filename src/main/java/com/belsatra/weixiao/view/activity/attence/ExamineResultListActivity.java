/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.attence;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class ExamineResultListActivity extends BaseActivity {
}
