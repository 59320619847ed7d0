/*
 * Runs the app's main tabbed screen: a pager driven by a bottom bar, filled by a parent/student
 * adapter or a teacher adapter depending on the account role. onCreate starts a series of requests
 * whose results land through callbacks: a token, an optional login check, an update check, red
 * dots, weather, a live notification and pending downloads. A local broadcast receiver either
 * re-runs the special-activity check or refreshes the bottom bar through a Handler. The
 * special-activity check keeps at most one non-cancelable dialog in the dialog field, and onStop
 * dismisses it. Back must be pressed twice within three seconds to exit.
 */
package com.belsatra.weixiao.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.custom.SpecialActivityController;
import com.belsatra.weixiao.controller.custom.StatusBarController;
import com.belsatra.weixiao.controller.custom.WeatherController;
import com.google.gson.Gson;
import com.belsatra.weixiao.controller.oss.OSSManager;
import com.belsatra.weixiao.controller.service.CommonIntentService;
import com.belsatra.weixiao.controller.utils.AppUtils;
import com.belsatra.weixiao.controller.utils.CheckUpdateUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.model.jentity.SchoolTypeEntity;
import com.belsatra.weixiao.model.jentity.SpecialActivityDetailEntity;
import com.belsatra.weixiao.model.jentity.SpecialActivityEntity;
import com.belsatra.weixiao.model.jentity.TokenEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.customview.MainBottomBar;
import com.belsatra.weixiao.view.fragment.main.MainTabForParentPageAdapter;
import com.belsatra.weixiao.view.fragment.main.MainTabForTeacherPageAdapter;
import com.belsatra.weixiao.view.fragment.main.weike.utils.NoScrollViewPager;

public class MainTabActivity extends BaseFragmentActivity {

    /**
     * The first four constants are the local broadcast actions registered in registerNewReceivers;
     * ACTION_NEED_CHECK_LOGIN is only used as a boolean extra key read in onCreate.
     */
    public static final String ACTION_TAB_NEW = "ACTION_TAB_NEW";
    public static final String ACTION_CHECK_SPA = "ACTION_CHECK_SPA";
    public static final String ACTION_HIDE_BOTTOM_BAR = "ACTION_HIDE_BOTTOM_BAR";
    public static final String ACTION_SHOW_BOTTOM_BAR = "ACTION_SHOW_BOTTOM_BAR";
    public static final String ACTION_NEED_CHECK_LOGIN = "ACTION_NEED_CHECK_LOGIN";
    private NoScrollViewPager pager;
    private MainBottomBar mainBottomBar;
    private LinearLayout ll_bg_all;
    private MainTabForParentPageAdapter adapterForParent;
    private MainTabForTeacherPageAdapter adapterForTeacher;
    private NewBroadcastReceiver newReceiver;
    private static final String TAG = "MainTabActivity";
    /**
     * Public and static, so it can be read without an instance; true from onCreate until
     * onDestroy.
     */
    public static  boolean isRunning;// 主界面是否正在运行
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final long QUIT_DUR = 3000;
    /**
     * Set in onStop when the app is no longer in the foreground, and consumed once by the next
     * onResume.
     */
    private boolean isAppBackageGround;

