/*
 * Hosts one WebView screen whose content and title bar come from Intent extras. A numeric type can
 * pick a bundled asset page. Otherwise the screen shows a remote URL with navigation, sharing and
 * downloads, or an inline HTML string. initView reads the extras, configures the view and installs
 * the clients; page titles and load progress come back from the WebChromeClient through handler,
 * which rebuilds the title bar according to type. urlNew, urlTitle and hotInfoType are updated on
 * link clicks, back steps and title arrivals, and moreOnClick reads them when the share popup
 * opens. Downloads run on a worker thread that reports to myHandler, and picked images return
 * through onActivityResult to whichever WebView file callback is waiting.
 */
package com.belsatra.weixiao.view.activity.other;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.custom.StatusBarController;
import com.belsatra.weixiao.controller.customInterface.HotJavascriptInterface;
import com.belsatra.weixiao.controller.share.ShareController;
import com.belsatra.weixiao.controller.utils.FileUtil;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.controller.utils.WebViewUtil;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";

    /**
     * Values of the "type" extra. TYPE_SERVER and TYPE_ALL_TIPS load bundled pages; the others
     * only change title-bar, orientation and back handling once content has been chosen from the
     * url, html or http extras.
     */
    public static final int TYPE_SERVER = 1;
    public static final int TYPE_ALL_TIPS = 2;
    public static final int TYPE_HELP = 3;
    public static final int TYPE_INTRODUCTION = 4;
    public static final int TYPE_SERVICE = 5;
    public static final int TYPE_LOADING = 6;
    public static final int TYPE_SCHEDULE_HELP = 7;
    public static final int TYPE_LEAVE = 8;   //请假说明，校历说明
    public static final int TYPE_HOT_INFORMATION = 9;    //热点信息
    public static final int TYPE_SPECIAL_ACTIVITY = 10;    //专题活动
    public static final int TYPE_OUTER_LINK = 11;    //外部链接
    public static final int TYPE_AD_DETAIL = 12;    //广告详情页面

    /**
     * Set when the sid extra differs from MainConfig.sid, including when the extra is absent;
     * together with fromCircleShare it decides whether the more button appears.
     */
    private boolean fromOtherSchool = false;
    private boolean fromCircleShare = false;   //是否是从圈子分享

    private int type;
    private int typeShop;
    private long eventId;    //专题活动的事件Id
    private boolean isFull;    //为了 onConfigurationChanged() 跟新布局(点击播放视频时）
    private String url;    //加载的URL链接
    /**
     * The default "0" is replaced in initView by the sid extra, which may be null.
     */
    private String sid ="0"; 
    private String moduleName;    //模块名称
    private boolean hideRightButton;
    private String shareSnapshot;
    private String shareContent;
    private RelativeLayout rel_web_view_back;
    /**
     * Becomes 1 when a local ACTION_HOMEWORK_CHANGED broadcast arrives; after that a back press
     * closes the screen instead of stepping back through WebView history.
     */
    private int backToWork = 0;
    private RelativeLayout rel_web_title;
    private RelativeLayout rl_title_parent;
    private TextView tv_name;
    private WebView web_view;
    private String title;
    private TextView tv_share;

    private RelativeLayout sub_title_bar_ll_left;

    private RelativeLayout rl_loading;

    /**
     * URL of the page reached by a link inside the WebView, or of the entry a back step is about
     * to show; null means the original url is current, and moreOnClick shares this in preference
     * to url.
     */
    private String urlNew;
    /**
     * Title paired with urlNew, or the latest title reported by the page; used as share text.
     */
    private String urlTitle;
    private PopupWindow popup;
    /**
     * Holds the info_type query value of the last URL passed to handleHotInformation, or null when
     * that URL has no such parameter.
     */
    private String hotInfoType;    //热点信息类型
    private PopupWindow hotInfoPopup;
    private ProgressBar progressBar;
    private WebViewReceiver receiver;
    /**
     * Counts back steps within one back press; the cap of 20 stops the recursion in
     * checkAndGoBack, which skips untitled pages. onBackPressed resets it to 0.
     */
    private int goBackCount = 0;

    private ShareController shareController;

    /**
     * Red-dot module keys from the Intent; a non-zero value clears the matching red dot when the
     * screen opens.
     */
    private long mid_type;

    private long mid;

    /**
     * needCheckLogin and the ad flag are handed to BaseActivity before super.onCreate runs, so
     * both are in place during the base creation step. The share controller is obtained before
     * initView so the listeners installed there find it set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean needCheckLogin = this.getIntent().getBooleanExtra("needCheckLogin", true);
        this.setNeedCheckLogin(needCheckLogin);
        setAd(this.getIntent().getIntExtra("type", 0) == TYPE_AD_DETAIL);
        super.onCreate(savedInstanceState);
        shareController = ShareController.getInstance(this);
        initView();
        registerReceiver();
    }

    /**
     * Works in stages: read the extras, choose the title bar style, compute fromOtherSchool and
     * clear red dots, load content, then apply per-type title and orientation tweaks. Only the url
     * branch installs the WebViewClient, WebChromeClient and download listener, so titles,
     * progress, file choosing and downloads are handled only for remote URLs.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_web_view, null);
        setContentView(view);
        rel_web_view_back = (RelativeLayout) findViewById(R.id.rel_web_view_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        rel_web_title = (RelativeLayout) findViewById(R.id.rel_web_title);
        rl_title_parent = (RelativeLayout) findViewById(R.id.rl_title_parent);
        //获取intent传过来的参数
        Intent intent = getIntent();
        hideRightButton = intent.getBooleanExtra("hideRightButton", false);
        moduleName = intent.getStringExtra("moduleName");
        title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 0);
        typeShop = intent.getIntExtra("typeShop", 0);
        eventId = intent.getLongExtra("eventId", 0);
        String http = intent.getStringExtra("http");
        String html = intent.getStringExtra("html");
        url = intent.getStringExtra("url");
        shareSnapshot = intent.getStringExtra("shareSnapshot");
        shareContent = intent.getStringExtra("shareContent");
        fromCircleShare = intent.getBooleanExtra("fromCircleShare", false);

        mid_type = getIntent().getLongExtra("mid_type", 0);
        mid = getIntent().getLongExtra("mid", 0);
        sid = getIntent().getStringExtra("sid");
        Log.e(TAG, "---->myPay url is " + url);

        /*外部链接且是商城二级页面时，使用自带返回键的标题栏*/
        if (type == TYPE_OUTER_LINK && typeShop == MainConfig.KEY_SCHOOL_SHOPING) {
            // The outer-link shop page uses the layout's own back bar, and rl_title_parent, the
            // shared sub title bar, is hidden.
            rel_web_title.setVisibility(View.VISIBLE);
            rl_title_parent.setVisibility(View.GONE);  //标题栏不显示
            tv_name.setText(title);
            rel_web_view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener feeds the same counter as checkAndGoBack; once it passes 20,
                    // further clicks do nothing until onBackPressed resets it to 0.
                    goBackCount ++;
                    if (goBackCount > 20) {
                        return;
                    }
                    if (web_view.canGoBack()) {
                        // The previous entry's title and URL are read before goBack so that
                        // handleHotInformation can rebuild the title bar for the page being
                        // returned to.
                        WebBackForwardList mWebBackForwardList = web_view.copyBackForwardList();
                        int currentIndex = mWebBackForwardList.getCurrentIndex();
                        urlTitle = mWebBackForwardList.getItemAtIndex(currentIndex - 1).getTitle();
                        urlNew = mWebBackForwardList.getItemAtIndex(currentIndex - 1).getUrl();
                        // If the share popup is open, this click only closes it and the page stays
                        // where it is.
                        if (shareController != null && ShareController.POP_STATE_OPEN) {
                            shareController.dismissWindow();
                        } else {
                            web_view.goBack();
                            if (!StringUtil.isEmpty(urlNew)) {
                                handleHotInformation(urlNew, urlTitle);
                            }
                            // When the first history entry is reached, urlNew is cleared so
                            // sharing falls back to the original url.
                            if (!web_view.canGoBack()) {
                                urlNew = null;
                            }
                        }
                    } else {
                        finish();
                    }

                }
            });
        } else {
            updateSubTitleBar(title, -1, null);
        }

        /*是否隐藏标题栏*/
        boolean hideTitleBar = intent.getBooleanExtra("hideTitleBar", false);
        if (hideTitleBar) {
            findViewById(R.id.rl_title_parent).setVisibility(View.GONE);
        }

        /*当前展示的URL 是否是自己所在学校，判断链接中的sid与当前学校的sid关系*/
        if (!MainConfig.sid.equals(sid)) { //跳转的不是自己的学校
            // A missing sid extra leaves sid null, so equals returns false and the page counts as
            // another school's.
            fromOtherSchool = true;
        }

        /*进入H5页面，清除该页面的红点*/
        if (mid_type != 0) {
            RedDotController.getInstance().clearSchoolModuleNewByType(mid_type, 0);
        }
        if (mid != 0) {
            RedDotController.getInstance().clearSchoolModuleNew(mid, 0);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        web_view = (WebView) findViewById(R.id.web_view);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        sub_title_bar_ll_left = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_left);

        // Used only when the raw http string is loaded below.
        final String encoding = "utf-8";
        //配置WebView
        WebViewUtil.initSettings(web_view);
        // The branch order sets content priority: type first, then url, then html, then the raw
        // http string. The usage hit codes are passed to UsageReportManager as they stand.
        if (type == TYPE_SERVER) {
            web_view.loadUrl("file:///android_asset/html/server.html");
            UsageReportManager.getInstance().putHit(11021);
        } else if (type == TYPE_ALL_TIPS) {
            web_view.loadUrl("file:///android_asset/html/calltips.html");
            UsageReportManager.getInstance().putHit(11020);
        } else if (!StringUtil.isEmpty(url)) {

            /** 专题活动 start*/
            if (type == TYPE_SPECIAL_ACTIVITY && eventId > UserConfigDao.getInstance().getSpecialActivityId()) {
                // Only an event id newer than the stored one is saved and announced, so reopening
                // the same or an older activity sends no ACTION_CHECK_SPA broadcast.
                UserConfigDao.getInstance().setSpecialActivityId(eventId);
                LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(new Intent("ACTION_CHECK_SPA"));
            }
            /** 专题活动 end*/

            if (hideRightButton) {
                updateSubTitleBar("", -1, null);
            } else {
                // Pages from another school get no more button unless they were opened from a
                // circle share.
                if (fromOtherSchool && !fromCircleShare) {
                    updateSubTitleBar("", -1, null);
                } else {
                    updateSubTitleBar("", R.drawable.icon_more,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreOnClick();
                            }
                        });
                }


            }

            // These settings come after WebViewUtil.withSetting, so JavaScript and
            // LOAD_CACHE_ELSE_NETWORK override whatever it set. With this cache mode, cached
            // copies are used even when stale, and the network is used only when nothing is
            // cached.
            WebViewUtil.withSetting(web_view);
            WebSettings settings = web_view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            web_view.loadUrl(url);
            // Page scripts reach HotJavascriptInterface through the global object named WebView.
            web_view.addJavascriptInterface(new HotJavascriptInterface(this), "WebView");
            // Sets the title bar from the info_type parameter of the starting url, using the
            // intent title.
            handleHotInformation(url, null);

            // 隐藏加载动画
            rl_loading.setVisibility(View.GONE);
            web_view.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String tag = "tel:";
                    int beginIndex = url.contains(tag)?url.indexOf(tag):-1;
                    if (beginIndex != -1) {
                        int endIndex = Math.max(url.lastIndexOf("/"), beginIndex + tag.length() - 1);

                        url = url.substring(endIndex + 1, url.length());
                        Uri telUrl = Uri.parse(tag + url);
                        Intent intent = new Intent(
                            Intent.ACTION_DIAL, telUrl);

                        startActivity(intent);
                    } else if (!StringUtil.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                        view.loadUrl(url);
                        urlNew = url;
                        handleHotInformation(url, null);
                    }

                    return true;
                }

                //网页资源加载时，加载动画关闭
                @Override
                public void onLoadResource(WebView view, String url) {
                    rl_loading.setVisibility(View.GONE);
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    rl_loading.setVisibility(View.GONE);
                    super.onPageFinished(view, url);


                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // After the default handling, the page is replaced by the
                    // network_or_server_error tip through showTipsView.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    /*页面加载失败时，展示空页面*/
                    showTipsView(getString(R.string.network_or_server_error));
                }
            });

            // The left close icon variant depends on whether RegisterController reports a bureau
            // account.
            ImageView imageView = (ImageView) findViewById(R.id.sub_title_bar_img_left);
            if (RegisterController.getInstance().isBureau()) {
                imageView.setBackgroundResource(R.drawable.btn_close);
            }
            else {
                imageView.setBackgroundResource(R.drawable.btn_close_for_white);
            }

            setWebChromeClient();

            // 针对网页下载的响应监听
            web_view.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Every download the page starts goes to showDownloadProgress, which takes the
                    // file name from the content disposition.
                    showDownloadProgress(url,contentDisposition);
                }
            });

        } else {
            // Without a url, inline html is preferred; otherwise the http extra is loaded as a
            // document with an empty base URL and an empty history URL.
            if (!StringUtil.isEmpty(html)) {
                WebViewUtil.setWebView(this, web_view, html, title, null);
            } else {
                try {
                    String mimeType = "text/html";
                    web_view.loadDataWithBaseURL("", http, mimeType, encoding, "");
                } catch (Exception e2) {
                    com.belsatra.weixiao.controller.utils.Log.d("Exception", e2.toString());
                }
            }
        }

        // These per-type adjustments run after content loading, so they override the title bar set
        // above; TYPE_HOT_INFORMATION and TYPE_LEAVE are locked to portrait.
        if (type == TYPE_HELP
                || type == TYPE_INTRODUCTION
                || type == TYPE_SERVICE
                || type == TYPE_SCHEDULE_HELP
                || type == TYPE_HOT_INFORMATION) {
            updateSubTitleBar(title, -1, null);
            if (type == TYPE_HOT_INFORMATION) {
                //设置为竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (type == TYPE_LEAVE) { //请假说明，校历说明
            //设置为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            updateSubTitleBar(title, -1, null);
            //不显示 分享按钮
            hideRightButton = true;
            // These ids come straight from the Intent; the class red dot is cleared only when mid
            // is the class-leave module.
            long cid = getIntent().getLongExtra("cid", 0L);
            long mid = getIntent().getLongExtra("mid", 0L);
            long tid = getIntent().getLongExtra("tid", 0L);
            if (mid == MainConfig.KEY_CLASS_LEAVE) {
                RedDotController.getInstance().clearClassModuleNew(mid, cid, tid);
            }
            StatusBarController.getInstance().cancelByType(7);
        } else  if (type == TYPE_AD_DETAIL) { //广告详情
            // For ad pages the title bar's left button runs the same ad exit as a back press;
            // handler sets this listener again each time a title arrives.
            sub_title_bar_ll_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBackInAd();
                }
            });
        }
    }

    /**
     * Installs the WebChromeClient. It forwards titles and progress to handler, switches
     * full-screen video on and off, asks the user about geolocation, and sends file-chooser
     * requests to the image picker.
     */
    private void setWebChromeClient() {

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles are posted as message what 0 carrying the title string; handler treats
                // every message other than 6 as a title.
                handler.sendMessage(handler.obtainMessage(0, title));
            }

            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // isFull is raised after the view is shown so onConfigurationChanged keeps the
                // title bar as WebViewUtil left it.
                WebViewUtil.onShowCustomView(web_view, WebViewActivity.this, view, callback);
                isFull = true; // 设置全屏状态
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                WebViewUtil.onHideCustomView(false, web_view, WebViewActivity.this);
                isFull = false;
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // 由用户决定是否允许该页面获取位置
                CustomDialog.createCustomDialogCommon(WebViewActivity.this, origin + " 请求获取你的位置", "拒绝", "允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the second button, the allow button, grants access; the false
                        // retain flag means the answer is not kept beyond the current page.
                        callback.invoke(origin, which == CustomDialog.SECOND_BUTTON_CLICK, false);
                        dialog.dismiss();
                    }
                }).show();

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            //进度条的监听
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Progress 0 is dropped; other values go as message 6 with the percentage in arg1.
                if (newProgress > 0) {
                    handler.sendMessage(handler.obtainMessage(6, newProgress, 0, null));
                }
            }


            // These overloads carry no @Override and take the single-Uri callback form; all three
            // ignore the accept type and capture hint.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openImageChoose(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openImageChoose(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openImageChoose(uploadMsg);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView a result will come through filePathCallback,
                // which onActivityResult answers once.
                openImageChoose5(filePathCallback);
                return true;
            }
        };
        web_view.setWebChromeClient(wvcc);
    }

    /**
     * onActivityResult answers uploadMsg first, then filePathCallback, and clears the one it
     * answered.
     */
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Stores the multi-Uri callback and opens the gallery image picker with request code 0; the
     * single picked Uri is wrapped in an array later.
     */
    private void openImageChoose5(ValueCallback<Uri[]> uploadMsg) {
        this.filePathCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, 0);

    }

    /**
     * Same picker as openImageChoose5, but for the single-Uri callback form.
     */
    private void openImageChoose(ValueCallback<Uri> uploadMsg) {
        this.uploadMsg = uploadMsg;
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, 0);

    }

    //更多按钮的弹出
    private void moreOnClick() {
        // Configures the shared ShareController for this page and shows its popup anchored on the
        // WebView. Save-image is offered only when hotInfoType is "2". A navigated page is shared
        // as urlNew with its title. Otherwise the original url is shared with shareContent, or
        // with urlTitle when shareContent is empty.
        shareController.setType(type);
        shareController.setHasZhiXiaoCircle(true);
        // 根据热点信息类型 装载 点击保存图片
        if (hotInfoType != null) {
            if (hotInfoType.equals("1")) {
                shareController.setHasSaveImg(false, null);
            } else if (hotInfoType.equals("2")) {
                shareController.setHasSaveImg(true, web_view);
            }
        } else {
            shareController.setHasSaveImg(false, null);
        }


        String shareText;
        String shareUrl;
        if (!StringUtil.isEmpty(urlNew)) {
            shareText = urlTitle;
            shareUrl = urlNew;
        } else if (StringUtil.isEmpty(shareContent)) {
            shareText = urlTitle;
            shareUrl = url;
        } else {
            shareText = shareContent;
            shareUrl = url;
        }
        // The thumbnail is the app icon resource from MainConfig; the source is labelled with the
        // fixed circle name when the page was opened from a circle share, else with moduleName.
        UMImage mediaThumb = new UMImage(this, MainConfig.icon_id);
        shareController.setData(fromCircleShare ? "师生圈" : moduleName, shareText, shareUrl, mediaThumb);
        shareController.setShareSnapshot(shareSnapshot);
        shareController.initPopView();
        shareController.showPopWindow(web_view);
    }

    //专用于处理热点信息
    private void handleHotInformation(String url, String urltitle) {
        String tempTitle;
        if (urltitle == null) {
            tempTitle = title;
        } else {
            tempTitle = urltitle;
        }
        Uri uri = Uri.parse(url);
        hotInfoType = uri.getQueryParameter("info_type");     //热点信息类型
        if (hotInfoType != null) {
            if (hotInfoType.equals("0")) {
                updateSubTitleBar(tempTitle, -1, null);
            } else if ((hotInfoType.equals("1") || hotInfoType.equals("2")) && !fromOtherSchool) {
                updateSubTitleBar(tempTitle, R.drawable.icon_more,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreOnClick();

                        }
                    });
            }
        }
    }

    @Override
    protected void onResume() {
        // WebView.onResume and onPause resume and pause the WebView's extra processing, such as
        // animations, with the host's lifecycle; the SDK check limits the calls to API 11 and
        // later.
        if (web_view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                web_view.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (web_view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                web_view.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden and destroyed before the receiver is unregistered and the base
        // class tears down.
        if (web_view != null) {
            web_view.setVisibility(View.GONE);
            web_view.destroy();
        }
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Each press starts with a fresh step budget for checkAndGoBack. After a homework-changed
        // broadcast the screen finishes. Otherwise it steps back through history if it can;
        // failing that, it runs the ad exit and falls through to the default back behaviour.
        goBackCount = 0;
        if (web_view != null) {
            if (backToWork == 1) {
                this.finish();
            } else {
                if (checkAndGoBack()) {
                    return;
                }

                clickBackInAd();
            }

        }
        super.onBackPressed();
    }

    public void clickBackInAd() {
        // Only ad-detail pages react: a logged-in user goes to AccountController.checkInfo,
        // otherwise RESULT_OK with an empty Intent is returned and the screen closes.
        if (type == TYPE_AD_DETAIL) {
            if (AccountController.isLogin()) {
                AccountController.checkInfo(this, true);
            } else {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                this.finish();
            }
        }

    }

    private boolean checkAndGoBack() {
        // Returns true when the press was used up, either by closing an open share popup or by
        // going back one history entry. Untitled pages are skipped by recursing, and every call
        // counts toward the cap of 20: a chain of 25 untitled entries stops after 20 steps and
        // returns false, and onBackPressed then goes on to its default handling.
        boolean isReturn = false;
        goBackCount ++;
        if (goBackCount > 20) {
            return false;
        }
        if (web_view.canGoBack()) {
            WebBackForwardList mWebBackForwardList = web_view.copyBackForwardList();
            int currentIndex = mWebBackForwardList.getCurrentIndex();
            urlTitle = mWebBackForwardList.getItemAtIndex(
                currentIndex - 1).getTitle();
            urlNew = mWebBackForwardList.getItemAtIndex(
                currentIndex - 1).getUrl();
            if (shareController != null && ShareController.POP_STATE_OPEN) {
                shareController.dismissWindow();
            } else {
                web_view.goBack();

                if (!StringUtil.isEmpty(urlNew)) {
                    handleHotInformation(urlNew, urlTitle);
                }

                // Clearing urlNew at the first entry lets sharing fall back to the original url.
                if (!web_view.canGoBack()) {
                    urlNew = null;
                }

                //标题为空的页面继续回退
                if (TextUtils.isEmpty(urlTitle)) {
                    return checkAndGoBack();
                }
            }
            isReturn = true;
        } else {
            isReturn = false;
        }

        return isReturn;
    }

    /**
     * 为了监听横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape the screen goes full screen and hides the title bar unless a custom video
        // view is showing; in portrait it leaves full screen and shows the title bar again.
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE) {
            // 若为横屏要做的操作
            WebViewUtil.setFullScreen(this);
            View view = findViewById(R.id.rl_title_parent);
            if (! isFull) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        } else if (this.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_PORTRAIT) {
            // 若为竖屏要做的操作
            WebViewUtil.quitFullScreen(this);
            View view = findViewById(R.id.rl_title_parent);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 这里的handler 只处理 webview 的事件
     */
    Handler handler = new Handler() {

        // dispatchMessage is overridden, so the base handling runs first and then each message is
        // sorted here. what 6 is load progress from onProgressChanged; anything else is a page
        // title, whose effect depends on type. The help types ignore the page title and keep the
        // intent title.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 6) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(msg.arg1);
                progressBar.postInvalidate();

                // The bar is shown on every update and hidden once progress reaches 100.
                if (msg.arg1 >= 100)
                    progressBar.setVisibility(View.GONE);
            } else if (type == TYPE_HELP || type == TYPE_SCHEDULE_HELP) {
                updateSubTitleBar(title, -1, null);
            }
            else if (type == TYPE_HOT_INFORMATION) {
                // For hot information the title bar follows the current URL: urlNew if the user
                // has navigated, else the original url.
                String titleA = (String) msg.obj;
                urlTitle = titleA;
                handleHotInformation(urlNew == null ? url : urlNew, titleA);
            } else if (type == TYPE_AD_DETAIL) {
                String titleAD = (String) msg.obj;
                updateSubTitleBar(titleAD, -1, null);
                sub_title_bar_ll_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickBackInAd();
                    }
                });

            } else {
                String title = (String) msg.obj;
                urlTitle = title;
                // Same rule as in initView: no more button when the intent hides it, or for
                // another school's page not opened from a circle share.
                if (hideRightButton || (fromOtherSchool && !fromCircleShare)) {
                    updateSubTitleBar(title, -1, null);
                } else {
                    updateSubTitleBar(title, R.drawable.icon_more,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                moreOnClick();
                            }
                        });
                }
            }

        }
    };

    /**
     * 平台下载进度handler
     */
    private Handler myHandler = new Handler() {
        // Turns worker-thread download messages into dialog updates on the thread that created it.
        // arg1 -100 marks a failure and closes the dialog, and other progress values are clamped
        // to 100. The finish message opens the saved file through FileUtil.openFile with request
        // code 0.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLG_MAIN_DOWNLOAD_PROCESS:
                    if (msg.arg1 == -100) {
                        ToastUtil.showLongToast("下载失败，请检查网络。");
                        downloadProgress.dismiss();
                        break;
                    }
                    int percent = msg.arg1 > 100 ? 100 : msg.arg1;
                    tv_progressvalue.setText(getString(R.string.download_size) + percent + "%");
                    progress.setProgress(percent);
                    break;
                case FLG_MAIN_DOWNLOAD_FINISHED:
                    downloadProgress.dismiss();
                    Intent in = FileUtil.openFile(path);
                    startActivityForResult(in, 0);
                    break;
            }
        }
    };
    //下载提示进度
    Dialog downloadProgress;
    /**
     * Message codes passed from the download thread to myHandler.
     */
    public static final int FLG_MAIN_DOWNLOAD_PROCESS = 108;
    public static final int FLG_MAIN_DOWNLOAD_FINISHED = 109;
    /**
     * Views inside downloadProgress, looked up again each time a download starts.
     */
    private ProgressBar progress;
    private TextView tv_progressvalue;
    // 下载保存路径
    private String path;

    /**
     * 显示下载进度并在新线程中下载文件
     *
     * @param fileUrl 文件来源URL
     * @param disposition 只用于提取文件名filename
     */
    private void showDownloadProgress(final String fileUrl, String disposition) {

        String fileName = ""; // 取最后一个"="之后的部分作为文件名，去掉引号
        // The file name is the text after the last "=", without quotes and without any directory
        // part: attachment; filename="a/b.pdf" gives "b.pdf". An empty name, ".", "..", or an
        // empty URL ends the method before any dialog or thread is created.
        int filenameIndex = disposition.lastIndexOf("=");
        fileName = disposition.substring(filenameIndex + 1, disposition.length()).replace("\"", "");
        fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (StringUtil.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            return;
        }
        if (StringUtil.isEmpty(fileUrl)) {
            return;
        }

        // 下载文件
        downloadProgress = new Dialog(this, R.style.defined_dialog);
        downloadProgress.setContentView(R.layout.download_apk);
        tv_progressvalue = (TextView) downloadProgress.findViewById(R.id.tv_progressvalue);
        progress = (ProgressBar) downloadProgress.findViewById(R.id.progress);
        downloadProgress.setCancelable(false);
        downloadProgress.show();

        // 下载保存路径
        path = FileUtil.getBelsatraFile(fileName);

        // 启动新线程下载文件
        new Thread() {
            @Override
            public void run() {
                try {
                    // Network and file I/O run off the main thread, and each outcome is reported
                    // to myHandler as a message.
                    URL url = new URL(fileUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    FileOutputStream fos = null;
                    try {
                        // If the output file can't be opened, a failure message is sent and the
                        // input stream is closed before returning.
                        fos = new FileOutputStream(path);
                    } catch (Exception e) {
                        com.belsatra.weixiao.controller.utils.Log.d("Exception", e.toString());
                        Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, -100, -1).sendToTarget();
                        is.close();
                        return;
                    }
                    // count adds up bytes read, and progress is count / length * 100: 1024 of 2048
                    // bytes gives 50. An unknown length (0 or -1) reports 0 throughout.
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        int progresstemp = length > 0 ? (int) (((float) count / length) * 100) : 0;

                        Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, progresstemp, -1).sendToTarget();
                        // The end-of-stream check comes after the progress message, so the last
                        // progress update is sent on the same pass as the finish message.
                        if (numread <= 0) {
                            // 下载完成
                            Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_FINISHED, path).sendToTarget();
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (true);
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Any connection or read failure is reported with the same -100 code as the
                    // file-open failure.
                    com.belsatra.weixiao.controller.utils.Log.d("Exception", e.toString());
                    Message.obtain(myHandler, FLG_MAIN_DOWNLOAD_PROCESS, -100, -1).sendToTarget();
                }
            }
        }.start();


    }

    /**
     * Every result first goes to the share library's UMShareAPI so its flows can complete. Then a
     * pending file-chooser callback gets the picked Uri, or null on cancel or when no Intent came
     * back. That callback is cleared so it is answered only once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 友盟相关
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (uploadMsg != null ) {
            if (resultCode == RESULT_OK) {
                Uri result = data == null ? null : data.getData();
                uploadMsg.onReceiveValue(result);
            } else {
                uploadMsg.onReceiveValue(null);
            }
            uploadMsg = null;
        } else if (filePathCallback != null) {
            if (resultCode == RESULT_OK) {
                Uri result = data == null ? null : data.getData();
                // On success the multi-Uri callback gets a one-element array, which holds null if
                // no data came back.
                Uri[] results = {result};
                filePathCallback.onReceiveValue(results);
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        }
    }

    /**
     * 注册接收的广播
     */
    private void registerReceiver() {
        // Listens only for the local ACTION_HOMEWORK_CHANGED action; the receiver stays registered
        // until onDestroy calls unregisterReceiver.
        IntentFilter orderFilter = new IntentFilter();

        orderFilter.addAction("ACTION_HOMEWORK_CHANGED");

        receiver = new WebViewReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, orderFilter);
    }

    /**
     * 取消广播注册
     */
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


    /**
     * 使用默认配置，防止系统字体放大导致 WebView 页面显示不全
     */
    @Override
    public Resources getResources() {
        // Each call applies a fresh default Configuration, whose font scale is 1, to the Resources
        // before returning them, so page text is laid out at the default size whatever the system
        // font setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Sets backToWork to 1 on ACTION_HOMEWORK_CHANGED; empty or other actions are ignored.
     */
    private class WebViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtil.isEmpty(action)) {
                return;
            }
            if ("ACTION_HOMEWORK_CHANGED".equals(action)) {
                backToWork = 1;
            }

        }
    }
}
