/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.classphoto;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class ClassPhotosActivity extends BaseActivity {
}
