/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.event;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class EventListActivity extends BaseActivity {
}
