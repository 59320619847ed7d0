/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.classes.question_bank;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class ManualChooseQuestionActivity extends BaseActivity {
}
