/*
 * Shows the contacts tree in a list with a search header, loading it only when the account has
 * power, and showing a role-based tip otherwise. The "otherSchool" extra from the host activity's
 * intent picks which ContactsController call fetches the data. The controller callback posts each
 * result to a Handler, whose setUI carries the old groups' expansion state into the new list
 * through checkData before giving it to the adapter. Local broadcasts for accept and update
 * trigger a reload, and a profile change redraws the list. Taps reported by the adapter open a
 * user profile for person nodes or a message screen for group nodes.
 */
package com.belsatra.weixiao.view.fragment.contacts;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.ContactsController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.model.jentity.ContactsPersonEntity;
import com.belsatra.weixiao.view.activity.contacts.MessageActivity;
import com.belsatra.weixiao.view.activity.contacts.SearchContactsActivity;
import com.belsatra.weixiao.view.activity.me.UserProfileActivity;
import com.belsatra.weixiao.view.adapter.ContactsTreeAdapter;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment {
	/**
	 * Holds the instance that newInstance returns until clear drops it, so the next newInstance
	 * call builds a new fragment.
	 */
	private static ContactsFragment sFragment;
	public static final String ACTION_ACCEPT = "ACTION_ACCEPT";
	public static final String ACTION_SEARCH = "ACTION_SEARCH";
	public static final String ACTION_UPDATE_CONTACTS = "action_update_contacts";
	public static final String PERSONCHAT = "person";// 私聊
	public static final String GROUPCHAT = "group";// 群聊
	public static List<ContactsPersonEntity> contactPersons = new ArrayList<ContactsPersonEntity>();

	private RelativeLayout rl_loading;
	private ListView lv_list;
	private LinearLayout ll_search;
	/**
	 * The list currently shown, or null until the first list reply. checkData reads it for
	 * expansion state, and the search header hands it to the search screen.
	 */
	private ArrayList<ContactsPersonEntity> list;
	private View contextView;
	private ContactsTreeAdapter adapter;
	private boolean otherSchool;

	public static ContactsFragment newInstance() {
		if (sFragment == null) {
			sFragment = new ContactsFragment();
		}
		return sFragment;
	}

	/**
	 * Drops the shared instance and unregisters the receiver, which onDestroy also does.
	 */
	public void clear() {
		sFragment = null;
		unregisterMyReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerMyReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterMyReceiver();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_contacts, container, false);

		// Must be read before initData, because getContacts uses it to choose the request.
		otherSchool = getActivity().getIntent().getBooleanExtra("otherSchool", false);

		initUI(contextView);

		initData();

		return contextView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void initUI(View view) {
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		lv_list = (ListView) view.findViewById(R.id.lv_list);

		// The header is added before setAdapter is called, because older ListView versions accept
		// header views only before an adapter is set.
		setHeaderUI();

		adapter = new ContactsTreeAdapter(getActivity());
		adapter.otherSchool = getActivity().getIntent().getBooleanExtra("otherSchool", false);
		adapter.setCallback(callback);
		lv_list.setAdapter(adapter);

		// Created in initUI, which onCreateView runs before initData, so getContacts always finds
		// a controller.
		controller = new ContactsController();
	}

	private void setHeaderUI() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_contacts, null);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchContactsActivity.class);
				// Hands the list over through a static field on the search activity. The field is
				// null if no load has finished yet.
				SearchContactsActivity.list = list;
				startActivity(intent);
			}
		});
		// Passing false for isSelectable keeps the header out of the list's item clicks, so only
		// its own listener reacts to taps.
		lv_list.addHeaderView(view, null, false);
	}

	@Override
	protected void initData() {
		if (AccountController.hasPower()) {
			getContacts();
			rl_loading.setVisibility(View.VISIBLE);
		} else {
			// Without power, a teacher with checked 0 or 2 gets the matching tip, any other
			// checked value shows no tip, and every other role is asked to join a class.
			if (AccountController.isTeacher()) {
				if (AccountController.getAccount().checked == 0) {
					showTipsView(contextView, "请耐心等待审批。");
				} else if (AccountController.getAccount().checked == 2) {
					showTipsView(contextView, "您还未获得教师身份，请递交申请。");
				}
			} else {
				showTipsView(contextView, "请加入班级。");
			}
			rl_loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private ContactsController controller;
	/**
	 * The adapter reports taps here. An entity whose node is neither value, and any object that is
	 * not an entity, is ignored.
	 */
	private SimpleCallback callback = new SimpleCallback() {
		@Override
		public void onCallback(Object object) {
			if (object instanceof ContactsPersonEntity) {
				ContactsPersonEntity entity = (ContactsPersonEntity) object;
				// node must be non-null here, because equals is called on it.
				if (entity.node.equals(PERSONCHAT)) {// 个人即私聊
					Intent intent = new Intent(getActivity(), UserProfileActivity.class);
					intent.putExtra("extra_uid_prifile", entity.id);
					intent.putExtra("sid", entity.sid);
					startActivity(intent);
				} else if (entity.node.equals(GROUPCHAT)) {// 群聊
					Intent intent = new Intent(getActivity(), MessageActivity.class);
					intent.putExtra("gid", entity.id);
					startActivity(intent);
				}
			}
		}
	};

	private void getContacts() {
		if (otherSchool) {
			controller.getOtherSchoolContacts(new SimpleCallback() {
				@Override
				public void onCallback(Object object) {
					// The result is posted with what 0, so setUI runs on the handler's thread
					// rather than on the thread that delivered the callback.
					handler.sendMessage(handler.obtainMessage(0, object));
				}
			});
		} else {
			controller.getContacts(true, new SimpleCallback() {
				@Override
				public void onCallback(Object object) {
					handler.sendMessage(handler.obtainMessage(0, object));
				}
			});
		}
	}

	/**
	 * Overriding dispatchMessage sends every message to setUI, whatever its what value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			setUI(msg.obj);
		}
	};

	private void setUI(Object object) {
		rl_loading.setVisibility(View.GONE);
		// A result that is not a list leaves the adapter's current data in place. The count check
		// below then decides whether the empty tip appears.
		if (object instanceof List<?>) {
			list = checkData(list, (ArrayList<ContactsPersonEntity>) object);
			adapter.setData(list, false);
		}

		if (adapter.getCount() == 0) {
			showTipsView(contextView, "暂无相关数据");
		} else {
			hideTipsView(contextView);
		}
	}

	/**
	 * 将旧列表中同名分组的展开状态带到新列表中
	 */
	private ArrayList<ContactsPersonEntity> checkData(ArrayList<ContactsPersonEntity> olderList, ArrayList<ContactsPersonEntity> newList) {
		// Returns newList after copying state from any old group that has the same name, recursing
		// into their children. For example, an expanded old group "A" makes the new group "A"
		// expanded, and its child groups are matched the same way. Groups that exist only in the
		// old list are dropped.
		if (olderList == null) {
			return newList;
		}
		for (ContactsPersonEntity entity : olderList) {
			for (ContactsPersonEntity result : newList) {
				if (entity.hasChild() && result.hasChild()) {
					if (entity.name.equals(result.name)) {
						result.expanded = entity.expanded;
						result.data = checkData(entity.data, result.data);
					}
				}
			}
		}
		return newList;
	}

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without power, every broadcast is ignored.
			if (AccountController.hasPower()) {
				String action = intent.getAction();
				if (ACTION_ACCEPT.equals(action) || ACTION_UPDATE_CONTACTS.equals(action)) {
					getContacts();
					rl_loading.setVisibility(View.VISIBLE);
				} else if ("ACTION_PROFILE_CHANGED".equals(action)) {
					// A profile change only redraws the rows, and only when the intent carries an
					// "entity" extra.
					if (intent.hasExtra("entity")) {
						adapter.notifyDataSetChanged();
					}
				} else if (ACTION_SEARCH.equals(action)) {
				}
			}
		}
	};

	private void registerMyReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_ACCEPT);
		filter.addAction(ACTION_ACCEPT);
		filter.addAction(ACTION_UPDATE_CONTACTS);
		filter.addAction("ACTION_PROFILE_CHANGED");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, filter);
	}

	private void unregisterMyReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
	}

}
