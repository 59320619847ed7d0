package com.belsatra.weixiao.view.activity.me;

import android.os.Bundle;

import com.belsatra.weixiao.view.activity.BaseActivity;

public class PersonalInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Me screen hands its title as a string resource.
        int title = getIntent().getIntExtra("title", 0);
        // 0 means no title was passed, so the bar is left as it is.
        if (title != 0) {
            updateSubTitleBar(getString(title), -1, null);
        }
    }
}
