/*
 * Declares no members; every behaviour comes from the inherited BaseActivity.
 */
package com.belsatra.weixiao.view.activity.documentapproval;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class DocumentApprovalActivity extends BaseActivity {
}
