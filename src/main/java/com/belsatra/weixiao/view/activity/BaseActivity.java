/*
 * Gives second-level screens a shared title bar and common helpers. onCreate loads the title-bar
 * layout and fills it from the intent's "title" extra. updateSubTitleBar and updateSubTitleTextBar
 * then put either an image button or a text button on the right; both colour the bar by account
 * type and show the top strip. showTipsView and hideTipsView toggle a tips panel.
 * requestRunPermission and onRequestPermissionsResult run the runtime-permission flow through one
 * stored listener.
 */
package com.belsatra.weixiao.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级界面的基类：显示共用的标题栏（intent 的 "title" 和返回键），子类自己的 setContentView 会替换它。
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Request code for requestRunPermission; onRequestPermissionsResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_RUN_PERMISSION = 1;

    private boolean needCheckLogin = true;
    private boolean isAd;
    /**
     * Listener of the latest requestRunPermission call; a later call replaces it, so only the
     * newest request is reported.
     */
    private PermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before updateSubTitleBar because the title-bar views are looked up in the current
        // content view. Without a "title" extra the title is null and the bar shows no text, while
        // -1 and null give no right icon or handler.
        setContentView(R.layout.include_sub_title_bar);
        updateSubTitleBar(getIntent().getStringExtra("title"), -1, null);
    }

    public void setNeedCheckLogin(boolean needCheckLogin) {
        this.needCheckLogin = needCheckLogin;
    }

    public void setAd(boolean isAd) {
        this.isAd = isAd;
    }

    protected void updateSubTitleBar(String title, int rightIconResourceId,
            OnClickListener onClickListener) {
        TextView tv = (TextView) findViewById(R.id.sub_title_bar_tv_title);
        if (tv != null) {
            // Titles over 12 characters drop to 16.7sp, so a 13-character title shrinks while a
            // 12-character one keeps the layout's size. Nothing resets the size, so a later short
            // title stays at 16.7sp.
            if (title != null && title.length() > 12) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.7f);
            }
            tv.setText(title);
        }
        // This variant shows an icon on the right, so the text button is hidden.
        LinearLayout rightTextLL = (LinearLayout) findViewById(R.id.sub_title_bar_ll_btn_right);
        if (rightTextLL != null) {
            rightTextLL.setVisibility(View.GONE);
        }
        RelativeLayout leftLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_left);
        RelativeLayout rightLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_right);
        setTitleBarColor(leftLL, rightLL);

        ImageView rightIcon = (ImageView) findViewById(R.id.sub_title_bar_img_right);
        if (rightIcon != null && rightLL != null) {
            // -1 表示右边没有图标
            if (rightIconResourceId != -1) {
                rightIcon.setBackgroundResource(rightIconResourceId);
                rightLL.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the right area's space in the bar.
                rightLL.setVisibility(View.INVISIBLE);
            }
        }
        if (leftLL != null) {
            // The left area always closes the screen.
            leftLL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (rightLL != null) {
            // A null listener leaves the right area without a click action.
            rightLL.setOnClickListener(onClickListener);
        }
        showTitleBarTop();
    }

    /**
     * 右边是文字按钮的标题栏：没有文字时按钮 INVISIBLE，保留位置。
     */
    protected void updateSubTitleTextBar(String title, String rightText,
            OnClickListener onClickListener) {
        TextView tv = (TextView) findViewById(R.id.sub_title_bar_tv_title);
        if (tv != null) {
            if (title != null && title.length() > 12) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.7f);
            }
            tv.setText(title);
        }
        RelativeLayout leftLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_left);
        RelativeLayout rightLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_right);
        setTitleBarColor(leftLL, rightLL);
        // In the text variant the icon area is GONE, so only the text button can occupy the right
        // side.
        if (rightLL != null) {
            rightLL.setVisibility(View.GONE);
        }
        LinearLayout rightTextLL = (LinearLayout) findViewById(R.id.sub_title_bar_ll_btn_right);
        TextView rightBtn = (TextView) findViewById(R.id.sub_title_bar_btn_right);
        // Text is written only when there is some, so an empty rightText leaves the button with
        // whatever text it already had.
        if (!StringUtil.isEmpty(rightText)) {
            if (rightBtn != null) {
                rightBtn.setText(rightText);
            }
            if (rightTextLL != null) {
                rightTextLL.setVisibility(View.VISIBLE);
            }
        } else {
            if (rightTextLL != null) {
                rightTextLL.setVisibility(View.INVISIBLE);
            }
        }
        if (leftLL != null) {
            leftLL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (rightTextLL != null) {
            rightTextLL.setOnClickListener(onClickListener);
        }
        showTitleBarTop();
    }

    private void showTitleBarTop() {
        LinearLayout ll_title_bar_top = (LinearLayout) findViewById(R.id.ll_title_bar_top);
        if (ll_title_bar_top != null) {
            // The top strip shows only on API 19 (KitKat) and later, and is removed from the
            // layout below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ll_title_bar_top.setVisibility(View.VISIBLE);
            } else {
                ll_title_bar_top.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 教育局账号用红色标题栏，其他账号用白色标题栏
     */
    private void setTitleBarColor(RelativeLayout ll_left, RelativeLayout ll_right) {
        TextView tv_title = (TextView) findViewById(R.id.sub_title_bar_tv_title);
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        LinearLayout sub_title_bar_ll_btn_right = (LinearLayout) findViewById(R.id.sub_title_bar_ll_btn_right);
        // Both bar variants call this, so the account type sets the title colour, bar background
        // and button selectors together. Bureau accounts get a white title on the bureau
        // background with the bureau selector; other accounts get the dark title colour on white
        // with the normal selector.
        boolean isBureau = RegisterController.getInstance().isBureau();
        int titleColor = isBureau ? R.color.white : R.color.button_white_abovetext_color;
        int titleBg = isBureau ? R.color.bureau_common_title_bg : R.color.white;
        int btnBg = isBureau ? R.drawable.sel_bureau_btn_title : R.drawable.sel_btn_title;
        if (tv_title != null) {
            tv_title.setTextColor(getResources().getColor(titleColor));
        }
        if (rl_title != null) {
            rl_title.setBackgroundResource(titleBg);
        }
        if (ll_left != null) {
            ll_left.setBackgroundResource(btnBg);
        }
        if (ll_right != null) {
            ll_right.setBackgroundResource(btnBg);
        }
        if (sub_title_bar_ll_btn_right != null) {
            sub_title_bar_ll_btn_right.setBackgroundResource(btnBg);
        }
    }

    public void showTipsView(String notice) {
        LinearLayout rl_tips = (LinearLayout) findViewById(R.id.rl_tips);
        // Screens whose layout has no tips panel skip the whole call.
        if (rl_tips == null) {
            return;
        }
        rl_tips.setVisibility(View.VISIBLE);
        ImageView iv_tips_icon = (ImageView) findViewById(R.id.iv_tips_icon);
        if (iv_tips_icon != null) {
            iv_tips_icon.setVisibility(View.VISIBLE);
            // 只有网络错误的提示换成网络错误图标
            if (getString(R.string.network_or_server_error).equals(notice)) {
                // Other notices leave the icon's background as it was, including a network icon
                // set by an earlier call.
                iv_tips_icon.setBackgroundResource(R.drawable.icon_network_error);
            }
        }
        TextView textView = (TextView) findViewById(R.id.tv_tips_text);
        if (textView != null) {
            textView.setText(notice);
        }
    }

    public void hideTipsView() {
        LinearLayout rl_tips = (LinearLayout) findViewById(R.id.rl_tips);
        if (rl_tips != null) {
            rl_tips.setVisibility(View.GONE);
        }
    }

    public void hideSoftKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Nothing happens when no view has focus; otherwise the keyboard is hidden through the
        // focused view's window token.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 申请运行时权限：都已授予时直接 onGranted，否则向系统申请，结果在 onRequestPermissionsResult 里回调
     */
    public void requestRunPermission(PermissionListener listener, String... permissions) {
        // Stored first so that onRequestPermissionsResult can report to it if the system is asked.
        mPermissionListener = listener;
        List<String> requestList = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are asked for; for example, CAMERA and RECORD_AUDIO
            // with CAMERA already granted asks for RECORD_AUDIO alone.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }
        if (requestList.isEmpty()) {
            // With nothing to ask, including when no permissions were passed, onGranted runs at
            // once and no dialog opens.
            listener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]),
                    REQUEST_RUN_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called first so the base activity's own handling still happens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RUN_PERMISSION || mPermissionListener == null) {
            return;
        }
        List<String> deniedList = new ArrayList<>();
        // grantResults and permissions match by index, so each denied result adds its own
        // permission name.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }
        if (deniedList.isEmpty()) {
            mPermissionListener.onGranted();
        } else {
            // onDenied gets only the denied names, even when some of the requested permissions
            // were granted.
            mPermissionListener.onDenied(deniedList);
        }
    }
}
