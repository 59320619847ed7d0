/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.camera;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class CameraActivity extends BaseActivity {
}
