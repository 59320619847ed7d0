package com.belsatra.weixiao.view.activity.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.ClassController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.view.activity.BaseActivity;

/**
 * One setting of class "cid" chosen from a list under the intent's "title": the choice tapped is saved on the
 * server, and the screen closes with RESULT_OK once it is.
 */
abstract class ClassSettingChoiceActivity extends BaseActivity {

    /** The setting's key on the server. */
    protected abstract String key();

    /**
     * The rows shown; value() and current() use positions in this order.
     */
    protected abstract String[] choices();

    /** What is saved for the choice at position. */
    protected abstract String value(int position);

    /** The position of the setting now, -1 for none. */
    protected abstract int current();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_choice);
        updateSubTitleBar(getIntent().getStringExtra("title"), -1, null);
        // -1 when the intent has no "cid"; it is still sent to the server as it is.
        final long cid = getIntent().getLongExtra("cid", -1);
        ListView lv_choice = (ListView) findViewById(R.id.lv_choice);
        lv_choice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices()));
        // current() is a row position; -1 leaves every row unchecked.
        lv_choice.setItemChecked(current(), true);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap saves at once; the screen closes only once the server accepts.
                save(ClassSettingChoiceActivity.this, cid, key(), value(position));
            }
        });
    }

    /** Saves the setting of class cid, then closes activity with RESULT_OK; a refusal is told. */
    static void save(final BaseActivity activity, long cid, String key, String value) {
        // Static and given the activity so that EditClassIntroActivity saves through the same
        // path.
        ClassController.getInstance().setClassSetting(cid, key, value, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // A null answer shows the network or server error and leaves the screen open for
                // another try.
                if (data == null) {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                } else if (((ResultEntity) data).isResult()) {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    ToastUtil.showShortToast(((ResultEntity) data).getMessage());
                }
            }
        });
    }
}
