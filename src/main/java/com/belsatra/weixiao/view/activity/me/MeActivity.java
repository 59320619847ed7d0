/*
 * Puts a MeFragment into fl_content when the activity is first created.
 */
package com.belsatra.weixiao.view.activity.me;

import android.os.Bundle;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.fragment.main.MeFragment;

/**
 * The personal page opened from the school tab's avatar: it hosts MeFragment.
 */
public class MeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the earlier MeFragment, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, MeFragment.newInstance()).commit();
        }
    }
}
