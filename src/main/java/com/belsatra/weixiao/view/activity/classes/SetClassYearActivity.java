/*
 * Saves the chosen list label itself as the year, not its position.
 */
package com.belsatra.weixiao.view.activity.classes;

import java.util.Arrays;

/**
 * Sets the year of class "cid" (now "year").
 */
public class SetClassYearActivity extends ClassSettingChoiceActivity {

    @Override
    protected String key() {
        return "class_year";
    }

    @Override
    protected String[] choices() {
        return getResources().getStringArray(com.belsatra.weixiao.R.array.class_year_list);
    }

    @Override
    protected String value(int position) {
        return choices()[position];
    }

    @Override
    protected int current() {
        // A "year" that is missing or not in the list gives -1, the "none" position that current()
        // allows.
        return Arrays.asList(choices()).indexOf(getIntent().getStringExtra("year"));
    }
}
