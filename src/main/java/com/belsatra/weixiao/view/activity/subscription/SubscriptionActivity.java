/*
 * Declares an activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.belsatra.weixiao.view.activity.subscription;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class SubscriptionActivity extends BaseActivity {
}
