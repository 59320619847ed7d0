/*
 * Drives a class detail screen that runs either embedded in a fragment or as a whole activity,
 * chosen by the isFragment flag. The host calls initClassDetailView, then setContextView, then
 * onCreate, and later onDestroy; onCreate needs contextView, and onDestroy removes the local
 * broadcast receiver that onCreate registered. getMyClassDetail asks ClassController for the class
 * detail, and its callback stores the profile and lets setMyClassHeadUI fill the module pager, its
 * page dots, eight photo slots, the news list and the title bar. Local broadcasts, the message
 * handler and pull-to-refresh all lead back to getMyClassDetail or to a redraw of the module red
 * dots. Module taps go through startMyActivity, and the more menu leads to member management,
 * editing, family transfer or quitting, which finishes the activity or notifies the host callback.
 */
package com.belsatra.weixiao.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.ClassController;
import com.belsatra.weixiao.controller.custom.MsgChatV1Controller;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.CheckInStatusEntity;
import com.belsatra.weixiao.model.jentity.ClassFragmentAlbumsEntity;
import com.belsatra.weixiao.model.jentity.ClassFragmentEntityV3;
import com.belsatra.weixiao.model.jentity.ClassFragmentProfileEntity;
import com.belsatra.weixiao.model.jentity.ClassPreviewNewListEntity;
import com.belsatra.weixiao.model.jentity.ClassPreviewNewsEntity;
import com.belsatra.weixiao.model.jentity.MessageChatEntity;
import com.belsatra.weixiao.model.jentity.ModuleEntity;
import com.belsatra.weixiao.model.jentity.ParentQuitClassEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.checkin.CheckInActivity;
import com.belsatra.weixiao.view.activity.checkin.CheckInTeachersListActivity;
import com.belsatra.weixiao.view.activity.classes.ClassNewsActivity;
import com.belsatra.weixiao.view.activity.classes.EditClassDetailActivity;
import com.belsatra.weixiao.view.activity.classes.JoinClassListActivity;
import com.belsatra.weixiao.view.activity.classes.ManageClassMembersActivity;
import com.belsatra.weixiao.view.activity.classphoto.ClassPhotosActivity;
import com.belsatra.weixiao.view.activity.news.NoticeDetailsActivity;
import com.belsatra.weixiao.view.activity.other.VIPWebViewActivity;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.adapter.ClassFragmentNewListAdapter;
import com.belsatra.weixiao.view.adapter.ClassMoudleViewPagerAdapter;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.customview.CustomPopupListWindow;
import com.belsatra.weixiao.view.customview.ViewPagerForScrollView;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;
import com.belsatra.weixiao.view.customview.viewpager.ImagePagerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A plain object, not a view or fragment, that holds the host Activity and the views it finds. Its
 * two Handler fields use the no-argument constructor, which binds them to the Looper of the
 * constructing thread, so an instance must be built on a thread with a Looper, normally the main
 * thread, where the view updates in the callbacks also belong.
 */
public class ClassDetailView {

    private static final String TAG = "ClassDetailView";
    /**
     * Message codes for the handler field. They arrive through BaseBroadcastReceiver when a local
     * broadcast whose action equals this class's name carries them in its "what" extra.
     */
    public static final int NEED_RELOAD = 101;
    /**
     * Both codes reload the class detail with the loading overlay shown; ADAPTER then also hides
     * the overlay straight away.
     */
    public static final int ADAPTER = 103;

    /**
     * Sent as the "type" extra to JoinClassListActivity when the family transfer dialog is
     * confirmed.
     */
    public static final int MASTER = 1002;

    public final static String TYPE_JOIN = "TYPE_JOIN";
    public final static int TYPE_JOIN_OK = 0;
    public final static int TYPE_SEND_JOIN_OK = 1;
    /**
     * True when embedded in a fragment: the title bar then lives in the list header, and a quit
     * notifies the callback. False when the screen is a whole activity: the title bar lives in
     * contextView, and a quit finishes the activity with RESULT_OK.
     */
    private boolean isFragment;
    private Activity activity;
    private Dialog loadingDialog;

    private XListView list_view;
    private RelativeLayout rl_loading;

    /**
     * Class id sent with every request and put into every launched intent as "cid".
     */
    private long cid;
    private String className;
    /**
     * Root layout supplied by setContextView. It must be set before onCreate, because initView
     * looks up the loading overlay, the bind mask and the list inside it.
     */
    private View contextView;

    /**
     * Inflated once by initHeaderView and added as the list's header. In fragment mode it also
     * carries the title bar.
     */
    private View headerView;
    private ViewPagerForScrollView vp_school_moudle;
    private TextView tv_class_news_module, tv_class_photo, tv_class_news;
    private ClassMoudleViewPagerAdapter moduleAdapter;
    private ClassFragmentNewListAdapter mNewListAdapter;
    private RelativeLayout rightButton, rl_null_data_tip, rl_photo_null_data_tip;
    private PopupWindow popup;
    private SimpleCallback callback;
    /**
     * One dot per module page, rebuilt by setIndicatorUI and recoloured by pageChangeListener.
     */
    private ArrayList<ImageView> ivIndicators = new ArrayList<ImageView>();
    private LinearLayout ll_moudle_indicator, ll_class_photo_bg, ll_head_bg, ll_bg_module, ll_bind_mask;
    private Button btn_bind_id_vip;
    /**
     * Filled from classPhotoImags in the same order. setClassPhotoUI indexes slots 0 to 7
     * directly, so both must hold exactly eight entries.
     */
    private ArrayList<ImageView> classImageViews = new ArrayList<ImageView>();
    private int[] classPhotoImags = {R.id.niv_school_Photo_first, R.id.niv_school_Photo_second, R.id.niv_school_Photo_third, R.id.niv_school_Photo_fourth,
            R.id.niv_school_Photo_fifth, R.id.niv_school_Photo_six, R.id.niv_school_Photo_seven, R.id.niv_school_Photo_eight};

    /**
     * Profile from the last successful detail load, null until then. startMyActivity, moreOnClick,
     * setTipsViewUI and isVip read it.
     */
    private ClassFragmentProfileEntity profile;
    /**
     * News rows currently shown. A full load replaces it with the first page and load-more appends
     * to it. Pull-to-load is only enabled after setNewListUI has assigned it, so onLoadMore can
     * rely on it being non-null.
     */
    private ArrayList<ClassPreviewNewListEntity> newList;
    /**
     * Name and id of the first module whose type is KEY_ClassNewsActivity, set by setMoudleUI. An
     * empty name hides the "more news" link and clears the section title. The mid is not reset
     * when no such module exists.
     */
    private String newModuleName = "";
    private long newModuleMid = 0;

