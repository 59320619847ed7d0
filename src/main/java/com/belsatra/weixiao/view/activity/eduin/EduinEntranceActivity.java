/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.eduin;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class EduinEntranceActivity extends BaseActivity {
}
