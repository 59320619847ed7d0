package com.belsatra.weixiao.view.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.CircleController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.model.jentity.CircleReplyListEntity;

/**
 * The reply box at the foot of a list: showView(tid) opens it for a post, send sends the reply, and
 * the callback gets the CircleReplyListEntity of the new reply or the failure (a ResultEntity or
 * the error). The box closes once the reply is in.
 */
public class SendView extends LinearLayout {

    /**
     * Null before initView and after clearController; send then does nothing, and the loading
     * dialog is not shown either.
     */
    private CircleController controller;
    private SimpleCallback callBack;
    private Dialog loadingDialog;
    private long cid;
    private long tid;
    private EditText et_content;
    private ImageView iv_icon;

    public SendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_send, this);
        et_content = (EditText) findViewById(R.id.et_send_content);
        iv_icon = (ImageView) findViewById(R.id.iv_send_icon);
        findViewById(R.id.tv_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /** type: what is replied to (4: a circle post); tid: the post replied to until showView names another. */
    public void initView(Activity activity, long cid, int tid, Dialog loadingDialog, int type) {
        this.cid = cid;
        this.tid = tid;
        this.loadingDialog = loadingDialog;
        // Each initView makes a new controller, so calling it again after clearController lets
        // replies be sent once more.
        controller = new CircleController();
    }

    public void setCallBack(SimpleCallback callBack) {
        this.callBack = callBack;
    }

    public void setIconForCircle() {
        iv_icon.setImageResource(R.drawable.icon_send_circle);
    }

    /** Opens the box for a reply to the post tid, with the keyboard. */
    public void showView(long tid) {
        this.tid = tid;
        setVisibility(View.VISIBLE);
        // The field takes focus first, since the keyboard opens for the focused view.
        et_content.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_content, 0);
    }

    public void hideView() {
        setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
    }

    /** The keyboard closed while the box was open: the box closes with it. */
    public void notifyBoardCloseViewChange(boolean keyboardOpen) {
        // Only a closing keyboard acts, and only on an open box; an opening keyboard never shows
        // the box.
        if (!keyboardOpen && getVisibility() == View.VISIBLE) {
            hideView();
        }
    }

    /** Drops the controller when the screen goes: no reply is sent after that. */
    public void clearController() {
        controller = null;
    }

    private void send() {
        if (controller == null) {
            return;
        }
        // Nothing in this class dismisses the dialog again.
        loadingDialog.show();
        // Sends the trimmed text for the post of the latest showView, or of initView if no
        // showView came since.
        controller.reply(cid, tid, et_content.getText().toString().trim(), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // Only a CircleReplyListEntity clears and closes the box; on any other result the
                // text stays for another try.
                if (data instanceof CircleReplyListEntity) {
                    et_content.setText("");
                    hideView();
                }
                // The outer callback gets every result, success or failure, after the box has been
                // handled.
                if (callBack != null) {
                    callBack.onCallback(data);
                }
            }
        });
    }
}
