package com.belsatra.weixiao.view.activity.me;

import com.belsatra.weixiao.view.activity.BaseActivity;

/**
 * The personal page opened from the school tab's avatar. It hosts MeFragment, which the Me screen's
 * work brings in; until then it is the titled screen of BaseActivity.
 */
public class MeActivity extends BaseActivity {
}
