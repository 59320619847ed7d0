/*
 * Shows the modules a user can open in two grids, "办公应用" and "校内应用", inside the header of a
 * pull-to-refresh list, and launches the activity mapped to a tapped module. Nothing is built in
 * onCreateView. The first time the fragment becomes visible, message 0 on the handler builds the
 * views. It then starts a worker thread that records a usage hit, registers local broadcast
 * receivers and posts message 1, which loads the modules. ModuleController returns a list of
 * groups, of which only indexes 1 and 2 are drawn. Pull-to-refresh and two broadcast actions
 * reload in async mode, which reports failure by toast instead of a tips view.
 */
package com.belsatra.weixiao.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.ModuleController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.ExploreModuleEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.attence.ExamineResultListActivity;
import com.belsatra.weixiao.view.activity.checkin.CheckInActivity;
import com.belsatra.weixiao.view.adapter.ExploreAdapterFragmentV3;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One instance is shared through the static sFragment, so newInstance hands back the same
 * fragment, with its views and receivers, until clear() is called.
 */
public class ExploreFragmentV3 extends BaseFragment {

    private static final String TAG = "ExploreFragmentV3";
    public static final String EXPLORE_TAB_NEW = "EXPLORE_TAB_NEW";        // 校园资源 Tab上的 new

    private LinearLayout ll_apply;
    private LinearLayout ll_school;
    private TextView tv_office_apply;
    private TextView tv_school_application;
    private NewBroadcastReceiver newReceiver;
    private IntentFilter orderFilter;
    private LinearLayout ll_header_top_bg;
    /**
     * Gates the one-time view building in setUserVisibleHint; onCreate sets it back to true so a
     * recreated fragment builds its views again.
     */
    private boolean isFirstLoad = true;

    private RelativeLayout rl_null_data_tip;
    private RelativeLayout rl_loading;
    private XListView xListView;
    private LinearLayout ll_footer;
    private ExploreAdapterFragmentV3 adapter;
    /**
     * Shared instance returned by newInstance; clear() nulls it so the next newInstance creates a
     * new fragment.
     */
    private static ExploreFragmentV3 sFragment;
    /**
     * Last non-null module data from getData: group 1 is office apps and group 2 is school apps,
     * and group 0 is never read here.
     */
    ArrayList<ArrayList<ExploreModuleEntity>> list;
    /**
     * Root view inflated in onCreateView; initUI and the tips views look up children in it, so it
     * must exist before handler message 0 runs.
     */
    private View contextView;

    public static ExploreFragmentV3 newInstance() {
        if (sFragment == null) {
            sFragment = new ExploreFragmentV3();
        }
        return sFragment;
    }

    public static void clear() {
        sFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this reset a fragment object created again by the system would skip initUI and
        // never load data.
        isFirstLoad = true;
    }

