/*
 * Stand-in for the capture screen of the QR scanner library com.imitation.Zxing, which no registry
 * serves and which needs a camera. This screen scans nothing: it shows a title and says that
 * scanning needs a camera.
 */
package com.imitation.Zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tv_title = new TextView(this);
        tv_title.setText(title != null ? title : "扫一扫");
        tv_title.setTextSize(18);
        tv_title.setPadding(0, 24, 0, 24);
        TextView tv_note = new TextView(this);
        tv_note.setText("扫描二维码需要摄像头");
        layout.addView(tv_title);
        layout.addView(tv_note);
        setContentView(layout);
    }
}
