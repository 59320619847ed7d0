/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.mail;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class MailActivity extends BaseActivity {
}
