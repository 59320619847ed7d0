package com.belsatra.weixiao.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.view.activity.BaseActivity;

/**
 * Edits the account field "field" from "value", with "hint" as the prompt; once the server has
 * saved it, the screens that show the account are told and the result is RESULT_OK.
 */
public class EditPersonalIntroActivity extends BaseActivity {

    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_intro);
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setHint(getIntent().getStringExtra("hint"));
        et_content.setText(getIntent().getStringExtra("value"));
        updateSubTitleTextBar(getIntent().getStringExtra("title"), getString(R.string.save_personal_intro), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Sends the trimmed text under the intent's "field". A null reply counts as failure: the user
     * sees a toast and the screen stays open so they can try again.
     */
    private void save() {
        RegisterController.getInstance().editProfile(getIntent().getStringExtra("field"),
                et_content.getText().toString().trim(), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            ToastUtil.showShortToast(R.string.network_or_server_error);
                            return;
                        }
                        // The Me header shows the stored account again on this broadcast.
                        LocalBroadcastManager.getInstance(EditPersonalIntroActivity.this)
                                .sendBroadcast(new Intent("ACTION_AVATAR_CHANGED"));
                        // RESULT_OK is set only after a saved edit. Backing out leaves Android's
                        // default, RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
