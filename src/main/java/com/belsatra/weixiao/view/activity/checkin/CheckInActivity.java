/*
 * Declares two check-in entry codes, 1 and 2, and one static int shared by every instance.
 */
package com.belsatra.weixiao.view.activity.checkin;

import com.belsatra.weixiao.view.activity.BaseActivity;

/**
 * 签到：从班级或从管理页进入
 */
public class CheckInActivity extends BaseActivity {

    public static final int TYPE_CHECK_IN_CLASS = 1;
    public static final int TYPE_CHECK_IN_EXPLORE = 2;

    public static int TYPE_CHECK_IN;
}
