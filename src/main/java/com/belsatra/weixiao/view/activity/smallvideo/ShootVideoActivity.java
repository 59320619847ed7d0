/*
 * Declares an activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.belsatra.weixiao.view.activity.smallvideo;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class ShootVideoActivity extends BaseActivity {
}
