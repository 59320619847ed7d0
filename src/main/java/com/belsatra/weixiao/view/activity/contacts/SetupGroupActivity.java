/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.contacts;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class SetupGroupActivity extends BaseActivity {
}
