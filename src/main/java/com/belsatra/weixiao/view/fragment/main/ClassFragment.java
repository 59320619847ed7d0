/*
 * Shows the user's classes, either as a pull-to-refresh list or, when there is exactly one class,
 * as an embedded ClassDetailView. Loading waits until the fragment first becomes visible, and then
 * runs in two handler stages. Message 0 sets up the list, spinner and title, then starts a thread
 * that records a usage hit and wires listeners before posting message 1. Message 1 builds the
 * detail view, registers the reload receiver and fetches the class list. Every fetch result passes
 * through setView, which sets the title and the tip panel and picks list or detail. Local
 * broadcasts redraw or reload the screen, and the tab red-dot flag is stored and then announced
 * with ACTION_TAB_NEW.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.ClassController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.ApplyEntity;
import com.belsatra.weixiao.model.jentity.MyClassEntity;
import com.belsatra.weixiao.model.jentity.MyClassListEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.classes.JoinClassListActivity;
import com.belsatra.weixiao.view.activity.classes.MyClassDetailActivity;
import com.belsatra.weixiao.view.adapter.MyClassAdapter;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;
import com.belsatra.weixiao.view.fragment.BaseFragment;
import com.belsatra.weixiao.view.fragment.ClassDetailView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassFragment extends BaseFragment {
	private static final String TAG = "ClassFragment";
	private Context context;
	public static final String CLASS_CHANGED = "CLASS_CHANGED";
	private View contextView;
	private XListView lv_classes;
	private Button btn_join_class;
	private TextView tv_tips_text;
	private MyClassAdapter myClassAdapter;
	private RelativeLayout rl_tips;
	/**
	 * Replaced only by a successful list reply. After an error reply, setView renders the previous
	 * list again.
	 */
	private MyClassListEntity listEntity;
	private static ClassFragment sFragment;
	private ClassDetailView classDetailView;
	/**
	 * Reset in onCreate, with contextView, so a recreated fragment builds its view and loads again
	 * on its next visible hint.
	 */
	private boolean isFirstLoad = true;

	public static ClassFragment newInstance() {
		if (sFragment == null) {
			sFragment = new ClassFragment();
		}
		return sFragment;
	}

	/**
	 * Only resets the shared instance. Receivers are released in onDestroy.
	 */
	public static void clear() {
		sFragment = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstLoad = true;
		contextView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view built since onCreate is handed back as it is when the fragment is attached again:
		// it was loaded once on the first visible hint, and its receiver, which onDestroy
		// unregisters, is registered once.
		if (contextView == null) {
			contextView = inflater.inflate(R.layout.fragment_class, container, false);
			setContextView(contextView);
			// Only the red-dot receiver is registered here. The reload receiver waits for the
			// second loading stage.
			registerNewDotReceivers();
		}
		return contextView;
	}

	/**
	 * Receives CLASS_CHANGED and ACTION_CHAT_CHANGED, and every such broadcast reloads the list.
	 * It is null until message 1 has been handled.
	 */
	private BroadcastReceiver newReceiver = null;
	/**
	 * Receives ACTION_UPDATE_CLASS. Both receivers are NewBroadcastReceiver instances, which
	 * branch on the action.
	 */
	private BroadcastReceiver newDotReceiver = null;

	private void registerNewDotReceivers() {
		IntentFilter orderFilter = new IntentFilter();
		orderFilter.addAction("ACTION_UPDATE_CLASS");
		newDotReceiver = new NewBroadcastReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newDotReceiver, orderFilter);
	}

	@Override
	protected void initUI(View view) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isFirstLoad == true) {
			isFirstLoad = false;
			// Posting the message, instead of calling the setup directly, runs it on the handler's
			// thread after this call returns.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * 耗时操作
	 */
	private void loadOthers() {
		// 初始化操作
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 统计
				UsageReportManager.getInstance().putHit(8001);
				// Runs on the background thread. When it finishes, message 1 continues the setup
				// on the handler's thread.
				initView();
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The order matters: initUnLoadDataUI sets lv_classes, which initView uses, and
			// initClassDetail creates classDetailView, which setView needs once getData replies.
			if (msg.what == 0) {
				initUnLoadDataUI();

				loadOthers();
			} else {
				initClassDetail();

				registerNewReceivers();

				getData();
			}
		}
	};

	/**
	 * 耗时操作
	 */
	private void getData() {
		rl_loading.setVisibility(View.VISIBLE);
		// Passes async false, so a failed first load shows no toast and only the tip panel reports
		// the error.
		getMyClassList(false);
	}

	private RelativeLayout rl_loading;

	private void initUnLoadDataUI() {
		contextView.findViewById(R.id.ll_class_detail).setVisibility(View.GONE);

		rl_loading = (RelativeLayout) contextView.findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);

		lv_classes = (XListView) contextView.findViewById(R.id.lv_classes);
		lv_classes.setPullLoadEnable(false);         //要上拉加载就需要true
		lv_classes.setPullRefreshEnable(true);
		lv_classes.setHeaderBackgroundResource(R.color.common_growth_bg);

		View headerView = View.inflate(getActivity(), R.layout.header_fragment_class, null);
		// Passing false for isSelectable keeps the header out of item clicks.
		lv_classes.addHeaderView(headerView, null, false);

		// The adapter starts with no data until the first reply arrives.
		myClassAdapter = new MyClassAdapter(null, getActivity());
		lv_classes.setAdapter(myClassAdapter);
		initTitle();
	}

	@Override
	public void onResume() {
		// Forwards resume to the detail view, which exists only after the second loading stage.
		if (classDetailView != null) {
			classDetailView.onResume();
		}
		super.onResume();
	}

	private void initTitle() {
		upDateFragmentTitleV3("班级");
	}

	private void setTitle() {
		String title = "班级";
		if (listEntity != null && !StringUtil.isEmpty(listEntity.module)) {
			title = listEntity.module;
		}
		// Parents and students get a plain title. Every other role also gets an add icon that
		// leads to joining a class.
		if (AccountController.isParentOrStudent()) {
			upDateFragmentTitleV3(title);
		} else {
			upDateFragmentTitleV3(title, R.drawable.icon_add_right, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					teacherJoinClass();
				}
			});
		}
	}

	private void teacherJoinClass() {
		// 有权限则进入加入班级列表
		if (AccountController.hasPower()) {
			Intent intent = new Intent(getActivity(), JoinClassListActivity.class);
			startActivity(intent);
		} else {
			ToastUtil.showShortToast(AccountController.getPowerMessage());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		context = getActivity();
		lv_classes.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads with async true, so a failed reload shows a toast.
				getMyClassList(true);
			}

			@Override
			public void onLoadMore() {

			}
		});
		lv_classes.setOnItemClickListener(listener);
		rl_tips = (RelativeLayout) contextView.findViewById(R.id.rl_tips);
		btn_join_class = (Button) contextView.findViewById(R.id.btn_join_class);
		tv_tips_text = (TextView) contextView.findViewById(R.id.tv_tips_text);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id is used as the adapter index, which assumes MyClassAdapter's item ids
			// equal its item positions. The position argument would also count the header rows
			// above the items.
			int index = (int) id;
			MyClassEntity currClass = (MyClassEntity) myClassAdapter.getItem(index);
			if (currClass != null) {
				Intent intent = new Intent(getActivity(), MyClassDetailActivity.class);
				intent.putExtra("cid", currClass.tagid);
				Log.e(TAG, "onItemClick: cid is " + currClass.tagid);
				MainApplication app = (MainApplication) getActivity().getApplication();
				// Also stores the chosen class id on the application object.
				app.setCid(String.valueOf(currClass.tagid));
				intent.putExtra("className", currClass.tagname);
				startActivity(intent);
			}
		}
	};
	/**
	 * Set from the "loadingVisible" extra of reload broadcasts, defaulting to true.
	 * getMyClassDetail passes its negation to the detail view.
	 */
	boolean loadingVisible = true;

	private void onLoad() {
		lv_classes.stopRefresh();
		lv_classes.stopLoadMore();
		// Stamps the list's refresh time as month-day hour:minute.
		SimpleDateFormat temp = new SimpleDateFormat("MM-dd HH:mm");
		String time = temp.format(new Date());
		lv_classes.setRefreshTime(time);
	}

	@Override
	public void onDestroy() {
		unregisterNewReceivers();
		// Clearing the adapter marks the screen as gone, and late class-list callbacks check this.
		myClassAdapter = null;
		if (classDetailView != null) {
			classDetailView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 从服务器获取班级列表
	 */
	private void getMyClassList(boolean async) {
		// Each class-list request also refreshes the red dots.
		RedDotController.getInstance().getRedDots();
		ClassController.getInstance().getMyClassList(async, new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				Log.e(TAG, "onCallback: classApplicationList " + object);
				// onDestroy has released the adapter: the screen is gone and the reply is dropped.
				if (myClassAdapter == null) {
					return;
				}
				if (object instanceof ResultEntity) {
					ResultEntity res = (ResultEntity) object;
					ToastUtil.showShortToast(res.getMessage());
				} else if (object instanceof MyClassListEntity) {
					listEntity = (MyClassListEntity) object;
					if (listEntity.list != null) {
						// Stores how many classes are joined, for example 0 for an empty list.
						ConfigDao.getInstance().setClassHasJoin(listEntity.list.size());
					}
					sendTabNewBroadcast();
				} else {
					// Any other result toasts only on async requests, and listEntity keeps its
					// previous value.
					if (async) {
						ToastUtil.showLongToast(R.string.network_or_server_error);
					}
				}
				// Runs for every outcome, including errors, so the spinner and pull-to-refresh
				// always stop while the screen lives.
				setView();
			}
		});
	}

	private void setView() {
		rl_loading.setVisibility(View.GONE);

		setTitle();

		setNoteView();

		// Exactly one class shows the detail view. Zero, several, or no reply yet shows the list.
		// For example, a list of size 1 calls getMyClassDetail, and a list of size 3 goes to the
		// adapter.
		if (listEntity != null && listEntity.list != null && listEntity.list.size() == 1) {
			getMyClassDetail();
		} else {
			if (listEntity != null) {
				myClassAdapter.setData(listEntity.list);
				myClassAdapter.notifyDataSetChanged();
			} else {
				myClassAdapter.setData(null);
				myClassAdapter.notifyDataSetChanged();
			}
			lv_classes.setVisibility(View.VISIBLE);
			classDetailView.setVisibility(View.GONE);
		}
		onLoad();
	}

	private void setNoteView() {
		// A non-empty list hides the panel. An empty list shows either a join prompt or the
		// pending application with a cancel button. A missing list shows the error text with no
		// button.
		if (listEntity != null && listEntity.list != null) {
			if (listEntity.list.isEmpty()) {
				ApplyEntity applyEntity = null;
				if (listEntity != null && listEntity.applies != null && listEntity.applies.size() > 0) {
					// Only the first pending application is shown.
					applyEntity = listEntity.applies.get(0);
				}

				if (applyEntity == null) {
					tv_tips_text.setText("暂未加入班级，\n赶快加入自己的大家庭吧~");
					btn_join_class.setText("加入班级");
					btn_join_class.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 如果是老师加入则跳转老师加入的逻辑
							if (AccountController.isTeacher()) {
								teacherJoinClass();
							} else {
								// 学生或家长则检查登记信息
								Intent intent = new Intent();
								RegisterController.getInstance().checkRecord(getActivity(), intent, 0);
							}
						}
					});
				} else {
					tv_tips_text.setText(applyEntity.tagname);
					btn_join_class.setText("取消申请");
					final ApplyEntity entity = applyEntity;
					btn_join_class.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelApply(entity.cid, entity.id);
						}
					});
				}
				btn_join_class.setVisibility(View.VISIBLE);
				rl_tips.setVisibility(View.VISIBLE);
			} else {
				rl_tips.setVisibility(View.GONE);
			}
		} else {
			rl_tips.setVisibility(View.VISIBLE);
			tv_tips_text.setText(getString(R.string.network_or_server_error));
			btn_join_class.setVisibility(View.GONE);
		}
	}

	private void cancelApply(long cid, long id) {
		// The spinner stays up after a ResultEntity reply, because the reload's setView hides it.
		// Any other reply hides it here.
		rl_loading.setVisibility(View.VISIBLE);
		ClassController.getInstance().cancelApply(cid, id, new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				if (object instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) object;
					ToastUtil.showShortToast(resultEntity.getMessage());
					// After cancelling, the list is reloaded and the profile is fetched again.
					getMyClassList(true);
					RegisterController.getInstance().getProfile(null);
				} else {
					rl_loading.setVisibility(View.GONE);
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private void registerNewReceivers() {
		IntentFilter orderFilter = new IntentFilter();
		orderFilter.addAction(CLASS_CHANGED);
		orderFilter.addAction("ACTION_CHAT_CHANGED");
		newReceiver = new NewBroadcastReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
	}

	private class NewBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// ACTION_UPDATE_CLASS only redraws and republishes the tab dot, without a network
				// request.
				if ("ACTION_UPDATE_CLASS".equals(action)) {
					if (myClassAdapter != null) {
						myClassAdapter.notifyDataSetChanged();
					}
					sendTabNewBroadcast();
				} else {
					// A sender can pass "loadingVisible" false to reload without showing the
					// spinner.
					loadingVisible = intent.getBooleanExtra("loadingVisible", true);
					if (loadingVisible) {
						rl_loading.setVisibility(View.VISIBLE);
					}
					getMyClassList(true);
				}
			}
		}
	}


	private void unregisterNewReceivers() {
		// The null checks cover a destroy that comes before either receiver is registered, as when
		// the second stage never ran.
		if (newDotReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newDotReceiver);
		}
		if (newReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
		}
	}

	private void initClassDetail() {
		classDetailView = new ClassDetailView();
		classDetailView.setContextView(contextView);
		// Hidden until setView finds exactly one class.
		classDetailView.setVisibility(View.GONE);
		classDetailView.setCallback(new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				// 隐藏班级详情并重新加载班级列表
				classDetailView.setVisibility(View.GONE);
				rl_loading.setVisibility(View.VISIBLE);
				getMyClassList(true);
			}
		});
	}

	private void getMyClassDetail() {
		if (classDetailView != null) {
			if (listEntity != null && listEntity.list != null && listEntity.list.size() > 0) {
				classDetailView.initClassDetailView(getActivity(), true, listEntity.list.get(0).tagid, listEntity.list.get(0).tagname);
				classDetailView.setVisibility(View.VISIBLE);
				classDetailView.onCreate();
				// Passes the opposite of loadingVisible: a silent broadcast reload, where
				// loadingVisible is false, passes true.
				classDetailView.getMyClassDetail(loadingVisible == true ? false : true);
				lv_classes.setVisibility(View.GONE);
			} else {
				classDetailView.setVisibility(View.GONE);
				lv_classes.setVisibility(View.VISIBLE);
			}
		}
	}

	private void sendTabNewBroadcast() {
		Intent intent = new Intent("ACTION_TAB_NEW");
		// The flag is stored before the broadcast goes out.
		UserConfigDao.getInstance().setClassRed(RedDotController.getInstance().classesHasNew());
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
}
