/*
 * Shows the school's home tab as a pull-to-refresh list of modules and keeps the tab's red-dot
 * flag current. onCreateView builds the list and fills it from the module list ModuleController
 * already holds. It then registers for push and local broadcasts, and for non-bureau users asks
 * for the message-center count. Module changes arrive later as local broadcasts that replace or
 * redraw the list and stop the refresh spinner. Each path that can change unread state ends in
 * sendTabNewBroadcast, which saves the red flag and announces ACTION_TAB_NEW, and a tap opens the
 * activity mapped to the module's type.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.ModuleController;
import com.belsatra.weixiao.controller.custom.PushController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.custom.SystemMessageController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.ModuleEntity;
import com.belsatra.weixiao.model.jentity.SystemMessageNewEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.adapter.MainConfigAdapter;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页  --  学校模块列表
 *
 */
public class SchoolFragment extends BaseFragment {

    /**
     * Public so other code can send it; the receiver treats it like ACTION_UPDATE_SCHOOL,
     * redrawing the rows and resending the tab state.
     */
    public static final String ACTION_CHAT_CHANGED = "ACTION_CHAT_CHANGED";
    /**
     * Shared instance handed out by newInstance; it outlives any one view until clear() drops it.
     */
    private static SchoolFragment sFragment;
    /**
     * Message code for the delayed post made after an item tap.
     */
    private static final int CHECK_NEW_ICON = 101;
    /**
     * Built on the looper of the thread that constructs the fragment; it carries the tapped entity
     * to checkNewIcon 800 ms after the tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case CHECK_NEW_ICON:
                    ModuleEntity entity = (ModuleEntity) msg.obj;
                    checkNewIcon(entity);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private View contextView;
    private XListView list_view;
    private MainConfigAdapter adapter;
    private RelativeLayout rl_loading;

    /**
     * Returns the same fragment on every call until clear() is called, after which the next call
     * builds a new one.
     */
    public static SchoolFragment newInstance() {
        if (sFragment == null) {
            sFragment = new SchoolFragment();
        }
        return sFragment;
    }

    public static void clear() {
        sFragment = null;
    }

