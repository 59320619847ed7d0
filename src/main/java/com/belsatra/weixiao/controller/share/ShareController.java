/*
 * Builds a bottom popup share menu for one screen and acts on the item tapped. A caller creates an
 * instance per screen, calls the setters to choose which items show and what to share, then calls
 * initPopView before showPopWindow, since showing uses the popup built there. Each tap closes the
 * menu first, then posts to the circle screen, snapshots the WebView to a PNG, or copies the link.
 * A static flag, shared by all instances, tells whether any menu is open.
 */
package com.belsatra.weixiao.controller.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.utils.FileUtil;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.view.activity.circle.CirclePostActivity;
import com.umeng.socialize.media.UMImage;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The share menu of a page: sharing it to the school circle, saving the page's picture and copying its
 * link, as the setters ask for.
 */
public class ShareController {

    /** Whether a share menu is showing. */
    public static boolean POP_STATE_OPEN = false;

    private final Activity activity;
    /**
     * Passed unchanged to the circle post screen as "type".
     */
    private int type;
    private boolean hasZhiXiaoCircle;
    private boolean hasSaveImg;
    /**
     * The view drawn into the saved picture; set only by setHasSaveImg.
     */
    private WebView imgView;
    private String title;
    private String content;
    private String url;
    /**
     * Passed to the circle post screen as "shareSnapshot".
     */
    private String shareSnapshot;
    /**
     * Created by initPopView and null before it.
     */
    private PopupWindow popup;

    private ShareController(Activity activity) {
        this.activity = activity;
    }

    /** The share menu of that screen. */
    public static ShareController getInstance(Activity activity) {
        // Returns a new instance on every call, so the settings of one screen never carry over to
        // another.
        return new ShareController(activity);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHasZhiXiaoCircle(boolean hasZhiXiaoCircle) {
        this.hasZhiXiaoCircle = hasZhiXiaoCircle;
    }

    /** Offers saving the picture that webView shows. */
    public void setHasSaveImg(boolean hasSaveImg, WebView webView) {
        this.hasSaveImg = hasSaveImg;
        this.imgView = webView;
    }

    /** The share: where it comes from, its text and link; thumb is for Umeng's platforms, which the menu does not offer. */
    public void setData(String title, String content, String url, UMImage thumb) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    /** The address of the picture that goes with the share. */
    public void setShareSnapshot(String shareSnapshot) {
        this.shareSnapshot = shareSnapshot;
    }

    public void initPopView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        // Visibility is fixed when the view is built, so the setters must be called before
        // initPopView.
        view.findViewById(R.id.tv_share_circle).setVisibility(hasZhiXiaoCircle ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_share_save_img).setVisibility(hasSaveImg ? View.VISIBLE : View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before acting, so the cancel item, which matches no branch, only
                // closes the menu.
                dismissWindow();
                if (v.getId() == R.id.tv_share_circle) {
                    shareToCircle();
                } else if (v.getId() == R.id.tv_share_save_img) {
                    saveImage();
                } else if (v.getId() == R.id.tv_share_copy_link) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip's label is the share's content and its text is the url.
                    clipboard.setPrimaryClip(ClipData.newPlainText(content, url));
                    ToastUtil.showShortToast(R.string.share_link_copied);
                }
            }
        };
        view.findViewById(R.id.tv_share_circle).setOnClickListener(listener);
        view.findViewById(R.id.tv_share_save_img).setOnClickListener(listener);
        view.findViewById(R.id.tv_share_copy_link).setOnClickListener(listener);
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(listener);
        // Focusable, and with the transparent background set next, a touch outside or the back key
        // dismisses it.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing, a tap or a touch outside, resets the shared flag here.
                POP_STATE_OPEN = false;
            }
        });
    }

    public void showPopWindow(View parent) {
        // popup must already exist, so initPopView has to run first.
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        POP_STATE_OPEN = true;
    }

    public void dismissWindow() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /** Opens the circle's post screen with the page to share. */
    private void shareToCircle() {
        Intent intent = new Intent(activity, CirclePostActivity.class);
        intent.putExtra("title", activity.getString(R.string.share_to_circle));
        intent.putExtra("type", type);
        intent.putExtra("shareTitle", title);
        intent.putExtra("shareContent", content);
        intent.putExtra("shareUrl", url);
        intent.putExtra("shareSnapshot", shareSnapshot);
        activity.startActivity(intent);
    }

    /** Saves the picture of the page as a PNG in the Belsatra folder. */
    private void saveImage() {
        // The bitmap takes the WebView's current on-screen size, so only the visible part is
        // saved; ARGB_8888 keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(imgView.getWidth(), imgView.getHeight(), Bitmap.Config.ARGB_8888);
        imgView.draw(new Canvas(bitmap));
        // The millisecond timestamp in the name keeps each save from overwriting the last one.
        String path = FileUtil.getBelsatraFile("page_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ToastUtil.showLongToast(activity.getString(R.string.share_img_saved) + path);
        } catch (IOException e) {
            ToastUtil.showLongToast(R.string.share_img_failed);
        }
    }
}
