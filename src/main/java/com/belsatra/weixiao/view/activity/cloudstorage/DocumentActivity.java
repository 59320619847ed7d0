/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.cloudstorage;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class DocumentActivity extends BaseActivity {
}
