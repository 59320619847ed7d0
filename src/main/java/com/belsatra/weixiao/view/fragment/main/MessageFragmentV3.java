/*
 * Shows the message tab: the list of chat conversations, a circle header above it, and an edit
 * mode for deleting chats in bulk. Setup waits until the tab is first shown. Handler code 0 builds
 * the list and adapter. It then runs initUI and initData, which register the receivers and start a
 * background read whose result returns through the handler. Most state changes arrive as local
 * broadcasts handled by NewBroadcastReceiver: entering or leaving edit mode, single chat changes,
 * profile refreshes and load completion. The title bar, delete bar and circle header all follow
 * isEditStatus and are rebuilt through setTitle. One instance is shared through a static field
 * until clear() drops it.
 */
package com.belsatra.weixiao.view.fragment.main;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.ModuleController;
import com.belsatra.weixiao.controller.custom.MsgChatV1Controller;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.custom.UserProfileController;
import com.belsatra.weixiao.controller.utils.Log;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.CircleModuleEntity;
import com.belsatra.weixiao.model.jentity.MessageChatEntity;
import com.belsatra.weixiao.model.jentity.UserProfileMiniEntity;
import com.belsatra.weixiao.view.activity.bureauchatnotify.BureauExaminMessageActivity;
import com.belsatra.weixiao.view.activity.bureauchatnotify.BureauNewsNotifyListActivity;
import com.belsatra.weixiao.view.activity.circle.CircleActivity;
import com.belsatra.weixiao.view.activity.contacts.ContactsActivity;
import com.belsatra.weixiao.view.activity.contacts.MessageActivity;
import com.belsatra.weixiao.view.activity.contacts.SetupBureauGroupActivity;
import com.belsatra.weixiao.view.activity.contacts.SetupGroupActivity;
import com.belsatra.weixiao.view.activity.me.SystemMessageActivity;
import com.belsatra.weixiao.view.adapter.ChatAdapter;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.customview.CustomPopupListWindow;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageFragmentV3 extends BaseFragment {
    /**
     * Single shared instance handed out by newInstance; it lasts until clear() sets it to null, so
     * every caller gets the same fragment and its state.
     */
    private static MessageFragmentV3 fragment;
    /**
     * Action that makes the receiver recompute the tab's red dot; it is the only action registered
     * in onCreateView, before initData registers the full set.
     */
    public final static String MESSAGE_TAB_NEW = "MESSAGE_TAB_NEW";
    private static final String TAG = "MessageFragmentV3";
    /**
     * Time in milliseconds of the last circle module request; its starting value of 0 lets the
     * first getCircleStatus call through.
     */
    private long lastTime;
    private View contextView;
    private View ll_header;
    private LinearLayout ll_delete;
    private LinearLayout ll_circle;
    private PopupWindow popup;
    private ImageView iv_circle_dot;
    private View rightButton;
    private ChatAdapter adapter;
    private ListView lv_chat;
    private TextView tv_delete;
    private TextView tv_circle_name;
    private TextView tv_select_all;
    private Dialog dialog;
    private CircleModuleEntity circleEntity;
    /**
     * True while bulk-delete mode is on; setTitle, setCircleUI and the circle click read it to
     * pick the title button, hide the header and block opening the circle.
     */
    private boolean isEditStatus = false;
    /**
     * Reset in onCreateView and cleared by handler code 0, so the deferred setup runs once for
     * each built view, the first time the tab becomes visible.
     */
    private boolean isFirstLoad = true;
    private String title = "消息";
    private RelativeLayout rl_loading;
    /**
     * Last list read by LoadThread, kept so setChatsData can carry selections over and the
     * profile-change check can see which chats are listed.
     */
    private ArrayList<MessageChatEntity> chats;
    /**
     * Only reference to the registered receiver; each register method unregisters it before
     * assigning a new one.
     */
    private BroadcastReceiver newReceiver = null;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static MessageFragmentV3 newInstance() {
        if (fragment == null) {
            fragment = new MessageFragmentV3();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_message_v3, container, false);
        setContextView(contextView);
        // Both flags are reset because the shared instance can outlive its view, so a rebuilt view
        // starts outside edit mode and repeats the deferred setup.
        isEditStatus = false;
        isFirstLoad = true;
        // Until initData runs, only MESSAGE_TAB_NEW reaches this fragment.
        registerNewDotReceivers();
        return contextView;
    }

    private void registerNewDotReceivers() {
        // A view built again first drops the receiver that the earlier view registered.
        unregisterNewReceivers();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(MESSAGE_TAB_NEW);
        newReceiver = new NewBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);

    }

    private void initUnLoadDataUI() {
        rl_loading = (RelativeLayout) contextView.findViewById(R.id.rl_loading);
        // The loading panel stays up until the handler receives the chat list and hides it.
        rl_loading.setVisibility(View.VISIBLE);
        lv_chat = (ListView) contextView.findViewById(R.id.lv_chat);
        ll_header = LayoutInflater.from(getActivity()).inflate(R.layout.header_message_fragment_v3, null);
        // The header is added before initUnloadData sets the adapter, since older Android versions
        // throw if a header is added after setAdapter; false keeps it from being selectable, and
        // it shifts list positions by one.
        lv_chat.addHeaderView(ll_header, null, false);
    }

    private void initUnloadData() {
        // The adapter starts empty and is filled by the handler through setmList once the read
        // finishes.
        adapter = new ChatAdapter(getActivity());
        lv_chat.setAdapter(adapter);
    }

    /**
     * Rebuilds the title bar from the role and the mode. Bureau accounts use the sub title bar and
     * others the V3 title. Each shows either a done button that leaves edit mode or an add button
     * that opens the popup. It ends with setCircleUI because the circle header must be hidden
     * while editing.
     */
    private void setTitle() {
        if (RegisterController.getInstance().isBureau()) {
            hideV3Title();
            setleftTitleBarBtnVisable(contextView, View.INVISIBLE);
            if (isFirstLoad) {
                updateSubTitleBar(contextView, title, -1, null);
            } else if (isEditStatus) {
                updateSubTitleTextBar(contextView, title, "完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //发送广播，退出编辑状态
                        Intent intent = new Intent("ACTION_DELETE_CHATS_QUIT");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        isEditStatus = false;
                        setTitle();
                    }
                });
            } else {
                //设置subtitlebar
                updateSubTitleBar(contextView, title, R.drawable.icon_add_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup();
                    }
                });
            }
        } else {
            hideV2Title();
            if (isFirstLoad) {
                upDateFragmentTitleV3(title);
                setV3TitleRightBtnText(null, null);
            } else if (isEditStatus) {
                //完成
                upDateFragmentTitleV3(title);
                setV3TitleRightBtnText("完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //发送广播，退出编辑状态
                        quitEdit();
                    }
                });
            } else {
                //设置标题
                upDateFragmentTitleV3(title, R.drawable.icon_add_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopup();
                    }
                }, R.drawable.icons_contacts_v3, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ContactsActivity.class);
                        startActivity(intent);
                    }
                });
                //标题不显示其他item
                setV3TitleRightBtnText(null, null);
            }
        }
        setCircleUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the current receiver so broadcasts stop reaching this fragment once it is
        // destroyed.
        unregisterNewReceivers();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Publishes the tab's visibility in a static flag on ContactsActivity on every visibility
        // change.
        ContactsActivity.ChatLive = isVisibleToUser;
        if (isVisibleToUser) {
            // The first showing runs the deferred setup through handler code 0. Later showings
            // only refresh the circle module, which getCircleStatus limits to one request per five
            // seconds.
            if (isFirstLoad) {
                handler.sendEmptyMessage(0);
            } else {
                getCircleStatus();
            }
        } else {
            // Leaving the tab while editing quits edit mode, so the delete bar and done button are
            // not left showing.
            if (isEditStatus) {
                //退出编辑状态
                quitEdit();
            }
        }
    }

    /**
     * 加载后面的东西
     */
    private void loadOthers() {
        // initUI and initData touch the views, so they run on the main thread. They also register
        // the receivers and start loadData, whose database read runs on its own thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initUI(contextView);
                initData();
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Sends the quit action so the receiver turns off the adapter's delete state and hides the
     * delete bar, and also clears the flag and rebuilds the title directly.
     */
    private void quitEdit() {
        Intent intent = new Intent("ACTION_DELETE_CHATS_QUIT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        isEditStatus = false;
        setTitle();
    }

    /**
     * 设置读取到的会话数据，编辑状态下保留选中状态
     */
    private void setChatsData(ArrayList<MessageChatEntity> data) {
        // Selections are copied only while the adapter is in delete mode, matching entries with
        // MessageChatEntity.equals and comparing every old chat against every new one. For
        // example, a selected old chat with an equal entity in the new list makes the new entity
        // selected; new chats without a match keep the flag they were loaded with.
        if (chats != null && data != null && adapter != null && adapter.isDeleteStatus()) {
            //有保存的选中状态
            for (MessageChatEntity chatEntity : chats) {
                for (MessageChatEntity entity : data) {
                    if (entity.equals(chatEntity)) {
                        entity.selected = chatEntity.selected;
                    }
                }
            }
            // Both branches end with the new list replacing chats; only the selection copy
            // differs.
            chats = data;
        } else {
            //没有保存的选中状态
            chats = data;
        }
    }

    @Override
    protected void initUI(View view) {
        ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);

        // Both buttons share onClickListener, which tells them apart by view id.
        tv_delete.setOnClickListener(onClickListener);
        tv_select_all.setOnClickListener(onClickListener);

        // The delete bar stays hidden until the ACTION_DELETE_CHATS broadcast shows it.
        ll_delete.setVisibility(View.GONE);
        //设置头部UI
        initHeader();
    }

    private void initHeader() {
        ll_circle = (LinearLayout) contextView.findViewById(R.id.ll_circle);
        iv_circle_dot = (ImageView) contextView.findViewById(R.id.iv_circle_dot);
        tv_circle_name = (TextView) contextView.findViewById(R.id.tv_circle_name);
        // Hidden until setCircleUI decides from the role, the circle module and the edit flag.
        ll_circle.setVisibility(View.GONE);
    }

    private void setTip() {
        // Uses the adapter's own count, so the list header never counts as a message; a null
        // adapter is treated as empty.
        if (adapter == null || adapter.getCount() == 0) {
            showTipsView(contextView, "暂无消息");
            setTipsIcon(contextView, R.drawable.icon_not_have_comment);
            // The tips text view may be absent from the layout, so its colour is set only when it
            // is found.
            TextView textView = (TextView) contextView.findViewById(R.id.tv_tips_text);
            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.text_note_color_v3));
            }
        } else {
            hideTipsView(contextView);
        }

    }

    private void showDialog(final MessageChatEntity chatEntity) {
        // Index 0 deletes and index 1 toggles pinning; the second label changes when the chat is
        // already pinned, which a positive top value marks.
        final String[] items = {"删除", "置顶"};
        if (chatEntity.top > 0) {
            items[1] = "取消置顶";
        }
        dialog = CustomDialog.createAlertDialog(items, getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        deleteChat(chatEntity);
                        break;
                    case 1:
                        makeTop(chatEntity);
                        break;
                }
            }
        });
        dialog.show();
    }

    public void deleteChat(final MessageChatEntity chat) {
        // The controller calls run on a new thread, and this method does not touch the adapter
        // itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //清除红点
                if (chat.friend < 0) {
                    MsgChatV1Controller.getInstance().clearBureauMessage((int) -chat.friend);
                }
                MsgChatV1Controller.getInstance().delete(chat);
            }
        }).start();
    }

    private void makeTop(MessageChatEntity chatEntity) {
        // top holds the time the chat was pinned, with 0 meaning unpinned; toggling either clears
        // it or stamps the current time in milliseconds.
        if (chatEntity.top > 0) {
            chatEntity.top = 0;
        } else {
            chatEntity.top = System.currentTimeMillis();
        }

        //修改置顶状态
        MsgChatV1Controller.getInstance().makeTop(chatEntity.friend, chatEntity.gid, chatEntity.top, chatEntity.sid);
        // 修改适配器 刷新列表
        if (adapter != null) {
            adapter.addOrUpdateChat(chatEntity);
        }
    }

    /**
     * Handles every action this fragment listens for. LocalBroadcastManager delivers on the main
     * thread, so the views can be changed directly here.
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The flag is cleared before setTitle so the title shows the add button again,
                // then the adapter leaves its delete state and the delete bar is hidden.
                if ("ACTION_DELETE_CHATS_QUIT".equals(action)) {
                    isEditStatus = false;
                    setTitle();
                    if (adapter != null) {
                        adapter.setDeleteStatus(false);
                        ll_delete.setVisibility(View.GONE);
                        setTip();
                    }
                } else if ("ACTION_CHAT_LOAD_OVER".equals(action)) {
                    // Sent by the handler when a read finishes; it hides the loading panel and
                    // rebuilds the title.
                    rl_loading.setVisibility(View.GONE);
                    setTitle();
                } else if ("ACTION_UPDATE_SCHOOL".equals(action)) {
                    setCircleDotUI();
                } else if ("ACTION_DELETE_CHATS".equals(action)) {
                    // Edit mode needs at least one chat: selections are cleared, the delete button
                    // disabled and select-all unticked. With an empty list, the quit action is
                    // sent at once, undoing the edit flag that showPopup set.
                    if (adapter != null && adapter.getCount() != 0) {
                        adapter.setDeleteStatus(true);
                        adapter.setSelect(false);
                        ll_delete.setVisibility(View.VISIBLE);
                        tv_delete.setEnabled(false);
                        tv_select_all.setSelected(false);
                        setTip();
                    } else {
                        Intent intent1 = new Intent("ACTION_DELETE_CHATS_QUIT");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    }
                } else if ("ACTION_CHAT_CHANGED".equals(action)) {
                    // Any chat change first recomputes the tab's red dot. A chat passed in the
                    // extra is applied alone: removed when its deleted flag is set, added or
                    // updated otherwise. Without the extra, the whole list is read again.
                    sendTabNewBroadcast();
                    if (intent.hasExtra("chat")) {
                        final MessageChatEntity chatEntity = (MessageChatEntity) intent.getSerializableExtra("chat");
                        if (adapter != null) {
                            if (chatEntity.deleted) {
                                adapter.remove(chatEntity);
                            } else {
                                adapter.addOrUpdateChat(chatEntity);
                            }
                            setTip();
                        }
                    } else {
                        loadData();
                    }
                } else if ("ACTION_PROFILE_CACHE_CHANGED".equals(action)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        setTip();
                    }
                } else if ("ACTION_PROFILE_CHANGED".equals(action) && chats != null) {
                    if (intent.hasExtra("entity")) {
                        UserProfileMiniEntity entity = (UserProfileMiniEntity) intent.getSerializableExtra("entity");
                        boolean listed = false;
                        for (MessageChatEntity chat : chats) {
                            if (chat.friend == entity.uid && chat.gid == entity.gid) {
                                listed = true;
                                break;
                            }
                        }
                        if (!listed) {
                            return;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            setTip();
                        }
                    }
                } else if (MESSAGE_TAB_NEW.equals(action)) {
                    sendTabNewBroadcast();
                }
            }
        }
    }

    @Override
    protected void initData() {
        registerNewReceivers();
        //设置ListView Itemclick事件 和 LongClick事件
        lv_chat.setOnItemClickListener(onItemClickListener);
        lv_chat.setOnItemLongClickListener(onItemLongClickListener);
        //从数据库中读取数据
        loadData();
        getCircleStatus();

    }

    /**
     * Each call starts a new thread, whose result reaches the handler under the
     * msg_chat_load_chat_list code.
     */
    private void loadData() {
        new LoadThread("chatThread").start();
    }


    private void getCircleStatus() {
        // Requests are throttled to one per five seconds: with lastTime at 10000 ms, a call at
        // 13000 is skipped and one at 15000 goes through and stores 15000. The time is stored
        // before the request, so a request that fails still blocks new ones for five seconds.
        if (System.currentTimeMillis() - lastTime >= 5000) {
            lastTime = System.currentTimeMillis();
            ModuleController.getInstance().getCircleModule(false, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    if (data instanceof CircleModuleEntity) {
                        circleEntity = (CircleModuleEntity) data;
                        // A non-empty class name is saved through ConfigDao as the circle name.
                        if (!StringUtil.isEmpty(circleEntity.classname)) {
                            ConfigDao.getInstance().setCircleName(circleEntity.classname);
                        }
                    }
                    // Every reply posts code 1, so the header is refreshed even when the data is
                    // not a CircleModuleEntity; in that case the previous circleEntity stays.
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * Shows a two-item drop-down: item 0 starts a group chat and item 1 enters edit mode. It is
     * anchored to the right button of whichever title bar setTitle uses for this role.
     */
    private void showPopup() {
        String[] item = {"发起群聊", "聊天管理"};
        int res[] = {R.drawable.icon_start_group_chat, R.drawable.icon_manage_chat};
        popup = CustomPopupListWindow.getCustomPopupWindow(getActivity(), item, res, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                if (position == 0) {
                    //权限
                    if (AccountController.hasPower()) {
                        if (RegisterController.getInstance().isBureau()) {
                            Intent intent = new Intent(getActivity(), SetupBureauGroupActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), SetupGroupActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Without power, checked values 0 and 2 each show their own toast, and any
                        // other value closes the popup without a message.
                        if (AccountController.getAccount().checked == 0) {
                            ToastUtil.showShortToast("请耐心等待审批。");
                        } else if (AccountController.getAccount().checked == 2) {
                            ToastUtil.showShortToast("您还未获得教师身份，请递交申请。");
                        }
                    }
                } else if (position == 1) {
                    //进入聊天管理-发送广播，调整状态
                    Intent intent = new Intent("ACTION_DELETE_CHATS");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    //标题变化
                    isEditStatus = true;
                    setTitle();
                }
                // The popup is dismissed after either item, whatever the outcome.
                popup.dismiss();
            }
        });
        if (RegisterController.getInstance().isBureau()) {
            rightButton = contextView.findViewById(R.id.sub_title_bar_ll_btn_right);
        } else {
            rightButton = contextView.findViewById(R.id.iv_right_btn_first);
        }

        popup.showAsDropDown(rightButton);
    }

    /**
     * Item点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // In edit mode a tap toggles the chat's selection, then the select-all tick and the
            // delete button's enabled state are derived again from the adapter.
            if (adapter != null && adapter.isDeleteStatus()) {
                // The chat is looked up by id, not position, because the header shifts positions
                // by one; this needs ChatAdapter to return the item's index as its id.
                MessageChatEntity chat = (MessageChatEntity) adapter.getItem((int) id);
                chat.selected = !chat.selected;
                adapter.notifyDataSetChanged();
                //如果全选，则tv_select_all选中
                tv_select_all.setSelected(adapter.isSelectAll());
                //如果有被选择的，则tv_delete可用
                tv_delete.setEnabled(adapter.hasSelected());
            } else {
                MessageChatEntity chat = (MessageChatEntity) adapter.getItem((int) id);
                //进入聊天
                if (chat.atMe == 1) {
                    chat.atMe = 0;
                    MsgChatV1Controller.getInstance().update(chat);
                    adapter.notifyDataSetChanged();
                }

                // gid 0 marks a one-to-one chat. Friends -11, -12 and -13 each open their own
                // screen, passed type as the negated id and a title from the cached profile, and
                // then have their red dot cleared. Any other friend opens MessageActivity by user
                // id and sid.
                if (chat.gid == 0) {
                    if(chat.friend==-11){
                        Intent intent = new Intent(getActivity(), BureauExaminMessageActivity.class);
                        intent.putExtra("type", -chat.friend);
                        intent.putExtra("title", UserProfileController.getInstance().getProfile(chat.friend, chat.gid, chat.sid).name);
                        startActivity(intent);
                        MsgChatV1Controller.getInstance().clearBureauMessage((int) -chat.friend);
                    }
                    else if(chat.friend==-12){// 新闻公告
                        Intent intent = new Intent(getActivity(), BureauNewsNotifyListActivity.class);
                        intent.putExtra("type", -chat.friend);
                        intent.putExtra("title", UserProfileController.getInstance().getProfile(chat.friend, chat.gid, chat.sid).name);
                        startActivity(intent);
                        MsgChatV1Controller.getInstance().clearBureauMessage((int) -chat.friend);
                    }
                    else if(chat.friend==-13){// 小助手的消息
                        Log.e(TAG, "------->>点击了小助手");
                          Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
                        intent.putExtra("type", -chat.friend);
                        intent.putExtra("title", UserProfileController.getInstance().getProfile(chat.friend, chat.gid, chat.sid).name);
                        startActivity(intent);
                        MsgChatV1Controller.getInstance().clearBureauMessage((int) -chat.friend);
                    }
                    else {
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        intent.putExtra("extra_user_id", chat.friend);
                        intent.putExtra("sid", chat.sid);
                        startActivity(intent);
                    }
                } else {
                    // Group chats open MessageActivity with gid, cid and position instead of a
                    // user id.
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    intent.putExtra("gid", chat.gid);
                    intent.putExtra("cid", chat.cid);
                    intent.putExtra("position", chat.position);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * Item长按事件
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // In edit mode the long press is not consumed; otherwise it opens the delete and pin
            // dialog and returns true to consume it.
            if (adapter != null && adapter.isDeleteStatus()) {
                return false;
            } else {
                MessageChatEntity chatEntity = (MessageChatEntity) adapter.getItem((int) id);
                showDialog(chatEntity);
                return true;
            }
        }
    };
    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /**
             * 全选按钮、删除按钮
             */
            switch (view.getId()) {
                case R.id.tv_select_all:
                    // Select-all toggles its own tick and applies it to every chat, then enables
                    // delete only if something ended up selected.
                    tv_select_all.setSelected(!tv_select_all.isSelected());
                    adapter.setSelect(tv_select_all.isSelected());
                    tv_delete.setEnabled(adapter.hasSelected());
                    break;
                case R.id.tv_delete://删除选中的会话
                    deleteChats();
                    break;
            }
        }
    };

    /**
     * Deletes the selected chats through the controller on the calling thread, then sends the quit
     * action so the receiver leaves edit mode and hides the delete bar.
     */
    private void deleteChats() {
        ArrayList<MessageChatEntity> list = adapter.getSelectedChats();
        MsgChatV1Controller.getInstance().delete(list);
        //发送广播
        Intent intent = new Intent("ACTION_DELETE_CHATS_QUIT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Reads all chats off the main thread and hands them to the handler, 100 ms later, as the
     * message object.
     */
    private class LoadThread extends Thread {
        public LoadThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            //读取数据库消息列表
            List<MessageChatEntity> chats = MsgChatV1Controller.getInstance().getAll();
            handler.sendMessageDelayed(handler.obtainMessage(R.id.msg_chat_load_chat_list, chats), 100);
        }
    }

    /**
     * Built without a looper argument, so it runs on the looper of the thread that creates the
     * fragment. It overrides dispatchMessage, calls super first, and handles three codes: 0 for
     * the deferred setup, 1 for the circle header and msg_chat_load_chat_list for a finished read.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == R.id.msg_chat_load_chat_list) {
                //发广播
                Intent intent = new Intent("ACTION_CHAT_LOAD_OVER");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // The cast expects the list from LoadThread to be an ArrayList. setChatsData must
                // run before setmList so the selections made in edit mode are carried over to the
                // new entities.
                setChatsData((ArrayList<MessageChatEntity>) msg.obj);
                adapter.setmList(chats);
                // The loading panel is hidden here as well as by the load-over broadcast.
                rl_loading.setVisibility(View.GONE);
                setTip();
            } else if (msg.what == 0) {
                // Cleared before setTitle, so the title built next is the normal or the edit one.
                isFirstLoad = false;
                initUnLoadDataUI();
                initUnloadData();
                setTitle();
                // Runs initUI and initData on the main thread. When they finish they post code 1 so
                // the circle header is refreshed.
                loadOthers();
            } else if (msg.what == 1) {
                setCircleUI();
            }
        }
    };
    /**
     * Drops the shared instance so the next newInstance call builds a new fragment.
     */
    public static void clear() {
        fragment = null;
    }

    /**
     * Replaces the receiver from onCreateView with one that also handles the list, edit and
     * profile actions.
     */
    private void registerNewReceivers() {
        // 先注销之前注册的接收器，避免泄漏和重复接收
        unregisterNewReceivers();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction("ACTION_DELETE_CHATS");
        orderFilter.addAction("ACTION_DELETE_CHATS_QUIT");
        orderFilter.addAction("ACTION_CHAT_LOAD_OVER");
        orderFilter.addAction("ACTION_UPDATE_SCHOOL");
        orderFilter.addAction("ACTION_CHAT_CHANGED");
        orderFilter.addAction("ACTION_PROFILE_CACHE_CHANGED");
        orderFilter.addAction("ACTION_PROFILE_CHANGED");
        orderFilter.addAction(MESSAGE_TAB_NEW);
        newReceiver = new NewBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
    }

    private void unregisterNewReceivers() {
        // Before any receiver has been registered there is nothing to unregister, so the call does
        // nothing.
        if (newReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
        }
    }

    private void setCircleDotUI() {
        // The dot view exists only after initHeader, so earlier calls do nothing; its visibility
        // follows RedDotController's circle flag.
        if (iv_circle_dot != null) {
            iv_circle_dot.setVisibility(RedDotController.getInstance().CircleHasNew() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The circle header shows only for accounts with power that are not bureau accounts, with an
     * enabled circle module, and outside edit mode; every other case hides it. Before initHeader,
     * ll_circle is null and nothing changes.
     */
    private void setCircleUI() {
        if (ll_circle != null) {
            if (AccountController.hasPower() && !RegisterController.getInstance().isBureau()) {
                //设置名字
                if (circleEntity != null && circleEntity.enabled) {
                    // An empty class name leaves the previous text in place.
                    if (!StringUtil.isEmpty(circleEntity.classname)) {
                        tv_circle_name.setText(circleEntity.classname);
                    }
                    ll_circle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps during edit mode are ignored.
                            if (!isEditStatus) {
                                Intent intent = new Intent(getActivity(), CircleActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    //设置红点
                    setCircleDotUI();
                    //设置显示
                    if (isEditStatus) {
                        ll_circle.setVisibility(View.GONE);

                    } else {
                        ll_circle.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_circle.setVisibility(View.GONE);
                }
            } else {
                ll_circle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The red dot is set when there is at least one unread message or the circle has something
     * new; for example, 0 unread with circle news still gives true. The flag is saved through
     * UserConfigDao before ACTION_TAB_NEW is sent, and the broadcast carries no extras.
     */
    private void sendTabNewBroadcast() {
        Intent intent = new Intent("ACTION_TAB_NEW");
        boolean hasNew = false;
        int count = MsgChatV1Controller.getInstance().getUnreadCount();
        if (count > 0 || RedDotController.getInstance().CircleHasNew()) {
            hasNew = true;
        }
        UserConfigDao.getInstance().setMessageRed(hasNew);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
