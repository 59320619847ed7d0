/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.growthspace;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class FootprintsActivity extends BaseActivity {
}
