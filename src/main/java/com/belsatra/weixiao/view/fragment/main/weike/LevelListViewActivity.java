package com.belsatra.weixiao.view.fragment.main.weike;

import android.os.Bundle;

import com.belsatra.weixiao.view.activity.BaseActivity;

/**
 * Sets no layout of its own; its only work is titling the screen.
 */
public class LevelListViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titled with the category's name, which its opener hands under "name".
        updateSubTitleBar(getIntent().getStringExtra("name"), -1, null);
    }
}
