/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.bureauchatnotify;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class BureauNewsNotifyListActivity extends BaseActivity {
}
