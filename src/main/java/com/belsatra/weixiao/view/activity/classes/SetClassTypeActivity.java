package com.belsatra.weixiao.view.activity.classes;

/**
 * Sets the type of class "cid" (now the type of key "type"); the keys are 1, 2, 3 in the list's order.
 */
public class SetClassTypeActivity extends ClassSettingChoiceActivity {

    @Override
    protected String key() {
        return "class_type";
    }

    @Override
    protected String[] choices() {
        return getResources().getStringArray(com.belsatra.weixiao.R.array.class_type_list);
    }

    @Override
    protected String value(int position) {
        // Row 0 saves "1": the key is the row position plus one.
        return String.valueOf(position + 1);
    }

    @Override
    protected int current() {
        // A missing "type" gives -1, so no row is checked; type 2 checks row 1.
        return getIntent().getIntExtra("type", 0) - 1;
    }
}
