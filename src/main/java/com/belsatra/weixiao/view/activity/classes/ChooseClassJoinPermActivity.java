package com.belsatra.weixiao.view.activity.classes;

/**
 * Sets who may join class "cid" (now "joinPerm"): 0 nobody, 1 after the master's approval, 2 anybody.
 */
public class ChooseClassJoinPermActivity extends ClassSettingChoiceActivity {

    @Override
    protected String key() {
        return "joinperm";
    }

    @Override
    protected String[] choices() {
        return getResources().getStringArray(com.belsatra.weixiao.R.array.class_join_perm_list);
    }

    @Override
    protected String value(int position) {
        // The row position is the saved value, so class_join_perm_list must keep the order 0, 1,
        // 2.
        return String.valueOf(position);
    }

    @Override
    protected int current() {
        // -1 when there is no "joinPerm" extra, so no row appears checked.
        return getIntent().getIntExtra("joinPerm", -1);
    }
}