    /**
     * The special-activity dialog most recently shown; showDialog dismisses it before replacing
     * it, so at most one is open.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback stores the token in MainConfig; nothing else here waits for it.
        getPigToken(); // 获取token
        overridePendingTransition(R.anim.anim_activity_none, R.anim.anim_activity_none);
        setContentView(R.layout.activity_main_tab);

        isRunning = true;
        registerNewReceivers();// 注册广播接受者
        // The extra defaults to false, so the login check only runs for intents that explicitly
        // set it.
        boolean needCheckLogin = getIntent().getBooleanExtra(ACTION_NEED_CHECK_LOGIN, false);
        if (needCheckLogin) {//登入时需要精校登陆，以防被踢
            checkIsAllowedLogin();
        }
        new CheckUpdateUtils(this).doCheckUpdate(false);// 检查更新

        // initView must run before initData and the later steps, which use pager and mainBottomBar
        // and would hit null fields otherwise.
        initView();

        initData();

        UsageReportManager.getInstance().putHit(1003);

        // Needs the content view set above, because it looks up ll_masking.
        setUserMaskingView();

        getRedDots();

        weatherController = new WeatherController(this);
        weatherController.getWeatherData();

        clearOldAtt();//清理通知附件

        //请求直播状态栏显示数据
        StatusBarController.getInstance().addLiveNotification();

        //检查需要下载的文件
        OSSManager.getInstance().checkDownloadFile();

        RedDotController.getInstance().sendBadgeNumber("0");
    }

    @Override
    protected void onResume() {
        // Sent on every resume, including the first one after onCreate.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("WEIKE_PAY"));

        // The relogin call does not return early; the rest of onResume still runs.
        if (ConfigDao.getInstance().getUID() <= 0) {// 若uid<=0则跳到登入界面
            AccountController.gotoReLoginActivity();
        }

        // Sends the growth data-change broadcast with type 1 only once per return from the
        // background, then clears the flag so ordinary resumes skip it.
        if (isAppBackageGround) {
            Intent intent = new Intent("ACTION_GROWTH_FRAGMENT_DATA_CHANGE");
            intent.putExtra("type", 1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            isAppBackageGround = false;
        }
        Log.e(TAG, "onResume: url is " + MainConfig.newBaseUrl);
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra yields -1, which leaves the current tab unchanged; setGrowthMaskingView
        // also calls this method directly with index 2.
        int index = intent.getIntExtra("index", -1);
        if (index >= 0) {
            if (mainBottomBar != null) {
                mainBottomBar.setCurrentItem(index);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps late broadcasts from posting bar refreshes to an activity
        // being torn down.
        unregisterNewReceivers();
        isRunning = false;
        super.onDestroy();

        // 取消内容下载请求
        OSSManager.getInstance().stopAllDownloadRequest();

        // Only one adapter is non-null, depending on the role branch taken in initData.
        if (adapterForParent != null) {
            adapterForParent.clear();
        }
        if (adapterForTeacher != null) {
            adapterForTeacher.clear();
        }
        RedDotController.getInstance().sendBadgeNumber("0");
    }

    private void initView() {
        pager = (NoScrollViewPager) findViewById(R.id.pager);
        ll_bg_all = (LinearLayout) findViewById(R.id.ll_bg_all);
        mainBottomBar = (MainBottomBar) findViewById(R.id.bar);
    }

    private void initData() {
        // The role is read once here, so a role change needs a new activity to change the page
        // set.
        if (AccountController.isParentOrStudent()) {
            adapterForParent = new MainTabForParentPageAdapter(getSupportFragmentManager());
            pager.setAdapter(adapterForParent);
        } else {
            adapterForTeacher = new MainTabForTeacherPageAdapter(getSupportFragmentManager());
            pager.setAdapter(adapterForTeacher);
        }

        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        pager.setOffscreenPageLimit(5);
        pager.setNoScroll(true);
        mainBottomBar.setViewPager(pager, this);

        checkSpecialActivityInfo();
    }

    /**
     * Called from initData and on every ACTION_CHECK_SPA broadcast. Only the last entry in
     * entity.message is considered. A dialog is shown when that entry's id is greater than the id
     * stored in UserConfigDao, its dateline lies within the interval and its url is non-empty.
     * When the id is not greater, any open dialog is dismissed. When the id is greater but the
     * date or url test fails, an open dialog is left as it is.
     */
    public void checkSpecialActivityInfo() {
        SpecialActivityController.getInstance().getSpecialActivityInfo(new SimpleCallback() {
            @Override
            public void onCallback(Object object) {

                // Any callback result that is not a SpecialActivityEntity is ignored.
                if (object != null && object instanceof SpecialActivityEntity) {

                    entity = (SpecialActivityEntity) object;

                    if (!entity.message.isEmpty()) {

                        // Only the newest entry, the last in the list, can trigger the dialog; the
                        // isEmpty check above guards this index.
                        SpecialActivityDetailEntity data = entity.message.get(entity.message.size() - 1);

                        // The stored id is only compared here, never updated, so the same entry
                        // keeps qualifying until the stored id changes elsewhere.
                        if (data.id > UserConfigDao.getInstance().getSpecialActivityId()) {

                            // Both bounds are inclusive: with an interval of 100 to 200, datelines
                            // of 100, 150 and 200 pass, while 99 and 201 do not.
                            if ((data.dateline >= data.interval.start && data.dateline <= data.interval.end) && !StringUtil.isEmpty(data.url)) {
                                showDialog(data.note, "立即查看", data.url, data.id);
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
            }
        });
    }

    private SpecialActivityEntity entity;
    /**
     * Replaces any dialog already on screen, then wires the confirm button to open the entry's
     * page in WebViewActivity.
     */
    private void showDialog(String note, String buttonText, final String url, final long id) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = CustomDialog
                    .createCustomDialogCommon(this, note, buttonText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button (FIRST_BUTTON_CLICK) opens the page; any other
                            // which value leaves the dialog open.
                            if (which == CustomDialog.FIRST_BUTTON_CLICK) {
                                Intent intent = new Intent(MainTabActivity.this, WebViewActivity.class);
                                // Appends "&" and MainConfig.getAPI() to the given url as an extra
                                // query segment.
                                intent.putExtra("url", url + "&" + MainConfig.getAPI());
                                intent.putExtra("hideRightButton", true);
                                // Passes the entry id along with the special-activity type so
                                // WebViewActivity receives which entry was opened.
                                intent.putExtra("eventId", id);
                                intent.putExtra("type", WebViewActivity.TYPE_SPECIAL_ACTIVITY);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });

            // With back and outside touches disabled, the dialog closes only through the confirm
            // button, a later check, showDialog or onStop.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always fall outside the window.
     */
    private long quitTime = 0;

    @Override
    public void onBackPressed() {
        // MainConfig.exit runs before the normal back handling finishes the activity.
        if (isNeedQuit()) {
            MainConfig.exit();
            super.onBackPressed();
        }
    }

    /**
     * Example: a press at t=10000 shows the toast and sets quitTime to 10000. A press at 12000
     * gives 2000 < 3000 and quits. A press at 14000 instead gives 4000, shows the toast again and
     * restarts the window from 14000.
     */
    private boolean isNeedQuit() {
        boolean isQuit;
        long time = System.currentTimeMillis();
        if (time - quitTime < QUIT_DUR) {
            isQuit = true;
        } else {
            quitTime = System.currentTimeMillis();
            ToastUtil.showShortToast("再按一次退出程序");
            isQuit = false;
        }
        return isQuit;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private WeatherController weatherController;
    /**
     * Any message, whatever its what value, refreshes the bottom bar after normal dispatch. The
     * Handler is built with the activity's fields on the main thread, so the refresh runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message obj) {
            super.dispatchMessage(obj);
            if (mainBottomBar != null) {
                mainBottomBar.notifyDataSetChanged();
            }
        }
    };

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process reach the receiver.
     */
    void registerNewReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TAB_NEW);
        filter.addAction(ACTION_CHECK_SPA);
        filter.addAction(ACTION_HIDE_BOTTOM_BAR);
        filter.addAction(ACTION_SHOW_BOTTOM_BAR);
        newReceiver = new NewBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(newReceiver, filter);
    }

    void unregisterNewReceivers() {
        if (newReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(newReceiver);
    }

    /**
     * ACTION_CHECK_SPA re-runs the special-activity check. The hide and show bar actions are
     * registered but do nothing here. With this filter, the only other action, ACTION_TAB_NEW,
     * posts a bar refresh.
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent != null) {
                if (ACTION_CHECK_SPA.equals(action)) {//检查特殊通知
                    checkSpecialActivityInfo();

                } else if (!ACTION_HIDE_BOTTOM_BAR.equals(action) && !ACTION_SHOW_BOTTOM_BAR.equals(action)) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the main screen leaves with its own exit animation.
        overridePendingTransition(R.anim.anim_activity_stay, R.anim.anim_activity_main_out);
    }

    /**
     * A ResultEntity reply sends the user to relogin with the server's message, and a
     * SchoolTypeEntity reply stores the school type. Any other reply is ignored.
     */
    private void checkIsAllowedLogin() {
        RegisterController.getInstance().checkIsAllowedLogin(
                ConfigDao.getInstance().getPushUserId(),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object obj) {
                        if (obj instanceof ResultEntity) {
                            ResultEntity result = (ResultEntity) obj;
                            AccountController.gotoReLoginActivity(result.getMessage());

                        } else if (obj instanceof SchoolTypeEntity) {
                            SchoolTypeEntity entity = (SchoolTypeEntity) obj;
                            ConfigDao.getInstance().setSchoolType(entity.type);
                        }
                    }
                });
    }

    /**
     * A stored true means the overlay was already dismissed, so it stays hidden. Otherwise it is
     * shown, and the first touch hides it and stores true so it never shows again. Returning true
     * consumes that touch, so views under the overlay do not receive it.
     */
    private void setUserMaskingView() {
        final LinearLayout masking = (LinearLayout) findViewById(R.id.ll_masking);
        boolean isMasking = ConfigDao.getInstance().getIsMaskingMain();
        masking.setVisibility(isMasking ? View.GONE : View.VISIBLE);
        if (!isMasking) {
            masking.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    masking.setVisibility(View.GONE);
                    ConfigDao.getInstance().setIsMaskingMain(true);
                    return true;
                }
            });
        }
    }

    /**
     * A guide sequence. Tapping ll_click swaps the start panel for the recommend image. Each later
     * tap on the image advances through four more pictures. The fifth tap hides the guide, stores
     * the flag and switches to tab index 2.
     */
    private void setGrowthMaskingView() {
        final LinearLayout ll_growth_masking = (LinearLayout) findViewById(R.id.ll_growth_masking);
        final RelativeLayout rl_start_masking = (RelativeLayout) findViewById(R.id.rl_start_masking);
        LinearLayout ll_click = (LinearLayout) findViewById(R.id.ll_click);
        final ImageView iv_recommend = (ImageView) findViewById(R.id.iv_recommend);
        // A one-element array lets the anonymous listener change the count, since a captured local
        // must be effectively final.
        final int[] clickCount = {0};

        boolean isMasking = ConfigDao.getInstance().getGrowthMasking();
        ll_growth_masking.setVisibility(isMasking ? View.GONE : View.VISIBLE);
        // Clears any click listener on the container, so only ll_click and iv_recommend react to
        // taps.
        ll_growth_masking.setOnClickListener(null);
        if (!isMasking) {
            rl_start_masking.setVisibility(View.VISIBLE);

            // A student_sex of 2 selects the girl images; any other value selects the boy images.
            if (AccountController.getAccount().student_sex != 2) {
                iv_recommend.setBackgroundResource(R.drawable.icon_masking_first_recommend_boy);
            } else {
                iv_recommend.setBackgroundResource(R.drawable.icon_masking_first_recommend_girl);
            }

            ll_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rl_start_masking.setVisibility(View.GONE);
                    iv_recommend.setVisibility(View.VISIBLE);
                }
            });

            iv_recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trace: taps with count 0, 1, 2 and 3 show the second to fifth pictures. The
                    // tap with count 4 or more ends the guide, and the count is incremented after
                    // each branch.
                    if (clickCount[0] == 0) {
                        if (AccountController.getAccount().student_sex != 2) {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_second_recommend_boy);
                        } else {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_second_recommend_girl);
                        }
                    } else if (clickCount[0] == 1) {
                        if (AccountController.getAccount().student_sex != 2) {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_third_recommend_boy);
                        } else {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_third_recommend_girl);
                        }
                    } else if (clickCount[0] == 2) {
                        if (AccountController.getAccount().student_sex != 2) {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_fourth_recommend_boy);
                        } else {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_fourth_recommend_girl);
                        }
                    } else if (clickCount[0] == 3) {
                        if (AccountController.getAccount().student_sex != 2) {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_fifth_recommend_boy);
                        } else {
                            iv_recommend.setBackgroundResource(R.drawable.icon_masking_fifth_recommend_girl);
                        }
                    } else {
                        iv_recommend.setVisibility(View.GONE);
                        ll_growth_masking.setVisibility(View.GONE);
                        ConfigDao.getInstance().setGrowthMasking(true);

                        Intent intent = new Intent();
                        intent.putExtra("index", 2);
                        // Calling onNewIntent directly reuses its index handling to select tab 2
                        // without starting a new activity.
                        onNewIntent(intent);
                    }
                    clickCount[0]++;
                }
            });
        }
    }

    private void getRedDots() {
        RedDotController.getInstance().getRedDots();
    }

    /**
     * Hands the clean-up to CommonIntentService through an action string, so it runs outside this
     * activity.
     */
    private void clearOldAtt() {
        Intent intent = new Intent(this, CommonIntentService.class);
        intent.setAction("ACTION_CLEAR_OLD_ATT");
        startService(intent);
    }


    @Override
    protected void onStop() {
        Log.e(TAG, "onStop: ---->>");
        // Checks the whole package's foreground state, so moving to another screen of the same app
        // does not set the flag.
        String packName = MainApplication.getContext().getPackageName();
        if (!AppUtils.isAppOnForeground(packName)) {
            isAppBackageGround = true;
        }
        // The dismissed dialog only reappears when checkSpecialActivityInfo runs again, on an
        // ACTION_CHECK_SPA broadcast or in a new onCreate.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

    private void getPigToken() {
        String type;
        // Type "3" is sent for parent or student accounts, and "1" for all other accounts.
        if (AccountController.isParentOrStudent()) {
            type = "3";
        } else {
            type = "1";
        }

        PigController.getInstance().getPigToken(type, new SimpleCallback() {
            @Override
            public void onCallback(Object object) {
                // Null and Exception results are dropped. Anything else is turned into a string
                // with toString and parsed as JSON into a TokenEntity.
                if (object != null) {
                    Log.e(TAG, "onCallback: getToken received");
                    if (!(object instanceof Exception)) {
                        Gson gson = new Gson();
                        TokenEntity entity = gson.fromJson(object.toString(), TokenEntity.class);
                        // Only a result code of 0 updates the token; any other code leaves the
                        // token MainConfig already holds.
                        if (entity.getResult() == 0) {
                            MainConfig.setPigToken(entity.getData().getToken());
                        }
                    }
                }
            }
        });
    }
}
