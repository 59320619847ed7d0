/*
 * Builds the "me" tab: a list with a profile header (name, phone, role badge, review banners,
 * intro and avatar) followed by menu rows from a string array, each row opening its own screen or
 * web page. A single cached instance is handed out by newInstance until clear resets it.
 * onCreateView wires everything in order: credit fetch, title, header and list, then
 * local-broadcast, feedback and push listeners, all of which onDestroy removes. Push callbacks,
 * feedback changes, account broadcasts and returning screens all end in
 * adapter.notifyDataSetChanged, and sendTabNewBroadcast saves whether any row shows something new
 * and tells the tab bar to redraw.
 */
package com.belsatra.weixiao.view.fragment.main;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.CreditController;
import com.belsatra.weixiao.controller.custom.FeedbackController;
import com.belsatra.weixiao.controller.custom.PushController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.AccountEntity;
import com.belsatra.weixiao.model.jentity.CreditRulesEntity;
import com.belsatra.weixiao.model.jentity.FeedbackEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.circle.CircleUserActivity;
import com.belsatra.weixiao.view.activity.login.TeacherJoinActivity;
import com.belsatra.weixiao.view.activity.me.EditPersonalIntroActivity;
import com.belsatra.weixiao.view.activity.me.MyQRCodeActivity;
import com.belsatra.weixiao.view.activity.me.PersonalInfoActivity;
import com.belsatra.weixiao.view.activity.me.PrivacySettingActivity;
import com.belsatra.weixiao.view.activity.me.SchoolQRCodeActivity;
import com.belsatra.weixiao.view.activity.me.SelectionOrSwitchingChildrenActivity;
import com.belsatra.weixiao.view.activity.me.SystemMessageActivity;
import com.belsatra.weixiao.view.activity.me.SystemSettingActivity;
import com.belsatra.weixiao.view.activity.other.KnowledgeWebActivity;
import com.belsatra.weixiao.view.activity.other.VIPWebViewActivity;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.adapter.MeFragmentAdapter;
import com.belsatra.weixiao.view.customview.viewpager.ImagePagerActivity;
import com.belsatra.weixiao.view.fragment.BaseFragment;

public class MeFragment extends BaseFragment implements FeedbackController.IFeedbackChangeListener {

	/**
	 * Message code that the handler turns into a list refresh plus a tab-state broadcast.
	 */
	public static final int CHECK_MESSAGE_NEW_ICON = 0x66;

	/**
	 * Row labels loaded from R.array.me_fragment_list; the click listener indexes into it by item
	 * id, so the labels must match the literals tested there.
	 */
	private String[] dataList;
	private ListView list_view;
	private View contextView;
	private MeFragmentAdapter adapter;

	private ViewHolder viewHolder;

	/**
	 * Cached instance shared by every newInstance call until clear sets it back to null.
	 */
	private static MeFragment sFragment;

	/**
	 * Registered with PushController in onCreateView; it only posts a message, so the refresh runs
	 * on the handler's thread rather than the caller's.
	 */
	private SimpleCallback callback = new SimpleCallback () {

		@Override
		public void onCallback(Object data) {
			handler.sendEmptyMessage(CHECK_MESSAGE_NEW_ICON);
		}
	};

	/**
	 * A Handler built with no looper binds to the thread that creates the fragment, so adapter
	 * work happens there.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECK_MESSAGE_NEW_ICON:
				adapter.notifyDataSetChanged();
				sendTabNewBroadcast();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};
	/**
	 * Returns the cached fragment, creating it on first use or after clear.
	 */
	public static MeFragment newInstance() {
		if(sFragment == null) {
			sFragment = new MeFragment();
		}
		return sFragment;
	}