    /**
     * Push callbacks pass through this handler, so sendTabNewBroadcast runs on the looper of the
     * thread that built the fragment rather than on the caller's thread.
     */
    private Handler systemMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendTabNewBroadcast();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initUI must create the adapter and loading view before getData uses them,
        // and receivers are registered last, once those fields exist.
        contextView = inflater.inflate(R.layout.fragment_school, container, false);
        setContextView(contextView);
        initUI(contextView);
        setUI();
        getData();
        registerMessageCenterNew();
        registerNewReceivers();
        return contextView;
    }

    @Override
    protected void initUI(View view) {
        // The loading overlay stays up until a non-empty module list is shown, either from the
        // cache in getData or from an ACTION_MODULE_CHANGED broadcast.
        rl_loading = (RelativeLayout) contextView.findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);
        list_view = (XListView) contextView.findViewById(R.id.list_view);
        // Only pull-to-refresh is used; loading more is switched off.
        list_view.setPullLoadEnable(false);
        list_view.setPressed(true);
        list_view.setXListViewListener(ixListViewListener);
        adapter = new MainConfigAdapter(getActivity());
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(listener);
        list_view.setHeaderBackgroundResource(R.color.common_bg);
    }

    @Override
    protected void initData() {

    }

    private void setUI() {
        setTitle();
    }

    private void setTitle() {
        String title;
            // Read again each time setTitle runs, including when a teacher_apply_result broadcast
            // arrives.
            title = MainConfig.schoolName;

        updateSubTitleBar(contextView, title, -1, null);
        setleftTitleBarBtnVisable(contextView, View.INVISIBLE);
    }

    private void getData() {
        // Uses whatever module list ModuleController already holds; a null or empty list leaves
        // the loading view up until a module broadcast arrives.
        List<ModuleEntity> list = ModuleController.getInstance().getList();
        if (list != null && !list.isEmpty()) {
            adapter.updateList(list);
            rl_loading.setVisibility(View.GONE);
            onLoad();
        }
        // Bureau users get no message-center count; their red dot comes from the adapter instead
        // (see sendTabNewBroadcast).
        if (!RegisterController.getInstance().isBureau()) {
            getMessageCenter();
        }
    }


    private void registerMessageCenterNew() {
        // Each new-message push only triggers a recount of the tab's red flag; the pushed data
        // itself is not read.
        PushController.getInstance().registerMessageCenterNew(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                systemMsgHandler.obtainMessage().sendToTarget();
            }
        });
    }

    private void getMessageCenter() {
        // The stored id marks the last message seen; 0 means none has been recorded yet.
        final long id = UserConfigDao.getInstance().getSystemMessageNewId();
        SystemMessageController.getInstance().getMessageCenter(id, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data != null && data instanceof SystemMessageNewEntity) {
                    SystemMessageNewEntity entity = (SystemMessageNewEntity) data;
                    // With no stored id, entity.last becomes the baseline and the count is reset,
                    // so older messages don't count as new; later fetches store only entity.count
                    // and leave the id as it is. E.g. stored 0 and a reply with last 57 give id 57
                    // and count 0; a later fetch with id 57 and a count of 3 stores 3.
                    if (id == 0) {
                        UserConfigDao.getInstance().setSystemMessageNewId(entity.last);
                        UserConfigDao.getInstance().setSystemMessageNewCount(0);
                    } else {
                        UserConfigDao.getInstance().setSystemMessageNewCount(entity.count);
                    }
                    // Reached only for a non-null SystemMessageNewEntity reply; any other reply
                    // changes nothing.
                    sendTabNewBroadcast();
                }
            }
        });
    }

    private void onLoad() {
        // Stops both spinners and stamps the header with the current time as month-day
        // hour:minute.
        list_view.stopRefresh();
        list_view.stopLoadMore();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String time = dateFormat.format(new Date());
        list_view.setRefreshTime(time);
    }

    private void startMyActivity(ModuleEntity entity) {
        // Module types without a mapped activity show a please-wait toast instead of opening
        // anything.
        Class clazz = MainConfig.classHashMap.get(entity.type);
        if (clazz != null) {
            Intent intent = new Intent(getActivity(), clazz);
            intent.putExtra("title", entity.name);//标题
            intent.putExtra("sid", MainConfig.sid);//顶层ID
            intent.putExtra("mid", entity.id);//当前模块的ID
            intent.putExtra("type", entity.type);
            intent.putExtra("moduleName", entity.name);
            // An outer link is sent on with a url and its "type" extra replaced by the web page's
            // outer-link type, hot information with a url and the web page's hot-information type.
            // Putting the extra again overwrites the value set above.
            if (entity.type == MainConfig.KEY_SCHOOL_OUTER_LINK) {
                UsageReportManager.getInstance().putHit(19001);
                intent.putExtra("url", entity.url);
                intent.putExtra("type", WebViewActivity.TYPE_OUTER_LINK);
            } else if (entity.type == MainConfig.KEY_HTML) {
                UsageReportManager.getInstance().putHit(19002);
                intent.putExtra("html", entity.html);
            } else if (entity.type == MainConfig.KEY_HOT_INFORMATION) {
                intent.putExtra("url", entity.url);
                intent.putExtra("type", WebViewActivity.TYPE_HOT_INFORMATION);
            }
            startActivity(intent);
        } else {
            ToastUtil.showShortToast(R.string.please_wait, false);
        }
    }

    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Refresh asks the network for the module config and red dots; the spinner is stopped
            // not here but by onLoad in the receiver when a broadcast later arrives.
            ModuleController.getInstance().getClassConfigFromNet(true);
            RedDotController.getInstance().getRedDots();
            if (!RegisterController.getInstance().isBureau()) {
                getMessageCenter();
            }
        }

        @Override
        public void onLoadMore() {
            // Pull-load is disabled, so this only resets the header state.
            onLoad();
        }
    };

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row id, not the raw position, picks the item, because the raw position counts
            // any header rows the list puts before the adapter's items; this expects the adapter's
            // ids to equal its indexes.
            position = (int) id;
            ModuleEntity entity = (ModuleEntity) adapter.getItem(position);
            // The monitor module's one-time new marker is cleared on its first tap.
            if (ConfigDao.getInstance().showMonitorNew() && entity.type == MainConfig.KEY_MonitorListActivity) {
                ConfigDao.getInstance().setShowMonitorNew(false);
                adapter.notifyDataSetChanged();
            }
            adapter.notifyDataSetChanged();
            startMyActivity(entity);
            // The same entity reaches checkNewIcon through handler 800 ms after the activity is
            // started.
            handler.sendMessageDelayed(handler.obtainMessage(CHECK_NEW_ICON, entity), 800);
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void checkNewIcon(ModuleEntity entity) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, non-bureau users get a fresh message-center count.
        if (isVisibleToUser == true) {
            if (!RegisterController.getInstance().isBureau()) {
                getMessageCenter();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the receiver registered in onCreateView together with the fragment.
        unregisterNewReceivers();
        super.onDestroy();
    }

    private void registerNewReceivers() {
        // A view built again replaces the receiver of the earlier view.
        unregisterNewReceivers();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(ACTION_CHAT_CHANGED);
        // Actions are plain strings, so senders must use exactly these values.
        orderFilter.addAction("ACTION_MODULE_CHANGED");
        orderFilter.addAction("ACTION_UPDATE_SCHOOL");
        orderFilter.addAction("teacher_apply_result");
        newReceiver = new NewBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
    }

    /**
     * Holds the most recently registered receiver; it is null until the first
     * registerNewReceivers.
     */
    private BroadcastReceiver newReceiver = null;

    /**
     * Calls are matched to registerNewReceivers in onCreateView; the null check covers the case
     * where the view was never created, and the first registration.
     */
    private void unregisterNewReceivers() {
        if (newReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
        }
    }

    /**
     * Delivered by LocalBroadcastManager on the main thread, so it can touch the views directly.
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Replaces the list with the serialized "list" extra, hides the loading view and
                // stops the refresh spinner.
                if ("ACTION_MODULE_CHANGED".equals(action)) {
                    ArrayList<ModuleEntity> list = (ArrayList<ModuleEntity>) intent.getSerializableExtra("list");
                    if (adapter != null) {
                        adapter.updateList(list);
                        sendTabNewBroadcast();
                    }
                    onLoad();
                    rl_loading.setVisibility(View.GONE);
                } else if ("teacher_apply_result".equals(action)) {
                    setTitle();
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        sendTabNewBroadcast();
                    }
                    onLoad();
                }
            }
        }
    }

    /**
     * The intent carries no extras; the red-dot state is written to UserConfigDao before sending.
     * Bureau users take it from the adapter's rows, others from the system-setting flags.
     */
    private void sendTabNewBroadcast() {

        Intent intent = new Intent("ACTION_TAB_NEW");
        if (RegisterController.getInstance().isBureau()) {
            boolean hasNew = adapter.eduSchoolTabHasNew();
            UserConfigDao.getInstance().setBureauSchoolRed(hasNew);
        } else {
            boolean hasNew = systemSettingHasNew();
            UserConfigDao.getInstance().setSchoolRed(hasNew);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * True when any of the four settings flags is set: feedback, new version, contact-us or
     * clear-cache.
     */
    private boolean systemSettingHasNew() {
        return ConfigDao.getInstance().isFeedbackNew() || ConfigDao.getInstance().hasNewVersion() ||
                ConfigDao.getInstance().showContactUs() || ConfigDao.getInstance().showClearCacheNew();
    }

}