    /**
     * Selected module page, kept across reloads so that setIndicatorUI highlights the same dot
     * again.
     */
    private int indicatorIndex = 0;

    /**
     * Runs on messages forwarded by BaseBroadcastReceiver. The switch runs before
     * super.dispatchMessage, so any callback or handleMessage logic still runs afterwards.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case NEED_RELOAD:
                    getMyClassDetail(false);
                    break;
                case ADAPTER:
                    getMyClassDetail(false);
                    rl_loading.setVisibility(View.GONE);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Pull-to-refresh reloads with needHideLoading true, so only the list's own refresh header
     * shows progress. A teacher in fragment mode first broadcasts CLASS_CHANGED with
     * loadingVisible false, so listeners refresh without their own overlay.
     */
    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        public void onRefresh() {
            if (AccountController.isTeacher() && isFragment) {
                Intent intent = new Intent("CLASS_CHANGED");
                intent.putExtra("loadingVisible", false);
                MainApplication.getLocalBroadcastManager().sendBroadcast(intent);
            }
            getMyClassDetail(true);
        }

        public void onLoadMore() {
            // The start offset is the number of rows already loaded. For example, with 15 rows
            // shown the next page is requested from 15 and appended after them.
            getNewListData(newList.size());
        }
    };

    /**
     * Opens the tapped news item in NoticeDetailsActivity with the class id and the news module's
     * name and mid, so the detail screen knows which module it belongs to.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (newList != null && newList.size() > 0 && id >= 0) {
                Intent intent = new Intent(activity, NoticeDetailsActivity.class);
                // The item id is used as the index into newList; with a header view attached the
                // position is offset, so the id from the adapter gives the data index. The list
                // header's row has id -1 and opens nothing.
                ClassPreviewNewListEntity entity = newList.get((int) id);
                intent.putExtra("forumsId", entity.tid);
                intent.putExtra("type", 0);
                intent.putExtra("type_class_news", MainConfig.KEY_ClassNewsActivity);
                intent.putExtra("cid", cid);
                intent.putExtra("title", newModuleName);
                intent.putExtra("mid", newModuleMid);

                intent.putExtra("subject", entity.subject);
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Shared by the bind button, the bind mask, the photo link and the news link. The mask's own
     * id has no case, so a tap on it is consumed and does nothing, which keeps taps from reaching
     * the views beneath it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bind_id_vip: {
                    Intent intent = new Intent();
                    intent.putExtra("cid", cid);
                    // Starts the profile update with request code 0 and passes this class id, so
                    // the update targets the class whose profile number is 0.
                    RegisterController.getInstance().gotoUpdateProfile(activity, intent, 0);
                }
                break;
                case R.id.tv_class_photo: {
                    Intent intent = new Intent(activity, ClassPhotosActivity.class);
                    intent.putExtra("cid", cid);
                    intent.putExtra("title", "班级相册");
                    activity.startActivity(intent);
                }
                break;
                case R.id.tv_class_news: {
                    Intent newsIntent = new Intent(activity, ClassNewsActivity.class);
                    newsIntent.putExtra("cid", cid);
                    // The news list screen gets the same module name and mid as the item taps,
                    // taken from the last module load.
                    newsIntent.putExtra("title", newModuleName);
                    newsIntent.putExtra("mid", newModuleMid);
                    activity.startActivity(newsIntent);
                }
                break;
            }
        }
    };

    /**
     * Highlights the dot matching the selected page and dims the others.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Before the first load there are no dots, so page changes are ignored and
            // indicatorIndex stays put.
            if (ivIndicators == null || ivIndicators.size() == 0) {
                return;
            }
            indicatorIndex = position;
            for (int index = 0; index < ivIndicators.size(); index++) {
                if (indicatorIndex == index) {
                    ivIndicators.get(index).setBackgroundResource(R.drawable.icon_school_moudle_indicator_p);
                } else {
                    ivIndicators.get(index).setBackgroundResource(R.drawable.icon_school_moudle_indicator_d);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Set by registerBaseReceivers. baseAction is the private action that BaseBroadcastReceiver
     * turns into handler messages, and baseReceiver is kept so unregisterBaseReceivers can remove
     * it.
     */
    private String baseAction = null;
    private Handler basehHandler = null;
    private BroadcastReceiver baseReceiver = null;

    /**
     * Must run before onCreate. While activity is null, initView and getMyClassDetail do nothing.
     * This overload uses a fixed default title; the other takes the class name shown in the title
     * bar and passed to launched screens.
     */
    public void initClassDetailView(Activity activity, boolean isFragment, long cid) {
        this.activity = activity;
        this.isFragment = isFragment;
        this.cid = cid;
        this.className = "班级";
    }

    public void initClassDetailView(Activity activity, boolean isFragment, long cid, String className) {
        this.activity = activity;
        this.isFragment = isFragment;
        this.cid = cid;
        this.className = className;
    }

    /**
     * Registers the receivers with this class's name as the private action, so a broadcast with
     * that action and a "what" extra of NEED_RELOAD or ADAPTER triggers a reload. It then builds
     * the views. No data is requested here; a load starts through getMyClassDetail, the handler or
     * a broadcast.
     */
    public void onCreate() {
        UsageReportManager.getInstance().putHit(8005);
        registerBaseReceivers(ClassDetailView.class.getName(), handler);
        initView();
    }

    /**
     * False before the first load and after onDestroy or usageReport, because the adapter is null
     * then.
     */
    public boolean hasNew() {
        return moduleAdapter != null && moduleAdapter.hasNew();
    }

    /**
     * Redraws the module red dots, which may have been cleared while another screen was open, and
     * republishes the tab red state. This does nothing before the first load.
     */
    public void onResume() {
        if (moduleAdapter != null) {
            moduleAdapter.notifyDataSetChanged();
            sendTabNewBroadcast();
        }
    }


    /**
     * Nulling the adapter makes later broadcasts and delayed messages skip adapter work, and makes
     * hasNew report false.
     */
    public void onDestroy() {
        unregisterBaseReceivers();
        moduleAdapter = null;
    }

    public void setVisibility(int visibility) {
        if (contextView != null)
            contextView.findViewById(R.id.ll_class_detail).setVisibility(visibility);
    }

    /**
     * Header views are added before setAdapter, which older Android ListView versions require.
     * Pull-to-load starts off and is only enabled once a news result reports hasNext. The title
     * bar is first drawn without right buttons (-1, null); setTitleBtn adds them after data
     * arrives.
     */
    private void initView() {
        if (activity != null) {
            rl_loading = (RelativeLayout) contextView.findViewById(R.id.rl_loading);
            rl_loading.setVisibility(View.VISIBLE);
            ll_bind_mask = (LinearLayout) contextView.findViewById(R.id.ll_bind_mask);
            btn_bind_id_vip = (Button) contextView.findViewById(R.id.btn_bind_id_vip);

            list_view = (XListView) contextView.findViewById(R.id.list_view);
            list_view.setPullLoadEnable(false);
            list_view.setPressed(true);
            list_view.setXListViewListener(ixListViewListener);
            list_view.setHeaderBackgroundResource(R.color.common_growth_bg);

            rightButton = (RelativeLayout) contextView.findViewById(R.id.sub_title_bar_ll_right);

            list_view.setOnItemClickListener(onItemClickListener);

            initHeaderView();

            mNewListAdapter = new ClassFragmentNewListAdapter(activity, true);
            list_view.setAdapter(mNewListAdapter);

            updateSubTitleBar(isFragment ? headerView : contextView, className, -1, null, -1, null);

        }

    }

    /**
     * With needHideLoading false the full-screen loading overlay is shown, and true is used by
     * pull-to-refresh and broadcasts. Red dots are refreshed on every call. The callback always
     * hides the overlay and stops the list's refresh. A ResultEntity shows the server message, a
     * ClassFragmentEntityV3 stores the profile and redraws the screen, and null shows the network
     * error toast.
     */
    public void getMyClassDetail(boolean needHideLoading) {
        if (activity != null) {
            RedDotController.getInstance().getRedDots();
            if (!needHideLoading) {
                rl_loading.setVisibility(View.VISIBLE);
            }
            ClassController.getInstance().getMyClassDetailV3(cid, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    rl_loading.setVisibility(View.GONE);
                    onLoad();
                    if (data != null) {
                        Log.e(TAG, "----->>getMyClassDetail" + data.toString());
                        if (data instanceof ResultEntity) {
                            ResultEntity resultEntity = (ResultEntity) data;
                            ToastUtil.showShortToast(resultEntity.getMessage());
                        } else if (data instanceof ClassFragmentEntityV3) {
                            Log.e(TAG, "onCallback: module is " + data.toString());
                            ClassFragmentEntityV3 entity = (ClassFragmentEntityV3) data;
                            profile = entity.profile;
                            setMyClassHeadUI(entity);
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.network_or_server_error);
                    }
                }
            });
        }
    }


    /**
     * Requests one page of 15 news items starting at start and appends them to newList. hasNext
     * switches pull-to-load on or off for the next page.
     */
    private void getNewListData(int start) {
        ClassController.getInstance().getClassNews(cid + "", start, 15, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                onLoad();
                rl_loading.setVisibility(View.GONE);
                if (data != null) {
                    Log.e(TAG, "getNewListData: " + data.toString());
                    if (data instanceof ClassPreviewNewsEntity) {
                        ClassPreviewNewsEntity news = (ClassPreviewNewsEntity) data;
                        // The page is added to the same list object the adapter already holds,
                        // then handed to the adapter again so it redraws.
                        newList.addAll(news.list);
                        if (news.hasNext) {
                            list_view.setPullLoadEnable(true);
                        } else {
                            list_view.setPullLoadEnable(false);
                        }
                        mNewListAdapter.setData(newList);
                    } else {
                        // Any other non-null result is read as a ResultEntity and its message is
                        // shown.
                        ToastUtil.showLongToast(((ResultEntity) data).getMessage());
                    }
                } else {
                    ToastUtil.showLongToast(R.string.network_or_server_error);
                }
            }
        });
    }

    /**
     * Ends both the refresh and the load-more animations, whichever was running, and stamps the
     * refresh header with the current time as month-day hour:minute.
     */
    private void onLoad() {
        list_view.stopRefresh();
        list_view.stopLoadMore();
        SimpleDateFormat temp = new SimpleDateFormat("MM-dd HH:mm");
        String time = temp.format(new Date());
        list_view.setRefreshTime(time);
    }

    /**
     * The null check on the pager makes this idempotent, so the header is inflated and added to
     * the list once. The content area stays hidden until setMoudleUI first has data. rl_btn_right
     * is taken from the header here and later anchors the more popup in fragment mode.
     */
    private void initHeaderView() {
        if (vp_school_moudle == null) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.header_my_class_detail, null);
            vp_school_moudle = (ViewPagerForScrollView) headerView.findViewById(R.id.vp_school_moudle);
            vp_school_moudle.setOnPageChangeListener(pageChangeListener);
            ll_moudle_indicator = (LinearLayout) headerView.findViewById(R.id.ll_moudle_indicator);
            tv_class_news_module = (TextView) headerView.findViewById(R.id.tv_class_news_module);
            ll_bg_module = (LinearLayout) headerView.findViewById(R.id.ll_bg_module);
            rl_null_data_tip = (RelativeLayout) headerView.findViewById(R.id.rl_null_data_tip);
            rl_photo_null_data_tip = (RelativeLayout) headerView.findViewById(R.id.rl_photo_null_data_tip);
            ll_class_photo_bg = (LinearLayout) headerView.findViewById(R.id.ll_class_photo_bg);
            initClassPhotoView(headerView);
            tv_class_photo = (TextView) headerView.findViewById(R.id.tv_class_photo);
            tv_class_photo.setOnClickListener(clickListener);
            tv_class_news = (TextView) headerView.findViewById(R.id.tv_class_news);
            tv_class_news.setOnClickListener(clickListener);
            rl_btn_right = headerView.findViewById(R.id.sub_title_bar_ll_right);
            ll_head_bg = (LinearLayout) headerView.findViewById(R.id.ll_head_bg);
            ll_head_bg.setVisibility(View.GONE);
            list_view.addHeaderView(headerView);
        }

    }

    /**
     * Collects the eight photo slots in the order of classPhotoImags, so slot n in classImageViews
     * is the nth id in that array.
     */
    private void initClassPhotoView(View view) {
        classImageViews.clear();
        for (int i = 0; i < classPhotoImags.length; i++) {
            ImageView netImageView = (ImageView) view.findViewById(classPhotoImags[i]);
            classImageViews.add(netImageView);
        }
    }

    /**
     * Looks up the activity class for the module type in MainConfig.classHashMap; an unmapped type
     * only shows a "please wait" toast. Some types then get their own extras or a redirected
     * target, after which every launched module gets the same common extras.
     */
    private void startMyActivity(ModuleEntity mEntity) {
        if (mEntity != null) {
            Log.e(TAG, "startMyActivity ---->>mEntity is " + mEntity.toString());
            Class targetClass = MainConfig.classHashMap.get(mEntity.type);
            if (targetClass != null) {
                Intent intent = new Intent(activity, targetClass);
                intent.putExtra("tab", CheckInActivity.TYPE_CHECK_IN_CLASS);
                // For type 41, a profile.camera that is not open sends the user to WebViewActivity
                // with the camera URL. When it is open, isVip must allow it, and otherwise the
                // method returns without launching.
                if (mEntity.type == 41) {
                    Log.e(TAG, "---->>mEntity is " + mEntity.toString());
                    if (!profile.camera.open) {//未开通
                        intent.setClass(activity, WebViewActivity.class);
                        intent.putExtra("url", profile.camera.url);
                        intent.putExtra("hideRightButton", true);
                    } else {
                        if (!isVip()) {
                            return;
                        }
                    }
                } else if (mEntity.type == MainConfig.KEY_CLASS_LEAVE) {
                    Log.e(TAG, "---->>type is " + mEntity.type);
                    UsageReportManager.getInstance().putHit(24002);
                    // The leave URL is the module URL plus a query of the API parameters, uid,
                    // sid, this cid and the user type as grade. For a module URL ending in /leave
                    // and cid 12, that gives ".../leave?<api>&uid=…&sid=…&cid=12&grade=<user
                    // type>".
                    int userType = ConfigDao.getInstance().getUserType();
                    String url = mEntity.url
                            + "?" + MainConfig.getAPI() + "&uid=" + ConfigDao.getInstance().getUID() + "&sid=" + MainConfig.sid
                            + "&cid=" + cid + "&grade=" + userType;
                    intent.putExtra("url", url);
                    intent.putExtra("type", WebViewActivity.TYPE_LEAVE);
                    Log.e(TAG, "------>>class leave url is ---->> " + url);

                } else if (mEntity.type == MainConfig.KEY_CLAZZ_CHOOSE_SUBJECTS) {
                    Log.e(TAG, "---->>type is " + mEntity.type);
                    UsageReportManager.getInstance().putHit(24002);
                    int userType = ConfigDao.getInstance().getUserType();

                    String url;
                    if (MainConfig.isTestService) {
                        url = "http://test.campus-app.example/open/index.php/WebView/Curricula/curricula?"
                                + MainConfig.getAPI() + "&uid=" + ConfigDao.getInstance().getUID() + "&sid=" + MainConfig.sid
                                + "&cid=" + cid + "&grade=" + userType;
                    } else {
                        url = "http://campus-app.example/open/index.php/WebView/Curricula/curricula?"
                                + MainConfig.getAPI() + "&uid=" + ConfigDao.getInstance().getUID() + "&sid=" + MainConfig.sid
                                + "&cid=" + cid + "&grade=" + userType;
                    }
                    intent.putExtra("url", url);
                    intent.putExtra("type", WebViewActivity.TYPE_LEAVE);
                    Log.e(TAG, "------>>class leave url is ---->> " + url);


                } else if (mEntity.type == MainConfig.KEY_CLAZZ_EXAMINE_STUDENT_NORMAL) {
                    Log.e(TAG, "----->>in startMyActivity----->>normal");
                    Log.e(TAG, "----->>in startMyActivity----->> normal type is " + mEntity.type);
                } else if (mEntity.type == MainConfig.KEY_CLAZZ_EXAMINE_STUDENT) {
                    Log.e(TAG, "----->>in startMyActivity----->>test");
                    Log.e(TAG, "----->>in startMyActivity----->> test type is " + mEntity.type);
                } else if (mEntity.type == MainConfig.KEY_CHECK_IN_CLASS) {
                    // Teachers whose profile has a non-zero check-in school go to the teacher list
                    // instead, and the static CheckInActivity.TYPE_CHECK_IN is set for that
                    // screen. Every check-in launch receives the school, card and authority flags
                    // copied into a CheckInStatusEntity.
                    if (AccountController.isTeacher() && profile.checkin.school != 0) {
                        intent.setClass(activity, CheckInTeachersListActivity.class);
                        CheckInActivity.TYPE_CHECK_IN = CheckInActivity.TYPE_CHECK_IN_CLASS;
                    }
                    CheckInStatusEntity status = new CheckInStatusEntity();
                    status.school = profile.checkin.school;
                    status.card = profile.checkin.card;
                    status.authority = profile.checkin.authority;
                    intent.putExtra("type", 1);
                    intent.putExtra("status", status);
                    intent.putExtra("url", mEntity.url);
                }
                // The common extras are added after the type branches so every launched module
                // gets the title, class, master flag, class name and module id.
                intent.putExtra("title", mEntity.name);
                intent.putExtra("cid", cid);
                intent.putExtra("isMaster", profile.isMaster());
                intent.putExtra("className", className);
                intent.putExtra("mid", mEntity.id);
                intent.putExtra("isShareToSchool", true);
                // Opening any module except the class circle clears its red dot for this class.
                if (mEntity.type != MainConfig.KEY_ClassCircleActivity) {
                    RedDotController.getInstance().clearClassModuleNew(mEntity.id, cid, 0L);
                }
                // The module type doubles as the request code, so the host's onActivityResult can
                // tell which module returned.
                activity.startActivityForResult(intent, mEntity.type);
            } else {
                ToastUtil.showShortToast(activity.getString(R.string.please_wait), false);
            }
        }
    }

    /**
     * The popup is built on first use and then cached, so its items are fixed by the role and
     * master flag at that moment. Parents and students get members, family transfer and quit; a
     * master teacher gets members, edit and quit; any other teacher gets members and quit.
     */
    private void moreOnClick() {
        if (popup == null) {
            String[] items;
            int[] res;
            if (AccountController.isParentOrStudent()) {
                items = new String[]{"班级成员", "家庭转班", "退出班级"};
                res = new int[]{R.drawable.icon_class_member, R.drawable.icon_class_family_crose, R.drawable.icon_quit_class};
            } else {
                if (profile.isMaster()) {
                    items = new String[]{"班级成员", "编辑资料", "退出班级"};
                    res = new int[]{R.drawable.icon_class_member, R.drawable.icon_edit_info, R.drawable.icon_quit_class};
                } else {
                    items = new String[]{"班级成员", "退出班级"};
                    res = new int[]{R.drawable.icon_class_member, R.drawable.icon_quit_class};
                }
            }
            popup = CustomPopupListWindow.getCustomPopupWindow(activity, items, res, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Positions follow the item arrays above. For a non-master teacher position 1
                    // is "quit", which is why the inner else branch shows the quit dialog;
                    // position 2 exists only in the three-item menus.
                    switch (position) {
                        case 0://班级成员
                            Intent intent = new Intent(activity, ManageClassMembersActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("title", "成员");
                            if (profile != null) {
                                intent.putExtra("isMaster", profile.isMaster());
                            }
                            activity.startActivity(intent);
                            break;
                        case 1://编辑资料/家庭转班
                            if (AccountController.isParentOrStudent()) {
                                // 家庭转班
                                showQuitClassDialog(1);
                            } else {
                                if (profile.isMaster()) {//编辑资料
                                    intent = new Intent(activity, EditClassDetailActivity.class);
                                    intent.putExtra("cid", cid);
                                    intent.putExtra("className", className);
                                    // Edit is started for a result with EDIT_PROFILE, so the host
                                    // can react to the changed class details.
                                    activity.startActivityForResult(intent, EDIT_PROFILE);
                                } else {// 退出班级
                                    showQuitClassDialog(0);
                                }

                            }

                            break;
                        case 2://退出班级
                            showQuitClassDialog(0);
                            break;
                    }
                    // Every choice closes the menu, including ones that only open a dialog.
                    popup.dismiss();
                }
            });
        }
        // In fragment mode the popup hangs under the header's right button, falling back to
        // iv_right_btn_first in contextView. In activity mode it hangs under the second-right
        // slot, which is where updateSubTitleBar puts the "more" icon in that mode.
        if (isFragment) {
            if (rl_btn_right == null) {
                rl_btn_right = contextView.findViewById(R.id.iv_right_btn_first);
            }
            popup.showAsDropDown(rl_btn_right);
        } else {
            popup.showAsDropDown(contextView.findViewById(R.id.sub_title_bar_ll_second_right));
        }
    }

    /**
     * Opens the join-class list only when AccountController grants the power; otherwise the reason
     * it gives is shown.
     */
    private void teacherJoinClass() {
        if (AccountController.hasPower()) {
            Intent intent = new Intent(activity, JoinClassListActivity.class);
            activity.startActivity(intent);
        } else {
            ToastUtil.showShortToast(AccountController.getPowerMessage());
        }
    }

    /**
     * Request code for the class edit screen opened from the more menu.
     */
    public static final int EDIT_PROFILE = 1000;
    public static final int MANAGE_MEMBERS = 1001;
    public static final int APPLY_JOIN_CLASS = 1003;
    /**
     * Anchor for the more popup, taken from the header in initHeaderView.
     */
    View rl_btn_right;


    /**
     * A type of 0 asks to quit, and any other value asks for a family transfer. The text also
     * depends on whether the user is a bureau account or a parent. Only the confirm button acts:
     * quit calls quitClass, while transfer opens JoinClassListActivity with this cid and MASTER.
     */
    private void showQuitClassDialog(int type) {
        String text;
        if (type == 0) {
            if (RegisterController.getInstance().isBureau()) {
                text = "确定要退出部门么?";
            } else {
                if (AccountController.isParent()) {
                    text = "您退出班级后,将与当前子女解绑\n是否确定退出班级? ";
                } else {
                    text = "确定要退出班级么？";
                }
            }
        } else {
            if (AccountController.isParent()) {
                text = "确定家庭转班后,绑定当前子女的成员将一同转班\n是否确定家庭转班? ";
            } else {
                text = "是否确定家庭转班";
            }
        }

        CustomDialog.createCustomDialogCommon(activity, text, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // FIRST_BUTTON_CLICK is the code the custom dialog passes for the confirm button;
                // any other value only closes the dialog.
                if (which == CustomDialog.FIRST_BUTTON_CLICK) {
                    if (type == 0) {
                        quitClass();
                    } else {
                        Intent intent = new Intent(activity, JoinClassListActivity.class);
                        intent.putExtra("cid", cid);
                        intent.putExtra("type", MASTER);
                        activity.startActivity(intent);
                    }
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Single-button dialog that cannot be dismissed by back or an outside tap, used to show server
     * alerts that are flagged as errors.
     */
    private void showDialog(String text) {
        Dialog dialog = CustomDialog.createCustomDialogCommon(activity, text, "确定", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == CustomDialog.FIRST_BUTTON_CLICK) {
                    dialogInterface.dismiss();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The loading dialog is created once and reused. Parents and students quit through their
     * student number id, and everyone else by class id. On success, usageReport runs first;
     * finishing an activity does not stop this callback, so the class chats are still deleted and
     * the profile refreshed afterwards.
     */
    private void quitClass() {
        if (loadingDialog == null) {
            loadingDialog = CustomDialog.createCustomLoadingDialog(activity);
        }
        loadingDialog.show();
        if (AccountController.isParentOrStudent()) {
            ClassController.getInstance().parentQuitClass(ConfigDao.getInstance().getStudentNumberId(), cid, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    loadingDialog.dismiss();
                    if (data != null) {
                        ParentQuitClassEntity entity = (ParentQuitClassEntity) data;
                        if (entity.isResult()) {
                            usageReport();
                            MsgChatV1Controller.getInstance().deleteAllClassChats(cid);
                            RegisterController.getInstance().getProfile(null);
                        }
                        // A parent result's message carries its own error flag: non-error alerts
                        // are toasted, and error alerts get the blocking dialog.
                        if (!entity.getMessage().isError()) {
                            ToastUtil.showShortToast(entity.getMessage().getAlert());
                        } else {
                            showDialog(entity.getMessage().getAlert());
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.network_or_server_error);
                    }
                }
            });
        } else {
            ClassController.getInstance().quitClass(cid, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    loadingDialog.dismiss();
                    if (data != null) {
                        ResultEntity entity = (ResultEntity) data;
                        if (entity.isResult()) {
                            usageReport();
                            MsgChatV1Controller.getInstance().deleteAllClassChats(cid);
                            RegisterController.getInstance().getProfile(null);
                        }
                        String msg;
                        // An unsuccessful result shows the server's message instead of the "quit"
                        // toast.
                        if (!entity.isResult()) {
                            msg = entity.getMessage();
                        } else if (RegisterController.getInstance().isBureau()) {
                            msg = "您已退出部门";
                        } else {
                            msg = "您已退出班级";
                        }
                        ToastUtil.showShortToast(msg);
                    } else {
                        ToastUtil.showShortToast(R.string.network_or_server_error);
                    }
                }
            });
        }
    }

    /**
     * Reports the quit, tells listeners through CLASS_CHANGED, and then either finishes the
     * activity with RESULT_OK or calls the host callback with null in fragment mode. The adapter
     * is dropped so the next detail load builds a fresh one and attaches it to the pager.
     */
    public void usageReport() {
        UsageReportManager.getInstance().putHit(8013);
        sendClassChangedBroadcast();
        if (!isFragment) {
            activity.setResult(activity.RESULT_OK);
            activity.finish();
        } else {
            if (callback != null)
                callback.onCallback(null);
        }
        moduleAdapter = null;
    }

    /**
     * Activity.isDestroyed exists only from API 17, hence the version check. Modules are set
     * before news because setMoudleUI finds the news module name that setNewListUI shows. The tab
     * broadcast comes last so it reads hasNew from the new module data.
     */
    private void setMyClassHeadUI(ClassFragmentEntityV3 entity) {
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            return;
        }
        checkQuitClass(entity.profile);
        setTipsViewUI();
        setMoudleUI(entity.modules);
        setClassPhotoUI(entity.albums);
        setNewListUI(entity.news);
        setTitleBtn();
        sendTabNewBroadcast();
    }

    /**
     * The first right button opens the more menu, and the second starts joining another class.
     */
    private void setTitleBtn() {
        updateSubTitleBar(isFragment ? headerView : contextView, className, R.drawable.icon_more, new View.OnClickListener() {
            public void onClick(View v) {
                moreOnClick();
            }
        }, R.drawable.icon_add_right, new View.OnClickListener() {
            public void onClick(View v) {
                teacherJoinClass();
            }
        });

    }

    /**
     * All eight slots are reset to the placeholder and lose their click listener first, so a
     * shorter album list leaves no stale pictures. For example, with three albums slots 0–2 load
     * thumbnails and slots 3–7 stay empty. A tap opens the full picture, not the thumbnail, in
     * ImagePagerActivity.
     */
    private void setClassPhotoUI(ArrayList<ClassFragmentAlbumsEntity> albums) {
        for (int index = 0; index < 8; index++) {
            ImageView imageView = classImageViews.get(index);
            imageView.setImageResource(R.drawable.icon_none_photo);
            imageView.setOnClickListener(null);
        }
        if (albums != null) {
            int sum = 0;
            for (final ClassFragmentAlbumsEntity entity : albums) {
                if (sum == 8) {
                    break;
                }
                ImageView imageView = classImageViews.get(sum);
                Glide.with(activity).load(entity.thumb).error(R.drawable.icon_none_photo).centerCrop().into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImagePagerActivity.class);
                        String[] photos = {entity.pic};
                        intent.putExtra("image_urls", photos);
                        activity.startActivity(intent);
                    }
                });
                sum++;
            }
        }
    }

    /**
     * Replaces newList with the first page from the detail response. A later load-more appends to
     * this new list.
     */
    private void setNewListUI(ClassPreviewNewsEntity news) {
        if (!StringUtil.isEmpty(newModuleName)) {
            tv_class_news_module.setText(newModuleName);
            tv_class_news.setVisibility(View.VISIBLE);
        } else {
            tv_class_news_module.setText("");
            tv_class_news.setVisibility(View.GONE);
        }
        if (news.hasNext) {
            list_view.setPullLoadEnable(true);
        } else {
            list_view.setPullLoadEnable(false);
        }
        newList = news.list;
        mNewListAdapter.setData(newList);
    }

    /**
     * A missing profile or a profile marked as quit shows a dialog that cannot be dismissed by
     * back or an outside tap. Its button broadcasts CLASS_CHANGED and, in activity mode, finishes
     * with RESULT_OK. The rest of the screen is still filled in behind the dialog.
     */
    private void checkQuitClass(ClassFragmentProfileEntity profile) {
        if (profile == null || profile.quit) {
            String msg;
            if (RegisterController.getInstance().isBureau()) {
                msg = "您已退出这个部门";
            } else {
                msg = "您已退出这个班级";
            }
            Dialog dialog = CustomDialog.createCustomDialogCommon(activity, msg, "确定", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    sendClassChangedBroadcast();
                    dialogInterface.dismiss();
                    if (!isFragment) {
                        activity.setResult(activity.RESULT_OK);
                        activity.finish();
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Shows the module area or the empty tip, finds the news module, feeds the pager and rebuilds
     * the page dots.
     */
    private void setMoudleUI(final ArrayList<ModuleEntity> modules) {
        Log.e(TAG, "------->>>>modules is " + modules);
        if (modules != null && modules.size() != 0) {
            rl_null_data_tip.setVisibility(View.GONE);
            ll_bg_module.setVisibility(View.VISIBLE);
        } else {
            rl_null_data_tip.setVisibility(View.VISIBLE);
            ll_bg_module.setVisibility(View.GONE);

        }

        // Only the first module of the news type counts, and the name is cleared first so a
        // removed news module hides the "more news" link.
        newModuleName = "";
        if (modules != null) {
            for (ModuleEntity entity : modules) {
                if (entity.type == MainConfig.KEY_ClassNewsActivity) {
                    newModuleName = entity.name;
                    newModuleMid = entity.id;
                    break;
                }
            }
        }

        // The adapter is created once per lifetime of the adapter field, with taps routed to
        // startMyActivity; later loads only swap its data. After onDestroy or usageReport nulls
        // it, a new adapter is built and set on the pager.
        if (moduleAdapter == null) {
            moduleAdapter = new ClassMoudleViewPagerAdapter(activity, cid);
            moduleAdapter.setSimpleCallback(new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    ModuleEntity mEntity = (ModuleEntity) data;
                    startMyActivity(mEntity);
                }
            });
            moduleAdapter.setData(modules);
            vp_school_moudle.setAdapter(moduleAdapter);
        } else {
            moduleAdapter.setData(modules);
            rl_loading.setVisibility(View.GONE);
        }
        setIndicatorUI(modules);
        // Reveals the header content that initHeaderView hid, once the first module data has
        // arrived.
        if (ll_head_bg.getVisibility() == View.GONE) {
            ll_head_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no modules the old dots stay in place.
     */
    private void setIndicatorUI(List<ModuleEntity> mModuleEntities) {
        if (mModuleEntities == null || mModuleEntities.size() == 0) {
            return;
        }
        int size = mModuleEntities.size();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        // Both the list and the layout are cleared so repeated loads do not pile up dots. For
        // example, 7 modules give (7 + 4) / 5 = 2 dots, 5 give 1 and 11 give 3. The 10-pixel side
        // margins are raw pixels.
        ivIndicators.clear();
        ll_moudle_indicator.removeAllViews();
        // one indicator per page of five modules
        for (int i = 0; i < (size + 4) / 5; i++) {
            ImageView iv_point = new ImageView(activity);
            iv_point.setLayoutParams(layoutParams);
            if (i == indicatorIndex) {
                iv_point.setBackgroundResource(R.drawable.icon_school_moudle_indicator_p);
            } else {
                iv_point.setBackgroundResource(R.drawable.icon_school_moudle_indicator_d);
            }
            ivIndicators.add(iv_point);
            ll_moudle_indicator.addView(iv_point);
        }
    }

    /**
     * Only parents and students have the class tab red dot. The flag is stored in UserConfigDao
     * before the broadcast, so receivers of ACTION_TAB_NEW read the new value.
     */
    private void sendTabNewBroadcast() {
        if (AccountController.isParentOrStudent()) {
            Intent intent = new Intent("ACTION_TAB_NEW");
            UserConfigDao.getInstance().setClassRed(hasNew());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Plain CLASS_CHANGED without the loadingVisible extra that onRefresh adds.
     */
    private void sendClassChangedBroadcast() {
        Intent intent = new Intent("CLASS_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void setContextView(View contextView) {
        this.contextView = contextView;
    }

    /**
     * A right resource id of -1 hides that button. In fragment mode the header's title gets "--"
     * for an empty title, the weather and time text is filled in, and parents or students return
     * before the second (add) button is touched, leaving it as the layout has it.
     */
    protected void updateSubTitleBar(View view, String title, int rightIconResourceId, View.OnClickListener rightClickListener,
                                     int rightSecondResourceId, View.OnClickListener rightClickListenerSecond) {
        TextView tv = null;
        RelativeLayout leftLL = null, sub_title_bar_ll_first_right = null, sub_title_bar_ll_second_right = null;
        ImageView sub_title_bar_img_first_right = null, sub_title_bar_img_second_right = null;
        if (isFragment) {
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            ImageView iv_right_btn_first = (ImageView) view.findViewById(R.id.iv_right_btn_first);
            ImageView iv_right_btn_second = (ImageView) view.findViewById(R.id.iv_right_btn_second);
            TextView tv_tem = (TextView) view.findViewById(R.id.tv_tem);
            tv_tem.setText(ConfigDao.getInstance().getCityWeatherAndTime());
            if (rightClickListener != null) {
                iv_right_btn_first.setOnClickListener(rightClickListener);
            }
            if (!StringUtil.isEmpty(title)) {
                tv_title.setText(title);
            } else {
                tv_title.setText("--");
            }
            if (rightIconResourceId == -1) {
                iv_right_btn_first.setVisibility(View.GONE);
            } else {
                iv_right_btn_first.setVisibility(View.VISIBLE);
                iv_right_btn_first.setBackgroundResource(rightIconResourceId);
            }
            if (AccountController.isParentOrStudent()) {
                return;
            }
            if (rightClickListenerSecond != null) {
                iv_right_btn_second.setOnClickListener(rightClickListenerSecond);
            }
            if (rightSecondResourceId == -1) {
                iv_right_btn_second.setVisibility(View.GONE);
            } else {
                iv_right_btn_second.setVisibility(View.VISIBLE);
                iv_right_btn_second.setBackgroundResource(rightSecondResourceId);
            }
        } else {
            // In activity mode the icon slots are swapped: rightIconResourceId and
            // rightClickListener go to the second-right slot, and the second pair goes to the
            // first-right slot. Titles longer than 12 characters are drawn at 16.7sp.
            view.findViewById(R.id.ll_title_v3).setVisibility(View.GONE);
            view.findViewById(R.id.sub_title_bar_ll_more_btn_right).setVisibility(View.VISIBLE);
            tv = (TextView) view.findViewById(R.id.sub_title_bar_tv_title);
            if (tv != null) {
                if (title != null && title.length() > 12) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.7f);
                }
                tv.setText(title);
            }
            leftLL = (RelativeLayout) view.findViewById(R.id.sub_title_bar_ll_left);
            sub_title_bar_ll_first_right = (RelativeLayout) view.findViewById(R.id.sub_title_bar_ll_first_right);
            sub_title_bar_img_first_right = (ImageView) view.findViewById(R.id.sub_title_bar_img_first_right);
            sub_title_bar_ll_second_right = (RelativeLayout) view.findViewById(R.id.sub_title_bar_ll_second_right);
            sub_title_bar_img_second_right = (ImageView) view.findViewById(R.id.sub_title_bar_img_second_right);
            if (sub_title_bar_img_second_right != null) {
                if (rightIconResourceId != -1) {
                    sub_title_bar_img_second_right.setBackgroundResource(rightIconResourceId);
                    sub_title_bar_img_second_right.setVisibility(View.VISIBLE);
                    if (sub_title_bar_ll_second_right != null)
                        sub_title_bar_ll_second_right.setVisibility(View.VISIBLE);
                } else {
                    if (sub_title_bar_ll_second_right != null)
                        sub_title_bar_ll_second_right.setVisibility(View.INVISIBLE);
                }
            }
            if (sub_title_bar_img_first_right != null) {
                if (rightSecondResourceId != -1) {
                    sub_title_bar_img_first_right.setBackgroundResource(rightSecondResourceId);
                    sub_title_bar_img_first_right.setVisibility(View.VISIBLE);
                    if (sub_title_bar_ll_first_right != null)
                        sub_title_bar_ll_first_right.setVisibility(View.VISIBLE);
                } else {
                    if (sub_title_bar_ll_first_right != null)
                        sub_title_bar_ll_first_right.setVisibility(View.INVISIBLE);
                }
            }
            if (leftLL != null) {
                leftLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFragment)
                            activity.finish();
                    }
                });
            }
            // The first-right slot is hidden after the icon set-up regardless of its icon, so in
            // activity mode only the more slot shows.
            sub_title_bar_ll_first_right.setVisibility(View.INVISIBLE);
            if (sub_title_bar_ll_second_right != null) {
                sub_title_bar_ll_second_right.setOnClickListener(rightClickListener);
            }
            if (sub_title_bar_ll_first_right != null) {
                sub_title_bar_ll_first_right.setOnClickListener(rightClickListenerSecond);
            }
        }
    }

    /**
     * Shows or hides the right-hand container of a title bar found in the given view, if it has
     * one.
     */
    public void setRightTitleBarBtnVisable(View view, int rightVisible) {
        RelativeLayout rightIcon = (RelativeLayout) view.findViewById(R.id.sub_title_bar_ll_right);
        if (rightIcon != null) {
            rightIcon.setVisibility(rightVisible);
        }
    }

    /**
     * Called with null after a successful quit in fragment mode, so the host can leave the class
     * screen.
     */
    public void setCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this app process
     * arrive. Nothing is registered when action or handler is null; unregisterBaseReceivers then
     * has nothing to remove.
     */
    void registerBaseReceivers(String action, Handler handler) {
        if (action != null && handler != null) {
            baseAction = action;
            basehHandler = handler;
            IntentFilter orderFilter = new IntentFilter();
            orderFilter.addAction(action);
            orderFilter.addAction("ACTION_CHAT_CHANGED");
            orderFilter.addAction("ACTION_SPACE_STATUS_CHANGE");
            orderFilter.addAction("ACTION_UPDATE_CLASS");
            orderFilter.addAction("ACTION_HOMEWORK_CHANGED");
            orderFilter.addAction("ACTION_CHECK_IN_STATUS_CHANGED");
            orderFilter.addAction("ACTION_PHOTOS_CHANGED");
            baseReceiver = new BaseBroadcastReceiver();
            LocalBroadcastManager.getInstance(activity).registerReceiver(baseReceiver, orderFilter);
        }
    }

    /**
     * Routes each listened action to a handler message, a red dot redraw or a silent reload.
     */
    private class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast's "what", "state" and "json" extras become the message's what, arg1
            // and obj. A missing "what" becomes -1, which the handler ignores.
            if (baseAction.equals(action)) {
                String json = intent.getStringExtra("json");
                int what = intent.getIntExtra("what", -1);
                int state = intent.getIntExtra("state", -1);

                Message msg = new Message();
                msg.what = what;
                msg.arg1 = state;
                msg.obj = json;
                if (basehHandler != null)
                    basehHandler.sendMessage(msg);
            } else if ("ACTION_CHAT_CHANGED".equals(action)) {
                // A chat broadcast without a "chat" extra always redraws the module dots. With
                // one, the dots are only redrawn when the message belongs to this class id.
                if (!intent.hasExtra("chat")) {
                    if (moduleAdapter != null) {
                        moduleAdapter.notifyDataSetChanged();
                        sendTabNewBroadcast();
                    }
                } else {
                    MessageChatEntity groupMessageEntity = (MessageChatEntity) intent.getSerializableExtra("chat");
                    if (moduleAdapter != null && groupMessageEntity != null && groupMessageEntity.cid == cid) {
                        moduleAdapter.notifyDataSetChanged();
                        sendTabNewBroadcast();
                    }
                }
            } else if ("ACTION_SPACE_STATUS_CHANGE".equals(action)) {
                // These reloads pass true, so no loading overlay covers the screen.
                getMyClassDetail(true);
            } else if ("ACTION_UPDATE_CLASS".equals(action)) {
                if (moduleAdapter != null) {
                    // The module redraw is delayed 500 ms through notifyModuleData; the message
                    // code 1 is not inspected there.
                    notifyModuleData.sendEmptyMessageDelayed(1, 500);
                }

            } else if ("ACTION_HOMEWORK_CHANGED".equals(action) || "ACTION_PHOTOS_CHANGED".equals(action)) {
                getMyClassDetail(true);
            } else if ("ACTION_CHECK_IN_STATUS_CHANGED".equals(action)) {
                getMyClassDetail(true);
            }
        }

    }

    /**
     * Uses activity to reach LocalBroadcastManager, so it must run while activity is still set.
     */
    void unregisterBaseReceivers() {
        if (baseReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(baseReceiver);
        }
    }

    /**
     * Teachers never see the bind mask.
     */
    private void setTipsViewUI() {
        if (AccountController.isTeacher()) {
            ll_bind_mask.setVisibility(View.GONE);
        } else {
            // Non-teachers whose profile number is 0 see the bind mask, whose button leads to
            // updating the profile for this class; a missing profile, shown as a quit, does not.
            if (profile != null && profile.number == 0) {
                showBindTip();
            } else {
                ll_bind_mask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Also sets the shared click listener on the mask, so taps on it are consumed and only the
     * button acts.
     */
    private void showBindTip() {
        ll_bind_mask.setVisibility(View.VISIBLE);
        ll_bind_mask.setOnClickListener(clickListener);
        btn_bind_id_vip.setOnClickListener(clickListener);
    }


    /**
     * Teachers always pass. For others, a VIP status of 0 (not opened) or 3 or 4 (expired) shows a
     * dialog and returns false, so startMyActivity does not launch; any other status passes. A
     * missing profile or VIP record shows a toast and also returns false.
     */
    private boolean isVip() {
        if (AccountController.isTeacher()) {
            return true;
        }
        if (profile != null && profile.vip != null) {
            String title = null;
            String ok = null;
            if (profile.vip.status == 0) {

                title = "您未开通VIP会员，暂时无法观看视频监控";
                ok = "开通";

            } else if (profile.vip.status == 3 || profile.vip.status == 4) {
                title = "您的VIP会员已到期，暂时无法观看视频监控";
                ok = "续费";
            }

            if (!StringUtil.isEmpty(title)) {
                CustomDialog.createCustomDialogCommon(activity, title, ok, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // When which is 12345, a pay page opens on the test or production host,
                        // with the cid stored in ConfigDao rather than this class's cid, and the
                        // student number id. Any button closes the dialog.
                        if (which == 12345) {
                            Intent intent = new Intent(activity, VIPWebViewActivity.class);
                            String url;
                            if (MainConfig.isTestService) {
                                url = "https://test.campus-app.example/open/index.php/WebView/Pay/k12Pay?";
                            } else {
                                url = "https://www.campus-app.example/open/index.php/WebView/Pay/k12Pay?";
                            }
                            url += (MainConfig.getAPI() + "&cid=" + ConfigDao.getInstance().get_Cid() + "&student_number_id=" + ConfigDao.getInstance().getStudentNumberId());
                            intent.putExtra("url", url);
                            intent.putExtra("hideRightButton", true);
                            activity.startActivity(intent);
                        }
                        dialogInterface.dismiss();
                    }
                }).show();
                return false;
            }
            return true;

        } else {
            ToastUtil.showLongToast("找不到VIP状态");
            return false;
        }
    }

    /**
     * Target of the delayed ACTION_UPDATE_CLASS refresh. The tab broadcast is sent even when the
     * adapter has been dropped, in which case hasNew reports false.
     */
    private Handler notifyModuleData = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (moduleAdapter != null) {
                moduleAdapter.notifyDataSetChanged();
            }
            sendTabNewBroadcast();
        }

    };
}