	public static void clear() {
		sFragment = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Undoes the three registrations made in onCreateView, so callbacks stop reaching a
		// destroyed fragment.
		PushController.getInstance().unregisterMessageCenterNew();
		unregisterNewReceivers();
		FeedbackController.getInstance().unregisterMsgListener(this);
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_me, container, false);
		// Must run before setTitle and initView, which read contextView.
		setContextView(contextView);
		UsageReportManager.getInstance().putHit(11001);
		// Started before initView creates the adapter, so its callback may find adapter still null
		// and checks for that.
		updateCredit();
		setTitle();
		initView();
		// Registered after initView so the receiver can rely on viewHolder and adapter being set.
		registerNewReceivers();
		FeedbackController.getInstance().registerMsgListener(this);
		PushController.getInstance().registerMessageCenterNew(callback);
		return contextView;
	}

	@Override
	public void onResume() {
		// adapter is null until onCreateView has run; the broadcast also needs it for hasNew.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			sendTabNewBroadcast();
		}
		// A teacher without power gets the profile reloaded each time the tab resumes.
		if(AccountController.isTeacher() && !AccountController.hasPower()) {
			RegisterController.getInstance().getProfile(null);
		}
		super.onResume();
	}

	private void setTitle() {
		// Default title; for non-bureau users the fourth entry of the comma-separated tab names
		// replaces it when present and non-empty. For "A,B,C,D" the title becomes "D"; for "A,B,C"
		// it stays the default.
		String title = "我";
		if(!RegisterController.getInstance().isBureau()) {
			String[] tabs = UserConfigDao.getInstance().getTabNames().split(",");
			if(tabs.length > 3) {
				String tabMe = tabs[3];
				if(!StringUtil.isEmpty(tabMe)) {
					title = tabMe;
				}
			}
		}
		updateSubTitleBar(contextView, title, -1, null);
		setleftTitleBarBtnVisable(contextView, View.INVISIBLE);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initUI(View view) {
	}

	/**
	 * Fragment从可见切换到不可见，或者相反
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser) {
			// Same profile refresh as onResume, run when the tab becomes visible inside a pager.
			if(AccountController.isTeacher() && !AccountController.hasPower()) {
				RegisterController.getInstance().getProfile(null);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	protected void initData() {
	}

	private void initView() {
		list_view = (ListView) contextView.findViewById(R.id.list_view);
		// The header is added before setAdapter; older ListView versions reject addHeaderView
		// after an adapter is set.
		initHeader();
		dataList = getResources().getStringArray(R.array.me_fragment_list);
		adapter = new MeFragmentAdapter(getActivity(), dataList);
		// Called after the adapter exists because sendTabNewBroadcast reads adapter.hasNew.
		sendTabNewBroadcast();
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Fetches the user's credit, stores it in ConfigDao and redraws the list; a null result leaves
	 * the stored value and the list unchanged.
	 */
	private void updateCredit() {
		CreditController.newInstance().getMyCredit(new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if(data != null) {
					CreditRulesEntity entity = (CreditRulesEntity) data;
					ConfigDao.getInstance().setUserCredit(entity.credit);
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void initHeader() {
		View headerView = View.inflate(getActivity(), R.layout.header_me_fragment, null);
		setHeaderView(headerView);
		// The whole header opens the personal info screen; the title extra here is a resource id,
		// not a string.
		viewHolder.ll_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
				intent.putExtra("title", R.string.personal_info);
				startActivity(intent);
			}
		});
		list_view.addHeaderView(headerView);
	}

	/**
	 * Creates viewHolder from the header before filling it, since setAccount writes straight into
	 * viewHolder.
	 */
	private View setHeaderView(View header) {
		viewHolder = new ViewHolder(header);
		setAccount(AccountController.getAccount());
		return header;
	}

	private void setAccount(final AccountEntity entity) {
		// Review banners for teachers: checked 1 hides both, 2 shows only ll_check_fail, any other
		// value shows only ll_checked. Non-teachers see neither.
		if(AccountController.isTeacher()) {
			if (entity.checked == 1) {
				viewHolder.ll_checked.setVisibility(View.GONE);
				viewHolder.ll_check_fail.setVisibility(View.GONE);
			} else if (entity.checked == 2) {
				viewHolder.ll_checked.setVisibility(View.GONE);
				viewHolder.ll_check_fail.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ll_checked.setVisibility(View.VISIBLE);
				viewHolder.ll_check_fail.setVisibility(View.GONE);
			}
		} else {
			viewHolder.ll_checked.setVisibility(View.GONE);
			viewHolder.ll_check_fail.setVisibility(View.GONE);
		}
		viewHolder.tv_real_name.setText(ConfigDao.getInstance().getRealName());
		String tel = ConfigDao.getInstance().getTel();
		// An empty phone shows a "not bound" label instead of the number.
		if(StringUtil.isEmpty(tel)) {
			viewHolder.tv_class.setText("注册手机:" + "暂未绑定");
		} else {
			viewHolder.tv_class.setText("注册手机:" +tel);
		}
		viewHolder.tv_check.setOnClickListener(onClickListener);
		// The listener is set before setClickable below, because setOnClickListener makes the view
		// clickable again and would undo the false set when an intro already exists.
		viewHolder.tv_whats_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EditPersonalIntroActivity.class);
				intent.putExtra("title", getString(R.string.personal_intro));
				intent.putExtra("field", "spacenote");
				intent.putExtra("value", entity.whatsUp);
				intent.putExtra("hint", getString(R.string.personal_intro_hint));
				startActivityForResult(intent, 0);
			}
		});
		// With an intro present the text is shown and tapping is disabled; with none, a blue
		// prompt stays clickable to open the editor.
		if(!StringUtil.isEmpty(entity.whatsUp)) {
			viewHolder.tv_whats_up.setText(entity.whatsUp);
			viewHolder.tv_whats_up.setTextColor(getResources().getColor(R.color.setting_font_color));
			viewHolder.tv_whats_up.setClickable(false);
		} else {
			viewHolder.tv_whats_up.setText(getString(R.string.whats_up_1));
			viewHolder.tv_whats_up.setTextColor(getResources().getColor(R.color.blue_common));
			viewHolder.tv_whats_up.setClickable(true);
		}
		// Only sex == 1 gets the boy icon; every other value, including unset, gets the girl icon.
		if(entity.sex == 1) {
			viewHolder.iv_gander.setBackgroundResource(R.drawable.icon_boy);
		} else {
			viewHolder.iv_gander.setBackgroundResource(R.drawable.icon_girl);
		}
		// The extra query parameter is appended with "&", so this relies on the avatar URL already
		// carrying a query string; the full-screen viewer below uses the same URL.
		AccountController.setEduinAvatar(getActivity(), viewHolder.iv_avatar, ConfigDao.getInstance().getAvatarUrl() + "&original=1");

		viewHolder.iv_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				String[] photos = {ConfigDao.getInstance().getAvatarUrl() + "&original=1"};
				intent.putExtra("image_urls", photos);
				startActivity(intent);
			}
		});


		// Role badge background is picked student, then parent, with every other role falling
		// through to the teacher style.
		if(AccountController.isStudent()) {
			viewHolder.tv_status.setBackgroundResource((R.drawable.bg_status_student));
		} else if(AccountController.isParent()) {
			viewHolder.tv_status.setBackgroundResource((R.drawable.bg_status_parent));
		} else {
			viewHolder.tv_status.setBackgroundResource((R.drawable.bg_status_teacher));
		}
		// Spaces around the title pad the text inside the badge background.
		viewHolder.tv_status.setText(" " + AccountController.getTitle()  + " ");

		// iv_new is only updated for teachers; for other roles it keeps whatever visibility the
		// layout gives it.
		if(AccountController.isTeacher()) {
			if(UserConfigDao.getInstance().isJobNew() || UserConfigDao.getInstance().isSubjectNew()) {
				viewHolder.iv_new.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_new.setVisibility(View.GONE);
			}
		}

		// Only non-bureau students see their student number, with a "none yet" label when it is
		// empty.
		if(AccountController.isStudent() && !RegisterController.getInstance().isBureau()) {
			viewHolder.tv_children_id.setVisibility(View.VISIBLE);
			if(StringUtil.isEmpty(AccountController.getAccount().student_number)) {
				viewHolder.tv_children_id.setText("ID: 暂无");
			} else {
				viewHolder.tv_children_id.setText("ID: " + AccountController.getAccount().student_number );
			}
		} else {
			viewHolder.tv_children_id.setVisibility(View.GONE);
		}
	}

	/**
	 * Attached to tv_check in the header; opens the teacher join screen with reset set.
	 */
	protected OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), TeacherJoinActivity.class);
			intent.putExtra("reset", true);
			startActivity(intent);
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows report a negative id through the header wrapper adapter, so they are
			// skipped; other ids are used as indexes into dataList.
			if(id < 0) return;
			String type = dataList[(int) id];
			// Rows are told apart by comparing their label text, so changing a label in the string
			// array without changing it here leaves that row doing nothing.
			if("切换子女".equals(type)) {
				Intent intent = new Intent(getActivity(), SelectionOrSwitchingChildrenActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else if("VIP专区".equals(type)) {
				Intent intent = new Intent(getActivity(), VIPWebViewActivity.class);
				String url = "";
				// Each web row picks the test or live host by MainConfig.isTestService, then
				// appends MainConfig.getAPI() and, for some pages, the class id and student number
				// id as query parameters.
				if(MainConfig.isTestService) {
					url = "https://test.campus-app.example/open/index.php/WebView/Pay/k12Pay?";
				} else {
					url = "https://www.campus-app.example/open/index.php/WebView/Pay/k12Pay?";
				}
				url += MainConfig.getAPI() + "&cid=" + ConfigDao.getInstance().get_Cid() + "&student_number_id=" +
						ConfigDao.getInstance().getStudentNumberId();
				intent.putExtra("url", url);
				startActivity(intent);
			} else if("我的工资".equals(type)) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				String url = "";
				if(MainConfig.isTestService) {
					url = "https://test.campus-app.example/open/index.php/WebView/MyWages/index?";
				} else {
					url = "https://www.campus-app.example/open/index.php/WebView/MyWages/index?";
				}
				url += MainConfig.getAPI();
				intent.putExtra("url", url);
				intent.putExtra("hideRightButton", true);
				startActivity(intent);
			    UsageReportManager.getInstance().putHit(11025);
			} else if("我的动态".equals(type)) {
				Intent intent = new Intent(getActivity(), CircleUserActivity.class);
				intent.putExtra("title", type);
				intent.putExtra("uid", ConfigDao.getInstance().getUID());
				startActivity(intent);
			} else if("我的知识库".equals(type)) {
				Intent intent = new Intent(getActivity(), KnowledgeWebActivity.class);
				String url = "";
				if(MainConfig.isTestService) {
					url = "https://test.campus-app.example/open/index.php/WebView/Knowledge/myConsole?";
				} else {
					url = "https://www.campus-app.example/open/index.php/WebView/Knowledge/myConsole?";
				}
				url += MainConfig.getAPI() + "&cid=" + ConfigDao.getInstance().get_Cid() + "&student_number_id=" +
						ConfigDao.getInstance().getStudentNumberId();
				intent.putExtra("url", url);
				startActivity(intent);
			} else if("我的二维码".equals(type)) {
				Intent intent = new Intent(getActivity(), MyQRCodeActivity.class);
				startActivity(intent);
			} else if("学校二维码".equals(type)) {
				Intent intent = new Intent(getActivity(), SchoolQRCodeActivity.class);
				startActivity(intent);
			} else if("我的积分".equals(type)) {
				// Clears the credit "new" flag and refreshes the list before leaving, then reloads
				// credit, so the row and the tab badge are correct on return.
				ConfigDao.getInstance().setShowCreditNew(false);
				adapter.notifyDataSetChanged();
				updateCredit();
				Intent intent = new Intent(getActivity(), VIPWebViewActivity.class);
				String url = "";
				if(MainConfig.isTestService) {
					url = "https://test.campus-app.example/open/index.php/WebView/Separate/integralNew?";
				} else {
					url = "https://www.campus-app.example/open/index.php/WebView/Separate/integralNew?";
				}
				url += MainConfig.getAPI() + "&cid=" + ConfigDao.getInstance().get_Cid() + "&student_number_id=" +
						ConfigDao.getInstance().getStudentNumberId();
				intent.putExtra("url", url);
				intent.putExtra("hideTitle", true);
				startActivity(intent);

				sendTabNewBroadcast();
			} else if("我的消息".equals(type)) {
				Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
				intent.putExtra("title", type);
				startActivity(intent);
				// Resets the unread message count to zero and rebroadcasts so the tab badge clears
				// straight away.
				UserConfigDao.getInstance().setSystemMessageNewCount(0);
				adapter.notifyDataSetChanged();
				sendTabNewBroadcast();
			} else if("账号及隐私".equals(type)) {
				Intent intent = new Intent(getActivity(), PrivacySettingActivity.class);
				intent.putExtra("title", getString(R.string.account_and_privacy));
				// Opened for a result; onActivityResult redraws the list when it ends with
				// RESULT_OK.
				startActivityForResult(intent, 0);
			} else if("用户帮助".equals(type)){
				// Any new marker on this row is redrawn before the help page opens; no flag is
				// changed here.
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", "用户帮助");
				intent.putExtra("type", WebViewActivity.TYPE_HELP);
				String url = "";
				if(MainConfig.isTestService) {
					url = "https://test.campus-app.example/open/index.php/WebView/UserHelp/index";
				} else {
					url = "https://www.campus-app.example/open/index.php/WebView/UserHelp/index";
				}
				intent.putExtra("url", url);
				startActivity(intent);
			} else if("系统设置".equals(type)) {
				Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
				intent.putExtra("title", getString(R.string.system_settings));
				startActivityForResult(intent, 0);
			}
		}
	};

	/**
	 * Called by FeedbackController while this fragment is registered (from onCreateView to
	 * onDestroy).
	 */
	@Override
	public  void onFeedbackChanged(FeedbackEntity entity) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Saves adapter.hasNew into the bureau or the normal flag, depending on account type, before
	 * broadcasting, so a receiver of ACTION_TAB_NEW reads the value just stored. Needs a non-null
	 * adapter.
	 */
	private void sendTabNewBroadcast() {
		Intent intent = new Intent("ACTION_TAB_NEW");
		if(RegisterController.getInstance().isBureau()) {
			UserConfigDao.getInstance().setBreauMeRed(adapter.hasNew());
		} else {
			UserConfigDao.getInstance().setMeRed(adapter.hasNew());
		}
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request here uses code 0, so only resultCode decides whether to redraw.
		if(resultCode == Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}
	//老师认证结果
	private final static String TEACHER_APPLY_RESULT = "teacher_apply_result";

	/**
	 * Holds the header's views, looked up once from the inflated header layout in setHeaderView.
	 */
	static final class ViewHolder {

        TextView tv_status;
		ImageView iv_avatar;
		ImageView iv_gander;
		TextView tv_whats_up;
		TextView tv_class;
		TextView tv_real_name;
		LinearLayout ll_all;
		LinearLayout ll_checked;
		LinearLayout ll_check_fail;
		TextView tv_check;
		LinearLayout ll_qr_code;
		ImageView iv_new;
		TextView tv_children_id;

		public ViewHolder(View view) {
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			iv_gander = (ImageView) view.findViewById(R.id.iv_gander);
			tv_whats_up = (TextView) view.findViewById(R.id.tv_whats_up);
			tv_class = (TextView) view.findViewById(R.id.tv_class);
			tv_real_name = (TextView) view.findViewById(R.id.tv_real_name);
			ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
			ll_checked = (LinearLayout) view.findViewById(R.id.ll_checked);
			ll_check_fail = (LinearLayout) view.findViewById(R.id.ll_check_fail);
			tv_check = (TextView) view.findViewById(R.id.tv_check);
			iv_new = (ImageView) view.findViewById(R.id.iv_new);
			tv_children_id = (TextView) view.findViewById(R.id.tv_children_id);
		}
	}

	/**
	 * Listens on the local broadcast bus for the teacher review result and avatar changes;
	 * NewBroadcastReceiver handles both the same way.
	 */
	private void registerNewReceivers() {
		// A view built again replaces the receiver of the earlier view.
		unregisterNewReceivers();
		IntentFilter orderFilter = new IntentFilter();
		orderFilter.addAction(TEACHER_APPLY_RESULT);
		orderFilter.addAction("ACTION_AVATAR_CHANGED");
		newReceiver = new NewBroadcastReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
	}

	/**
	 * 注销
	 */
	private void unregisterNewReceivers() {
		// Does nothing before the first registration, while newReceiver is still null.
		if(newReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
		}
	}


	/**
	 * Set by registerNewReceivers and used by unregisterNewReceivers to remove the current
	 * receiver.
	 */
	private BroadcastReceiver newReceiver = null;
	/**
	 * 老师认证结果或头像变更时刷新头部信息和标题
	 */
	private class NewBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// viewHolder is null until the header is built, so the header and list refresh waits
			// for it, while the title is always rebuilt.
			if(viewHolder != null) {
				setAccount(AccountController.getAccount());
				adapter.notifyDataSetChanged();
			}
			setTitle();
		}

	}
}
