/*
 * Stores free text through ClassSettingChoiceActivity.save instead of a list choice. Because of
 * that, its success and refusal handling match the class choice screens.
 */
package com.belsatra.weixiao.view.activity.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.activity.BaseActivity;

/**
 * Types the name ("type" 3, from "name") or the intro ("type" 2, from "intro") of class "cid"; saving it on
 * the server closes the screen with RESULT_OK.
 */
public class EditClassIntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_class_intro);
        // Any "type" other than EDIT_NAME picks the intro, and so does a missing extra, because
        // the default is EDIT_INTRO.
        final boolean isName = getIntent().getIntExtra("type", EditClassDetailActivity.EDIT_INTRO) == EditClassDetailActivity.EDIT_NAME;
        final long cid = getIntent().getLongExtra("cid", -1);
        final EditText et_class_intro = (EditText) findViewById(R.id.et_class_intro);
        et_class_intro.setText(getIntent().getStringExtra(isName ? "name" : "intro"));
        updateSubTitleTextBar(getIntent().getStringExtra("title"), getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text goes to the server under "tagname" or "note". The screen closes
                // only when the server accepts it; otherwise save shows a toast.
                ClassSettingChoiceActivity.save(EditClassIntroActivity.this, cid, isName ? "tagname" : "note",
                        et_class_intro.getText().toString().trim());
            }
        });
    }
}