    /**
     * Runs on a new thread and posts message 1 only after registerNewReceivers returns, so
     * initData runs on the handler's thread once the receivers are in place.
     */
    private void loadOthers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 埋点
                UsageReportManager.getInstance().putHit(11001);
                registerNewReceivers();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown; unregisterNewReceivers skips this when the
        // fragment was never shown and so never registered.
        unregisterNewReceivers();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the container adds the returned view itself.
        contextView = inflater.inflate(R.layout.fragment_explore_v3, container, false);
        setContextView(contextView);
        return contextView;
    }

    /**
     * Called only from handler message 0, and it must run before initData, because initData and
     * getData use rl_loading and xListView set here. The loading overlay stays up until the first
     * data callback or the bureau check hides it.
     */
    private void initUI(){
        rl_loading = (RelativeLayout) contextView.findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);
        xListView = (XListView) contextView.findViewById(R.id.list_view);
        // Also fills the header fields that setUI writes to (ll_apply, ll_school, the titles and
        // the empty-data tip).
        initHeaderView();
        adapter = new ExploreAdapterFragmentV3(getActivity());
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(ixListViewListener);
        xListView.setPullRefreshEnable(true);
        // Load-more stays off; onLoadMore in the listener is empty.
        xListView.setPullLoadEnable(false);
        xListView.setHeaderBackgroundResource(R.color.common_growth_bg);
        upDateFragmentTitleV3("管理");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts once, on the first call that reports the fragment visible; every later call,
        // visible or not, does nothing.
        if (isVisibleToUser && isFirstLoad){
            super.setUserVisibleHint(isVisibleToUser);
            isFirstLoad = false;
            // Building the views is posted to the handler rather than done inline, so it happens
            // after this call returns.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void initUI(View view) {

    }

    @Override
    protected void initData() {

        // A bureau account without power gets a tip instead of module data: checked 0 means the
        // request is awaiting approval, and 2 means no teacher request has been made. Any other
        // value only hides the loading overlay and shows nothing.
        if (RegisterController.getInstance().isBureau() && !AccountController.hasPower()) {

            rl_loading.setVisibility(View.GONE);

            if (AccountController.getAccount().checked == 0){
                showTipsView(contextView,"请耐心等待审批。");
            } else if(AccountController.getAccount().checked == 2){
                showTipsView(contextView,"您还未获得教师身份，请递交申请。");
            }

        } else {

            // false selects the first-load behaviour: a failure is shown as a tips view over the
            // page, not as a toast.
            getData(false);

        }

    }

    private void initHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_explore, null);

        ll_apply = (LinearLayout) view.findViewById(R.id.ll_apply);
        ll_school = (LinearLayout) view.findViewById(R.id.ll_school);
        rl_null_data_tip = (RelativeLayout) view.findViewById(R.id.rl_null_data_tip);
        tv_office_apply = (TextView) view.findViewById(R.id.tv_office_apply);
        tv_school_application = (TextView) view.findViewById(R.id.tv_school_application);

        ll_header_top_bg = (LinearLayout) view.findViewById(R.id.ll_header_top_bg);
        // Kept hidden until setUI runs with a non-empty list, so a failed or empty first load
        // shows no header chrome.
        ll_header_top_bg.setVisibility(View.GONE);

        xListView.addHeaderView(view);
    }


    /**
     * async is passed on to ModuleController and also picks how a failure is reported: a toast for
     * refreshes and broadcasts (true), or a tips view for the first load (false).
     */
    private void getData(final boolean async){

        ModuleController.getInstance().getExploreModule(async, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                Log.e(TAG, "onCallback: module is " + data);
                // A reply that comes after the fragment left its activity has nothing to show.
                if (getActivity() == null) return;
                rl_loading.setVisibility(View.GONE);
                // Stops the refresh animation for success and failure alike, so the pull header
                // never stays spinning.
                onLoad();
                if(data != null) {
                    // Unchecked cast: the callback's data is taken to be the list of module
                    // groups.
                    list = (ArrayList) data;
                    setUI(list);
                } else {
                    if(async) {
                        ToastUtil.showShortToast(getString(R.string.network_or_server_error));
                    } else {
                        showTipsView(contextView, getResources().getString(R.string.network_or_server_error));
                    }
                }
            }
        });

    }

    /**
     * Both containers are emptied first so each refresh replaces the rows instead of adding to
     * them. For a null or empty list it returns with them empty and the header background left as
     * it was.
     */
    private void setUI(ArrayList<ArrayList<ExploreModuleEntity>> list) {

        ll_school.removeAllViews();
        ll_apply.removeAllViews();

        if(list == null || list.size() == 0) {
            return;
        }

        // Group 0 is skipped; group 1 fills the office grid and group 2 the school grid.
        ArrayList<ExploreModuleEntity> officeApplyList = list.get(1);
        ArrayList<ExploreModuleEntity> schoolApplicationList = list.get(2);

        // 如果当前不是家长或学生，要在“校内应用”里加一个 我的工资
        if(!AccountController.isParentOrStudent()) {
            ExploreModuleEntity exploreModuleEntity = new ExploreModuleEntity();
            exploreModuleEntity.name = "我的工资";
            // A local-only entry whose type must have a mapping in MainConfig.classHashMap, or
            // tapping it shows "please wait".
            exploreModuleEntity.type = MainConfig.KEY_MY_GZ;
            // Added to a copy, so a refresh that hands back the same list gets no second copy; a
            // null school group becomes a group holding only this entry.
            schoolApplicationList = schoolApplicationList == null ? new ArrayList<ExploreModuleEntity>() : new ArrayList<>(schoolApplicationList);
            schoolApplicationList.add(exploreModuleEntity);
        }

        // 办公应用 和 校内应用为空，显示没有数据的界面
        if((officeApplyList == null || officeApplyList.size() == 0) && (schoolApplicationList == null || schoolApplicationList.size() == 0)){

            rl_null_data_tip.setVisibility(View.VISIBLE);

            tv_school_application.setVisibility(View.GONE);
            tv_office_apply.setVisibility(View.GONE);

            // 隐藏空数据提示时有数据
        }else {

            rl_null_data_tip.setVisibility(View.GONE);
            // 设置办公应用UI
            if(officeApplyList != null && officeApplyList.size() != 0) {
                setModuleUI(officeApplyList, ll_apply);
                tv_office_apply.setVisibility(View.VISIBLE);
            } else {
                tv_office_apply.setVisibility(View.GONE);
            }

            // 设置校内应用ui
            if (schoolApplicationList != null && schoolApplicationList.size() != 0) {
                setModuleUI(schoolApplicationList, ll_school);
                tv_school_application.setVisibility(View.VISIBLE);
            } else {
                tv_school_application.setVisibility(View.GONE);
            }
        }
        // Reveals the header background the first time a non-empty list reaches this point; on
        // later calls it is already visible.
        if (ll_header_top_bg.getVisibility() == View.GONE){
            ll_header_top_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays entities out four per row, with the row count rounded up. For example, 6 entities give
     * (6+3)/4 = 2 rows: row 0 shows indexes 0 to 3, and row 1 shows indexes 4 and 5 with its last
     * two slots left blank. An empty list gives 0 rows.
     */
    public void setModuleUI(ArrayList<ExploreModuleEntity> entities, LinearLayout ll_item){

        ll_item.removeAllViews();

        int count = (entities.size() + 3)/4;
        for(int i = 0; i < count; i++) {
            final View rowLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_module_explore_v3, null);

            LinearLayout ll_line_top = (LinearLayout) rowLayout.findViewById(R.id.ll_line_top);
            // Only the first row shows the top divider, so stacked rows don't draw a line between
            // each other.
            if (i == 0){
                ll_line_top.setVisibility(View.VISIBLE);
            } else {
                ll_line_top.setVisibility(View.GONE);
            }
            final LinearLayout ll_first_bg = (LinearLayout) rowLayout.findViewById(R.id.ll_first_bg);
            final LinearLayout ll_second_bg = (LinearLayout) rowLayout.findViewById(R.id.ll_second_bg);
            final LinearLayout ll_third_bg = (LinearLayout) rowLayout.findViewById(R.id.ll_third_bg);
            final LinearLayout ll_fourth_bg = (LinearLayout) rowLayout.findViewById(R.id.ll_fourth_bg);

            // Every slot starts white and unclickable; setModuleItemUI gives filled slots the
            // selectable background and a click listener.
            ll_first_bg.setBackgroundResource(R.color.white);
            ll_second_bg.setBackgroundResource(R.color.white);
            ll_third_bg.setBackgroundResource(R.color.white);
            ll_fourth_bg.setBackgroundResource(R.color.white);

            ImageView niv_explore_first = (ImageView) rowLayout.findViewById(R.id.niv_explore_first);
            ImageView niv_explore_second = (ImageView) rowLayout.findViewById(R.id.niv_explore_second);
            ImageView niv_explore_third = (ImageView) rowLayout.findViewById(R.id.niv_explore_third);
            ImageView niv_explore_fourth = (ImageView) rowLayout.findViewById(R.id.niv_explore_fourth);
            // INVISIBLE rather than GONE keeps the space of empty slots; setModuleItemUI makes the
            // filled ones visible.
            niv_explore_first.setVisibility(View.INVISIBLE);
            niv_explore_second.setVisibility(View.INVISIBLE);
            niv_explore_third.setVisibility(View.INVISIBLE);
            niv_explore_fourth.setVisibility(View.INVISIBLE);

            TextView tv_explore_first = (TextView) rowLayout.findViewById(R.id.tv_explore_first);
            TextView tv_explore_second = (TextView) rowLayout.findViewById(R.id.tv_explore_second);
            TextView tv_explore_third = (TextView) rowLayout.findViewById(R.id.tv_explore_third);
            TextView tv_explore_fourth = (TextView) rowLayout.findViewById(R.id.tv_explore_fourth);
            tv_explore_first.setVisibility(View.INVISIBLE);
            tv_explore_second.setVisibility(View.INVISIBLE);
            tv_explore_third.setVisibility(View.INVISIBLE);
            tv_explore_fourth.setVisibility(View.INVISIBLE);

            // Slot one needs no bounds check: for any row i below count, i*4 is less than the list
            // size.
            setModuleItemUI(entities.get(i * 4), niv_explore_first, tv_explore_first, ll_first_bg);
            if (entities.size() > i*4+1) {
                setModuleItemUI(entities.get(i * 4 + 1), niv_explore_second, tv_explore_second, ll_second_bg);
            }
            if (entities.size() > i*4+2) {
                setModuleItemUI(entities.get(i * 4 + 2), niv_explore_third, tv_explore_third, ll_third_bg);
            }
            if (entities.size() > i*4+3) {
                setModuleItemUI(entities.get(i * 4 + 3), niv_explore_fourth, tv_explore_fourth, ll_fourth_bg);
            }
            ll_item.addView(rowLayout);
        }
    }

    /**
     * Matches the wage entry by its name rather than its type and shows the bundled wage icon,
     * because that entry is built locally with no icon URL. Other entries load entity.icon. Both
     * fall back to icon_xyq if loading fails.
     */
    public void setModuleItemUI(final ExploreModuleEntity entity, final ImageView imageView, TextView textView, final LinearLayout ll_bg){
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        if(entity.name.equals("我的工资")){
            Glide.with(getActivity())
                    .load(R.drawable.icon_my_wages)
                    .error(R.drawable.icon_xyq)
                    .centerCrop()
                    .into(imageView);
        }else {
            Glide.with(getActivity())
                    .load(entity.icon)
                    .error(R.drawable.icon_xyq)
                    .centerCrop()
                    .into(imageView);
        }

        textView.setText(entity.name);
        // Only filled slots get the pressed-state background and a click listener; blank slots
        // keep the plain white set in setModuleUI.
        ll_bg.setBackgroundResource(R.drawable.sel_bg_transparent_main);
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMyActivity(entity);

            }
        });
    }

    /**
     * The type must map to a class in classHashMap or the tap only shows a toast. This check runs
     * before the exam redirect below, so the exam types also need a mapping. Common extras are
     * added first, then per-type extras or a replacement target class.
     */
    private void startMyActivity(ExploreModuleEntity entity){
        Class c = MainConfig.classHashMap.get(entity.type);
        if (c == null) {
            ToastUtil.showShortToast(R.string.please_wait, false);
            return;
        }
        Intent intent = new Intent(getActivity(), c);
        intent.putExtra("title", entity.name);
        intent.putExtra("status", entity.state);
        // Every launch carries these three extras, whatever the target activity.
        intent.putExtra("tab", CheckInActivity.TYPE_CHECK_IN_EXPLORE);

        // The wage entry is recognised by name, and its page URL is picked by the test-service
        // flag.
        if (entity.name.equals("我的工资")){

            String url;
            if (MainConfig.isTestService) {

                url = "https://test.campus-portal.example/open/index.php/WebView/MyWages/index?";
                Log.e(TAG, "----->>startActivity test url is " + url);
            } else {
                url = "https://www.campus-portal.example/open/index.php/WebView/MyWages/index?";
                Log.e(TAG, "----->>startActivity normal url is " + url);
            }

            // Both base URLs end in "?", so the API parameters are appended directly as the query
            // string.
            url += MainConfig.getAPI();

            intent.putExtra("url", url);
            intent.putExtra("hideRightButton", true);

            // 埋点
            UsageReportManager.getInstance().putHit(11025);

        } else if(entity.type == MainConfig.KEY_CLAZZ_EXAMINE){
            // Both exam result types are redirected to the examine result list, regardless of what
            // classHashMap maps them to.
            intent.setClass(getActivity(),ExamineResultListActivity.class);
        } else if(entity.type == MainConfig.KEY_CLAZZ_EXAMINE_NORMAL){
            intent.setClass(getActivity(),ExamineResultListActivity.class);
        } else if (entity.type == MainConfig.KEY_CircleActivity) {

        } else if(entity.type == MainConfig.KEY_WikiActivity){
            intent.putExtra("uid", ConfigDao.getInstance().getUID());
        } else if (entity.type == MainConfig.KEY_CaptureActivity){
            intent.putExtra("type",1);
        } else if (entity.type == MainConfig.KEY_CityServiceActivity){
            // The module's extra field is the page address, and the API parameters follow after
            // "?".
            intent.putExtra("url",entity.extra+"?"+MainConfig.getAPI());
            intent.putExtra("type",5);
        } else if (entity.type == MainConfig.KEY_SCHOOL_LEAVE) {
            // Clears the "new" marker for school leave before launching and records a usage hit.
            ConfigDao.getInstance().setShowSchoolLeaveNew(false);
            UsageReportManager.getInstance().putHit(24001);

            int userType = ConfigDao.getInstance().getUserType();
            // Joins with "&" rather than "?", so the parameters are added to a query that
            // entity.url already carries. cid is always 0 and grade carries the user type.
            String url = entity.url
                    + "&" + MainConfig.getAPI()
                    + "&uid=" + ConfigDao.getInstance().getUID()
                    + "&sid=" + MainConfig.sid
                    + "&cid=0" + "&grade=" + userType;

            intent.putExtra("url", url);

        } else if (entity.type == MainConfig.KEY_DATA_ANALYSIS) {
            // Without a URL there is nothing to open, so only the please-wait toast is shown and
            // no activity starts.
            if (TextUtils.isEmpty(entity.url)){
                ToastUtil.showShortToast(R.string.please_wait, false);
                return;
            }else {
                // Builds entity.url + "?" + API params +
                // "&uid=<uid>&sid=<sid>&cid=0&grade=<userType>", the same parameters as school
                // leave but starting with "?".
                intent.putExtra("url", new StringBuilder(entity.url)
                        .append("?")
                        .append(MainConfig.getAPI())
                        .append("&uid=")
                        .append(ConfigDao.getInstance().getUID())
                        .append("&sid=")
                        .append(MainConfig.sid)
                        .append("&cid=")
                        .append("0")
                        .append("&grade=")
                        .append(ConfigDao.getInstance().getUserType()).toString());

                intent.putExtra("hideRightButton",true);
            }
        } else if (entity.type == MainConfig.KEY_CHECK_IN) {
            intent.putExtra("url", entity.url);
        } else if (entity.type == MainConfig.KEY_CAR_POOLING){
            // Opening car pooling, repairs or document approval clears that module's "new" marker
            // in ConfigDao.
            ConfigDao.getInstance().setShowSchoolCarPoolingNew(false);
        } else if (entity.type == MainConfig.KEY_REPAIR_ITEMS) {
            ConfigDao.getInstance().setShowSchoolRepairNew(false);
        } else if (entity.type == MainConfig.KEY_EDUIN_FIND) {
            intent.putExtra("type",666);
        } else if (entity.type == MainConfig.KEY_DOCUMENT_APPROVAL) {
            ConfigDao.getInstance().setShowDocumentApprovalNew(false);
        }
        startActivity(intent);
    }

    /**
     * Saves whether explore has red dots, then sends ACTION_TAB_NEW with no extras, so receivers
     * must read the stored flag rather than the intent.
     */
    private void sendTabNewBroadcast() {
        Intent intent = new Intent("ACTION_TAB_NEW");
        boolean tabNew = RedDotController.getInstance().exploreHasNew();
        UserConfigDao.getInstance().setExploreRed(tabNew);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The no-argument Handler runs messages on the looper of the thread that constructs the
     * fragment. Message 0 comes from setUserVisibleHint and builds the UI; message 1 comes from
     * the loadOthers thread and loads data.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, so any callback or handleMessage runs before the
            // routing below.
            super.dispatchMessage(msg);
            if(msg.what == 0) {
                initUI();
                loadOthers();
            } else if(msg.what == 1) {
                initData();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A pull to refresh reloads red dots and the modules in async mode, so a failure only shows a
     * toast and the current grid stays.
     */
    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            RedDotController.getInstance().getRedDots();
            getData(true);
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * Registers one local (in-process) receiver for six actions; only two of them cause any work
     * in onReceive.
     */
    void registerNewReceivers() {
        orderFilter = new IntentFilter();
        newReceiver = new NewBroadcastReceiver();
        orderFilter.addAction(EXPLORE_TAB_NEW);
        orderFilter.addAction("ACTION_CHAT_CHANGED");
        orderFilter.addAction("ACTION_PROFILE_CACHE_CHANGED");
        orderFilter.addAction("ACTION_PROFILE_CHANGED");
        orderFilter.addAction("teacher_apply_result");
        orderFilter.addAction("ACTION_CHECK_IN_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
    }

    void unregisterNewReceivers() {
        if (newReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
        }
    }

    /**
     * Reacts to two actions: a teacher-request result and a check-in status change; the other
     * registered actions are received and ignored.
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            // For a bureau account, the request result may change hasPower, so the tip is cleared
            // and initData chooses again between tip and data. Other accounts just refresh.
            if("teacher_apply_result".equals(action)){
                if (RegisterController.getInstance().isBureau()) {
                    hideTipsView(contextView);
                    initData();
                } else {
                    getData(true);
                }

            } else if ("ACTION_CHECK_IN_STATUS_CHANGED".equals(action)) {
                getData(true);
            }
        }
    }

    /**
     * Ends both list animations and stamps the pull header with the current time as month-day
     * hour:minute.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String time = dateFormat.format(new Date());
        xListView.setRefreshTime(time);

    }

}
