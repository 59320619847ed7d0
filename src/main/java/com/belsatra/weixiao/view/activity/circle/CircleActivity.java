/*
 * Shows a paged feed of circle posts for one chosen class or for the whole scope, with ads mixed
 * in and a header that counts new messages. Loading starts with the ad request, and its callback
 * goes on to fetch the first page whether or not ads arrived. Each page result lands in
 * handleCircleData, which keeps the server data in circleEntity, rebuilds the displayed list
 * seeEntity with ads inserted, and hands off to handleUI. The field cid is the shared scope: the
 * title popup, refresh, load-more and the class-change broadcasts all reload through getCircleData
 * with it. Local broadcasts and the message handler raise the new-message counter, and the
 * SendView callback appends replies into existing posts.
 */
package com.belsatra.weixiao.view.activity.circle;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.CircleController;
import com.belsatra.weixiao.controller.custom.GrowthController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.AppUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.CircleAdEntity;
import com.belsatra.weixiao.model.jentity.CircleEntity;
import com.belsatra.weixiao.model.jentity.CircleItemEntity;
import com.belsatra.weixiao.model.jentity.CircleReplyListEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.model.jentity.ShareEntity;
import com.belsatra.weixiao.model.jentity.SpaceProfileEntity;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.activity.smallvideo.ShootVideoActivity;
import com.belsatra.weixiao.view.adapter.CircleAdapter;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.customview.CustomPopupWindow;
import com.belsatra.weixiao.view.customview.SendView;
import com.belsatra.weixiao.view.customview.glide.GlideCircleTransform;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CircleActivity extends BaseActivity{

	private static final String TAG= "CircleActivity";

	public static final String ACTION_CIRCLE_MESSAGE_CHANGED = "ACTION_CIRCLE_MESSAGE_CHANGED";

	private CircleController controller;
	private GrowthController growthController;
	/**
	 * Class scope of the feed; 0 means the whole scope, and is set together with the all-scope
	 * title in the popup.
	 */
	private long cid;
	/**
	 * Read from the launching intent and passed only to the message list screen.
	 */
	private long mid;

	private LinearLayout ll_message;

	/**
	 * Server data as received, merged across pages; it holds profile and classes, which seeEntity
	 * does not carry.
	 */
	private CircleEntity circleEntity;
	/**
	 * Display copy of circleEntity.list with ads inserted; it is set to null after a failed load,
	 * which makes handleUI show the error.
	 */
	private CircleEntity seeEntity;
	/**
	 * Ads from the ad request; kept across reloads and inserted again each time seeEntity is
	 * rebuilt.
	 */
	private CircleAdEntity circleAdEntity;
	private XListView lv_all;
	private CircleAdapter adapter_all;
	private RelativeLayout rl_loading;
	private Dialog loadingDialog;
	private TextView tv_message;
	private ImageView iv_my_avatar;

	private PopupWindow popupWindow;
	private TextView tv_title;
	private ImageView iv_title;
	private LinearLayout ll_title;
	private LinearLayout ll_title_center;

	private SpaceProfileEntity spaceProfileEntity;
	/**
	 * Error result of the last page request, or null on success or on an unknown failure.
	 */
	private ResultEntity resultEntity;

	/**
	 * Class list of the current circleEntity; classNames holds their names at the same indexes, so
	 * a popup position maps back to a list entry.
	 */
	private ArrayList<ShareEntity> list;
	private String[] classNames;

	private SendView send_view;

	/**
	 * Receives the results of sending from send_view. A reply list is appended to the post whose
	 * id matches its tid, and the count rises by one per callback. Because seeEntity.list holds
	 * the same item objects as circleEntity.list, the adapter shows the change without a rebuild.
	 * Any other result shows a toast, and the loading dialog is dismissed in every case.
	 */
	private SimpleCallback callback = new SimpleCallback() {
		@Override
		public void onCallback(Object data) {
			if (data instanceof CircleReplyListEntity) {
				CircleReplyListEntity listEntity = (CircleReplyListEntity) data;
				for (CircleItemEntity itemEntity : circleEntity.list) {
					if (itemEntity.id == listEntity.tid) {
						itemEntity.comments.list.addAll(listEntity.list);
						itemEntity.comments.count++;
						adapter_all.notifyDataSetChanged();
					}
				}
			}else{
				if (data instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) data;
					ToastUtil.showShortToast(resultEntity.getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
			loadingDialog.dismiss();
		}
	};

	// message 2 carries a new circle message, optionally with the sender's avatar
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Counts the message even when no avatar is present, unlike updateCircleMessage, which
			// ignores intents without one.
			if (msg.what == 2 && circleEntity != null && circleEntity.profile != null) {
				if (msg.obj instanceof JSONObject) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						if (jsonObject.has("avatar")) {
							circleEntity.profile.messageAvatar = jsonObject.getString("avatar");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				circleEntity.profile.messageCount++;
				setMessageView();
			}
		}
	};

	private BroadcastReceiver newReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_list);
		LinearLayout ll_bg_all = (LinearLayout)findViewById(R.id.ll_bg_all);
		// initView must run before initUI, which writes to tv_title and send_view; receivers are
		// registered before the first load starts.
		initView();
		initUI();
		registerNewReceivers();
		// Lets send_view adjust its layout when the soft keyboard opens or closes.
		AppUtils.addOnSoftKeyBoardListener(ll_bg_all, this, new AppUtils.OnSoftKeyBoardVisibleListener() {
			@Override public void softKeyOpen() {
				send_view.notifyBoardCloseViewChange(true);
			}
			@Override public void softKeyClose() {
				send_view.notifyBoardCloseViewChange(false);
			}
		});
		getData();
	}

	/**
	 * Rebuilds classNames from circleEntity.classes; if classes is null, the previous names are
	 * left in place.
	 */
	private void getClassList(){
		list = circleEntity.classes;
		if(list != null) {
			classNames = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				classNames[i] = list.get(i).name;
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first, so no broadcast reaches this activity while its
		// controllers are being cleared.
		unregisterNewReceivers();
		controller = null;
		growthController = null;
		send_view.clearController();
		super.onDestroy();
	}

	private void initView() {
		mid = getIntent().getLongExtra("mid", 0);
		loadingDialog = CustomDialog.createCustomLoadingDialog(this);
		send_view = (SendView)findViewById(R.id.send_view);
		send_view.setVisibility(View.GONE);
		send_view.setCallBack(callback);
		// cid still holds its default 0 here, since no class has been chosen yet.
		send_view.initView(CircleActivity.this, cid, 0, this.loadingDialog, 4);
		send_view.setIconForCircle();
		ll_title = (LinearLayout )findViewById(R.id.ll_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		ll_title.setVisibility(View.VISIBLE);
		ll_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(circleEntity!=null) {
					showPopupWindow();
				}
			}
		});
		lv_all = (XListView) findViewById(R.id.lv_all);
		lv_all.setXListViewListener(allXListViewListener);
		// Returns false so the list still handles the touch and scrolls; the touch only closes an
		// open send_view.
		lv_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (send_view.getVisibility() == View.VISIBLE) {
					send_view.hideView();
				}
				return false;
			}
		});
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		// The loading overlay stays up until a handleUI call hides it.
		rl_loading.setVisibility(View.VISIBLE);
		controller = new CircleController();
		growthController = new GrowthController();
		initHeader();
	}

	private void initUI() {
		updateSubTitleBar("", R.drawable.icon_edit_for_white_bg,  new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog();
			}
		});
		if(RegisterController.getInstance().isBureau()){
			tv_title.setText("全员");
		}else {
			tv_title.setText("全校");
		}
		if(send_view != null && send_view.getVisibility() == View.VISIBLE) {
			send_view.hideView();
			hideSoftKeyBoard(this);
		}
	}

	private void showPopupWindow() {
		// The popup is built once with the first class names seen; classNames changes from later
		// reloads do not reach it.
		if (popupWindow == null) {
			popupWindow = CustomPopupWindow.getCustomPopupWindow(this, classNames, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A class pick takes the title and cid from the same list index and
							// reloads from the first page; the second listener resets to cid 0 and
							// the all-scope title.
							tv_title.setText(list.get(position).name);
							cid = list.get(position).cid;
							popupWindow.dismiss();
							loadingDialog.show();
							getCircleData(0);
						}
					}
					, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(RegisterController.getInstance().isBureau()){
								tv_title.setText("全员");
							}else {
								tv_title.setText("全校");
							}
							cid = 0;
							popupWindow.dismiss();
							loadingDialog.show();
							getCircleData(0);
						}
					}
			);

			// The arrow icon reverts to the shrink image on every dismiss, including taps outside,
			// pairing with the spread image set when the popup is shown.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					iv_title.setImageResource(R.drawable.item_list_shrink);
				}
			});
		}

		// Shifts the popup left by half of 200 density units; with a density of 3.0 that is 300
		// pixels.
		int right = (int) (200.0F * ConfigDao.getInstance().getDensity() / 2.0F);
		ll_title_center = (LinearLayout )findViewById(R.id.ll_title_center);
		popupWindow.showAsDropDown(ll_title_center, -right, 0);
		iv_title.setImageResource(R.drawable.item_list_spread);
	}

	private void initHeader() {
		View view = LayoutInflater.from(this).inflate(R.layout.header_circle, null);
		ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		iv_my_avatar = (ImageView) view.findViewById(R.id.iv_my_avatar);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		// The header is added before any adapter is set on the list.
		lv_all.addHeaderView(view);
		ll_message.setOnClickListener(onClickListener);
	}

	@Override
	public void onBackPressed() {
		// An open send_view takes the back press and closes instead of leaving the screen.
		if(send_view != null && send_view.getVisibility() == View.VISIBLE ) {
			send_view.hideView();
		}else {
			super.onBackPressed();
		}
	}


	private void getData() {
		getAdvertisement();
	}

	private void getAdvertisement() {
		controller.getAdvertisement(cid, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				handleAdData(data);
			}
		});

	}

	// ads are loaded first so that they can be merged into the first page of circle data
	private void handleAdData(Object data) {
		if (data instanceof CircleAdEntity) {
			circleAdEntity = (CircleAdEntity) data;
			Log.e(TAG, "onCallback: ad data is " + data.toString());
		}
		getCircleData(0);
	}

	/**
	 * The success path is taken when seeEntity exists. A failed first-page load replaces the list
	 * area with a tips view, while a failed load-more only shows a toast, so the posts already
	 * loaded stay visible. In every path the overlay, the loading dialog and the pull indicators
	 * are cleared.
	 */
	private void handleUI(int startIndex) {
		if(seeEntity != null) {
			// With no server data, only the empty-state tips are updated and the loading
			// indicators are left as they are.
			if(circleEntity == null) {
				if(adapter_all == null || adapter_all.getCount() == 0) {
					showTipsView("暂无信息");
				} else {
					hideTipsView();
				}
				return;
			}
			updateSubTitleBar("", R.drawable.icon_edit_for_white_bg,  new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog();
				}
			});
			// The adapter is created once and then fed each new seeEntity.
			if (adapter_all == null) {
				adapter_all = new CircleAdapter(CircleActivity.this, seeEntity, send_view, cid);
				lv_all.setAdapter(adapter_all);
			} else {
				adapter_all.setData(seeEntity);
				adapter_all.notifyDataSetChanged();
			}
			// Load-more is offered only while the server reports another page.
			lv_all.setPullLoadEnable(seeEntity.hasNext);

			// The message header is refreshed only after a first-page load, since profile changes
			// only when circleEntity is replaced.
			if(startIndex == 0) {
				setMessageView();
			}
			getClassList();
			if (adapter_all == null || adapter_all.getCount() == 0) {
				showTipsView("暂无信息");
			} else {
				hideTipsView();
			}
		} else {
			if (resultEntity != null) {
				if (startIndex == 0) {
					showTipsView(resultEntity.getMessage());
				} else {
					ToastUtil.showShortToast(resultEntity.getMessage());
				}
			} else {
				if (startIndex == 0) {
					showTipsView(getString(R.string.network_or_server_error));
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		}
		rl_loading.setVisibility(View.GONE);
		loadingDialog.dismiss();
		onLoad(lv_all);
	}

	/**
	 * Needs circleEntity.profile to be set. The header shows the count, for example 3 new
	 * messages, and hides at 0; the avatar is loaded either way.
	 */
	private void setMessageView() {
		if (circleEntity.profile.messageCount > 0) {
			ll_message.setVisibility(View.VISIBLE);
			tv_message.setText(circleEntity.profile.messageCount + "条新消息");
		} else {
			ll_message.setVisibility(View.GONE);
		}
		Glide.with(MainApplication.getContext())
				.load(circleEntity.profile.messageAvatar)
				.centerCrop()
				.transform(new GlideCircleTransform(this))
				.into(iv_my_avatar);
	}

	private void onLoad(XListView lv) {
		lv.stopRefresh();
		lv.stopLoadMore();
		// Records when the list last finished loading, as month-day hour:minute.
		SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
		String time = timeFormat.format(new Date());
		lv.setRefreshTime(time);
	}

	private XListView.IXListViewListener allXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			getCircleData(0);
		}

		@Override
		public void onLoadMore() {
			// The offset is the count of server items only, excluding inserted ads, so ads do not
			// skew paging: with 20 posts and 2 ads shown, the next request starts at 20.
			int startIndex = 0;
			if (circleEntity != null && circleEntity.list != null){
				startIndex = circleEntity.list.size();
			}
			getCircleData(startIndex);
		}
	};

	private void getCircleData(final int startIndex) {
		// The page size comes from a string resource, parsed as an integer.
		int size = Integer.valueOf(getString(R.string.size));
		controller.getCircle(cid, startIndex, size, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				handleCircleData(startIndex, data);
			}
		});
	}

	private void handleCircleData(int startIndex, Object data) {
		if (data instanceof CircleEntity) {
			CircleEntity entity = (CircleEntity) data;
			Log.e(TAG, "handleCircleData:------->> data is  " + entity.toString());
			// A first page, or any page that arrives after circleEntity was cleared, replaces
			// everything, including profile and classes; later pages only append items and update
			// hasNext.
			if (startIndex == 0 || circleEntity == null) {
				circleEntity = entity;  //开始循环时，主要赋值circleEntity.profile....
			} else {
				//加载更多
				circleEntity.list.addAll(entity.list);
				circleEntity.hasNext = entity.hasNext;
			}
			getFinalSeeEntity();
			resultEntity = null;
		} else if (data instanceof ResultEntity) {
			seeEntity = null;
			resultEntity = (ResultEntity) data;
		} else {
			seeEntity = null;
			resultEntity = null;
		}
		handleUI(startIndex);
	}

	/**
	 * Copies item references, not the items, so an edit to a post shows in both lists. Ads go in
	 * their list order, each at its position minus one, but only when that index does not exceed
	 * the number of server items. With 10 posts, an ad at position 3 lands at index 2, and an ad
	 * at position 15 is skipped until enough pages are loaded. Earlier inserts shift later
	 * entries.
	 */
	private void getFinalSeeEntity() {
		seeEntity = new CircleEntity();
		seeEntity.list = new ArrayList<CircleItemEntity>();
		seeEntity.list.addAll(circleEntity.list);
		seeEntity.hasNext = circleEntity.hasNext;

		if(circleAdEntity != null && circleAdEntity.message != null && circleAdEntity.message.size() != 0) {
			int size = circleEntity.list.size();
			int adSize = circleAdEntity.message.size();
			for (int i = 0; i < adSize; i++) {
				CircleItemEntity itemEntity = circleAdEntity.message.get(i);  //添加广告信息
				int place = itemEntity.position - 1;
				if (size >= place) {
					seeEntity.list.add(place, itemEntity); //插入了广告位置
				}
			}
		}
	}

	/**
	 * Items 0 and 1 open the post screen with type 0 or 1. Item 2 switches the target to the video
	 * shooting screen with tag 101. Each choice carries the current cid.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] items = {"发布动态", "分享链接","小视频"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(CircleActivity.this, CirclePostActivity.class);
				if (i == 0) {
					intent.putExtra("type", 0);
					intent.putExtra("title", "发布动态");
				} else if (i == 1) {
					intent.putExtra("type", 1);
					intent.putExtra("title", "分享链接");
				}else if(i==2){
					intent.setClass(CircleActivity.this, ShootVideoActivity.class);
					intent.putExtra("title", "小视频");
					intent.putExtra("tag",101);
				}
				intent.putExtra("cid",cid);
				startActivityForResult(intent,0);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opening the message list clears the local counter and the red dot, and tells other
			// screens through ACTION_UPDATE_SCHOOL.
			switch (v.getId()) {
				case R.id.ll_message:
					Intent toCircleMessage = new Intent(CircleActivity.this, CircleMessageListActivity.class);
					toCircleMessage.putExtra("title", getString(R.string.circle_messages));
					toCircleMessage.putExtra("mid",mid);
					toCircleMessage.putExtra("cid", cid);
					startActivity(toCircleMessage);
					circleEntity.profile.messageCount = 0;
					ll_message.setVisibility(View.GONE);
					RedDotController.getInstance().clearCircleNew(0);
					LocalBroadcastManager.getInstance(CircleActivity.this).sendBroadcast(new Intent("ACTION_UPDATE_SCHOOL"));
					break;
			}
		}
	};

	private class NewBroadcastReceiver extends BroadcastReceiver {

		public NewBroadcastReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (ACTION_CIRCLE_MESSAGE_CHANGED.equals(action)) {
				updateCircleMessage(intent);
			} else if ("CLASS_CHANGED".equals(action) || "new_circle".equals(action)) {
				// A class change or a new post clears circleEntity, so the reload replaces it
				// whole, and the overlay stays shown until handleUI runs.
				rl_loading.setVisibility(View.VISIBLE);
				circleEntity = null;
				getCircleData(0);
			}else if("remove_circle".equals(action)){
				// Finds the post by id in the server list; if several match, the last one is used.
				// The display list is then rebuilt, so ad indexes are worked out again.
				CircleItemEntity myItemEntity = null;
				CircleItemEntity newItemEntity = (CircleItemEntity)intent.getSerializableExtra("entity");
				if(newItemEntity !=null && circleEntity!=null && circleEntity.list!=null) {
					for (CircleItemEntity itemEntity : circleEntity.list) {
						if(newItemEntity.id == itemEntity.id){
							myItemEntity = itemEntity;
						}
					}
				}
				if(myItemEntity != null) {
					circleEntity.list.remove(myItemEntity);
					getFinalSeeEntity();
					adapter_all.setData(seeEntity);
					adapter_all.notifyDataSetChanged();
				}
			}
		}

	}

	void registerNewReceivers() {

			IntentFilter orderFilter = new IntentFilter();
			orderFilter.addAction(ACTION_CIRCLE_MESSAGE_CHANGED);
			orderFilter.addAction("CLASS_CHANGED");
			orderFilter.addAction("new_circle");
			orderFilter.addAction("remove_circle");

			newReceiver = new NewBroadcastReceiver();
			// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
			LocalBroadcastManager.getInstance(this).registerReceiver(newReceiver, orderFilter);

	}

	void unregisterNewReceivers(){
		// Skips the call when no receiver was ever registered.
		if (newReceiver ==null) {
			return;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(newReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateCircleMessage(Intent intent) {
		// Ignored when there is no avatar extra, or before a page has supplied a profile.
		if (intent == null || !intent.hasExtra("avatar")) {
			return;
		}
		if (circleEntity == null || circleEntity.profile == null) {
			return;
		}
		circleEntity.profile.messageAvatar = intent.getStringExtra("avatar");
		circleEntity.profile.messageCount++;
		setMessageView();
	}

}
