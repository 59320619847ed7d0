/*
 * Base class for the app's fragments that adds shared screen chrome: turning server JSON replies
 * into pass or fail with a toast, a tips panel, two kinds of title bar and a network-error strip.
 * The sub title bar is found through a view passed to each call. The V3 title, the error strip and
 * the weather text are found through the view given to setContextView, which must be called before
 * them. Receivers registered in onViewCreated feed a handler that shows or hides the error strip,
 * and a weather-loaded broadcast that refreshes the tv_tem text. Subclasses supply initUI and
 * initData.
 */
package com.belsatra.weixiao.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.ApiKeyController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.AppUtils;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.NetWorkUtil;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;

public abstract class BaseFragment extends Fragment {

	/**
	 * True when the handler last found no network (AppUtils.netState() returned 0), false when it
	 * found one. Only the handler writes it; subclasses can read it.
	 */
	protected boolean isBreak;

	/**
	 * Hook each subclass implements. This class never calls it, so the subclass decides when it
	 * runs.
	 */
	protected abstract void initUI(View v);

	protected abstract void initData();

	/**
	 * Non-null exactly while the connectivity receiver is registered with the activity, which lets
	 * unregisterConnectionState run safely more than once.
	 */
	private ConnectionStateChangedReceiver connectionStateChangedReceiver;

	/**
	 * Root view for the V3 title, the network-error strip and the weather text. Several methods
	 * dereference it without a null check.
	 */
	private View contextView;
	/**
	 * Time of the last connectivity message the handler acted on, used to drop messages that
	 * arrive within 100 ms of it.
	 */
	private long time;

	/**
	 * 统一处理服务器返回的json, 总入口
	 * 
	 * @param json
	 */
	protected boolean handleJson(String json) {
		// Returns true only when JsonUtils.isSuccess accepts the reply. A null json means the
		// request produced no reply, so a generic network or server error toast is shown. A failed
		// reply toasts the server's own message unless it is empty. When the fragment is detached
		// it returns false at once with no toast, which also guards the getString call below.
		boolean result = false;
		if (getActivity() == null) {
			return false;
		}
		if (json == null) {
			String message = getString(R.string.network_or_server_error);
			ToastUtil.showLongToast(message);
		} else {
			if (!JsonUtils.isSuccess(json)) {
				String message = JsonUtils.getMessage(json);
				if (!TextUtils.isEmpty(message)) {
					ToastUtil.showLongToast(message);
				}
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * The rl_tips panel is the gate: if the view lacks it, nothing else is touched. The icon keeps
	 * its previous background unless the notice text matches the network or server error string.
	 */
	public void showTipsView(View view, String notice) {
		if (view != null) {
			LinearLayout rl_tips = (LinearLayout) view
					.findViewById(R.id.rl_tips);
			if (rl_tips != null) {
				rl_tips.setVisibility(View.VISIBLE);
			} else {
				return;
			}
			View iv_tips_icon = view.findViewById(R.id.iv_tips_icon);
			if (iv_tips_icon != null) {
				iv_tips_icon.setVisibility(View.VISIBLE);
			}
			TextView textView = ((TextView) view.findViewById(R.id.tv_tips_text));
			if (textView != null) {
				textView.setText(notice);
			}
			// The match is by exact text, so a notice that only resembles the error string leaves
			// the icon unchanged.
			String error = getString(R.string.network_or_server_error);
			if (error.equals(notice)) {
				setTipsIcon(view, R.drawable.icon_network_error);
			}
		}
	}

	/**
	 * The drawable goes on the view's background, not its image source, so it stretches to the
	 * view's bounds.
	 */
	public void setTipsIcon(View view, int tipsIcon) {
		ImageView iv_tips_icon = (ImageView) view
				.findViewById(R.id.iv_tips_icon);
		if (iv_tips_icon != null) {
			iv_tips_icon.setBackgroundResource(tipsIcon);
		}

	}

	public void hideTipsView(View view) {
		if (view != null) {
			LinearLayout rl_tips = (LinearLayout) view
					.findViewById(R.id.rl_tips);
			if (rl_tips != null) {
				rl_tips.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets up the sub title bar with an optional right icon. The text-button area is always hidden
	 * here. A rightIconResourceId of -1 means no icon, and makes the right area INVISIBLE, so it
	 * still keeps its space. The left area always finishes the host activity.
	 */
	protected void updateSubTitleBar(View view, String title,
			int rightIconResourceId, OnClickListener onClickListener) {
		TextView tv = (TextView) view
				.findViewById(R.id.sub_title_bar_tv_title);
		if (tv != null) {
			// Titles longer than 12 characters shrink to 16.7sp. For example, a 13-character title
			// shrinks while a 12-character one keeps its layout size. The size is never reset, so
			// a reused view stays small.
			if (title != null && title.length() > 12) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.7f);
			}
			tv.setText(title);
		}
		LinearLayout rightTextLL = (LinearLayout) view
				.findViewById(R.id.sub_title_bar_ll_btn_right);
		if (rightTextLL != null) {
			rightTextLL.setVisibility(View.GONE);
		}
		RelativeLayout leftLL = (RelativeLayout) view
				.findViewById(R.id.sub_title_bar_ll_left);
		RelativeLayout rightLL = (RelativeLayout) view
				.findViewById(R.id.sub_title_bar_ll_right);
		// The left and right areas already found are passed in so setTitleBarColor does not look
		// them up again.
		setTitleBarColor(view, leftLL, rightLL);

		ImageView rightIcon = (ImageView) view
				.findViewById(R.id.sub_title_bar_img_right);
		if (rightIcon != null) {
			if (rightIconResourceId != -1) {
				rightIcon.setBackgroundResource(rightIconResourceId);
				rightLL.setVisibility(View.VISIBLE);
			} else {
				if (rightLL != null) {
					rightLL.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (leftLL != null) {
			leftLL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		if (rightLL != null) {
			rightLL.setOnClickListener(onClickListener);
		}
		LinearLayout ll_title_bar_top = (LinearLayout) view
				.findViewById(R.id.ll_title_bar_top);
		if (ll_title_bar_top != null) {
			// The top strip is shown only on KitKat (API 19) and above and hidden below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ll_title_bar_top.setVisibility(View.VISIBLE);
			} else {
				ll_title_bar_top.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each short overload calls the seven-argument version, passing -1 for "no button" and null
	 * for "no avatar" or "no listener".
	 */
	public void upDateFragmentTitleV3(String title, String userAvatar,
			OnClickListener avatarClick) {
		upDateFragmentTitleV3(title, userAvatar, avatarClick, -1, null, -1,
				null);
	}

	public void upDateFragmentTitleV3(String title, int firstBtnResource,
			OnClickListener firstClick) {
		upDateFragmentTitleV3(title, null, null, firstBtnResource, firstClick,
				-1, null);
	}

	public void upDateFragmentTitleV3(String title, int firstBtnResource,
			OnClickListener firstClick, int secondBtnResource,
			OnClickListener secondClick) {
		upDateFragmentTitleV3(title, null, null, firstBtnResource, firstClick,
				secondBtnResource, secondClick);
	}

	public void upDateFragmentTitleV3(String title) {
		upDateFragmentTitleV3(title, null, null, -1, null, -1, null);
	}

	/**
	 * Requires contextView to be set and to contain all six views, because none of them is
	 * null-checked. The weather text is re-read from ConfigDao on every call. A null listener or
	 * an empty title leaves whatever was set before. Only whether userAvatar is empty matters: the
	 * image itself comes from AccountController.setAvatar.
	 */
	public void upDateFragmentTitleV3(String title, String userAvatar,
			OnClickListener avatarClick, int firstBtnResource,
			OnClickListener firstClick, int secondBtnResource,
			OnClickListener secondClick) {

		TextView tv_title = (TextView) contextView
				.findViewById(R.id.tv_title);
		ImageView iv_right_btn_first = (ImageView) contextView
				.findViewById(R.id.iv_right_btn_first);
		ImageView iv_right_btn_second = (ImageView) contextView
				.findViewById(R.id.iv_right_btn_second);
		FrameLayout fl_school_user_avatar = (FrameLayout) contextView
				.findViewById(R.id.fl_school_user_avatar);
		ImageView iv_user_avatar = (ImageView) contextView
				.findViewById(R.id.iv_user_avatar);
		TextView tv_tem = (TextView) contextView.findViewById(R.id.tv_tem);
		tv_tem.setText(ConfigDao.getInstance().getCityWeatherAndTime());
		if (firstClick != null) {
			iv_right_btn_first.setOnClickListener(firstClick);
		}
		if (secondClick != null) {
			iv_right_btn_second.setOnClickListener(secondClick);
		}
		if (!StringUtil.isEmpty(title)) {
			tv_title.setText(title);
		}
		if (StringUtil.isEmpty(userAvatar)) {
			fl_school_user_avatar.setVisibility(View.GONE);
		} else {
			AccountController.setAvatar(getActivity(),
					iv_user_avatar);
			fl_school_user_avatar.setVisibility(View.VISIBLE);
		}
		if (avatarClick != null) {
			iv_user_avatar.setOnClickListener(avatarClick);
		}
		// -1 hides a button. Any other value is used as its background drawable.
		if (firstBtnResource == -1) {
			iv_right_btn_first.setVisibility(View.GONE);
		} else {
			iv_right_btn_first.setVisibility(View.VISIBLE);
			iv_right_btn_first.setBackgroundResource(firstBtnResource);
		}

		if (secondBtnResource == -1) {
			iv_right_btn_second.setVisibility(View.GONE);
		} else {
			iv_right_btn_second.setVisibility(View.VISIBLE);
			iv_right_btn_second.setBackgroundResource(secondBtnResource);
		}
	}

	/**
	 * The text argument only decides visibility and is never written into the view. With a
	 * listener the colour becomes v3_title_right_text_white_p, and without one it becomes
	 * v3_title_right_text_white_d. A listener attached earlier stays in place.
	 */
	public void setV3TitleRightBtnText(String text, OnClickListener onClick) {
		TextView tv_right_btn_first = (TextView) contextView
				.findViewById(R.id.tv_right_btn_first);
		if (tv_right_btn_first != null) {
			if (StringUtil.isEmpty(text)) {
				tv_right_btn_first.setVisibility(View.GONE);
			} else {
				tv_right_btn_first.setVisibility(View.VISIBLE);
			}
			if (onClick != null) {
				tv_right_btn_first.setOnClickListener(onClick);
				tv_right_btn_first
						.setTextColor(getResources().getColor(
								R.color.v3_title_right_text_white_p));
			} else {
				tv_right_btn_first
						.setTextColor(getResources().getColor(
								R.color.v3_title_right_text_white_d));
			}
		}
	}

	/**
	 * Counterpart of updateSubTitleBar with a text button instead of an icon. The icon area is
	 * always GONE. The text area is VISIBLE when rightText is non-empty and INVISIBLE otherwise,
	 * and it receives the click listener.
	 */
	protected void updateSubTitleTextBar(View view, String title,
			String rightText, OnClickListener onClickListener) {
		TextView tv = (TextView) view
				.findViewById(R.id.sub_title_bar_tv_title);
		if (tv != null) {
			if (title != null && title.length() > 12) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.7f);
			}
			tv.setText(title);
		}
		RelativeLayout leftLL = (RelativeLayout) view
				.findViewById(R.id.sub_title_bar_ll_left);
		RelativeLayout rightLL = (RelativeLayout) view
				.findViewById(R.id.sub_title_bar_ll_right);
		setTitleBarColor(view, leftLL, rightLL);
		if (rightLL != null) {
			rightLL.setVisibility(View.GONE);
		}
		LinearLayout rightTextLL = (LinearLayout) view
				.findViewById(R.id.sub_title_bar_ll_btn_right);
		TextView rightBtn = (TextView) view
				.findViewById(R.id.sub_title_bar_btn_right);
		if (!StringUtil.isEmpty(rightText)) {
			if (rightBtn != null) {
				rightBtn.setText(rightText);
			}
			if (rightTextLL != null) {
				rightTextLL.setVisibility(View.VISIBLE);
			}
		} else {
			if (rightTextLL != null) {
				rightTextLL.setVisibility(View.INVISIBLE);
			}
		}
		if (leftLL != null) {
			leftLL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		if (rightTextLL != null) {
			rightTextLL.setOnClickListener(onClickListener);
		}
		LinearLayout ll_title_bar_top = (LinearLayout) view
				.findViewById(R.id.ll_title_bar_top);
		if (ll_title_bar_top != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ll_title_bar_top.setVisibility(View.VISIBLE);
			} else {
				ll_title_bar_top.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only recolours the bar and sets the title. Visibility and listeners are left as they were.
	 */
	protected void updateTitleText(View view, String title) {
		TextView tv = (TextView) view
				.findViewById(R.id.sub_title_bar_tv_title);
		setTitleBarColor(view, null, null);
		if (tv != null) {
			if (title != null && title.length() > 12) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.7f);
			}
			tv.setText(title);
		}
	}

	/**
	 * The value goes straight to setVisibility, so callers pass View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	public void setleftTitleBarBtnVisable(View view, int leftVisible) {
		RelativeLayout leftIcon = (RelativeLayout) view
				.findViewById(R.id.sub_title_bar_ll_left);
		if (leftIcon != null) {
			leftIcon.setVisibility(leftVisible);
		}
	}

	public void setIconNewVisible(View view, int visibility) {
		ImageView iv_new = (ImageView) view.findViewById(R.id.iv_new);
		if (iv_new != null) {
			iv_new.setVisibility(visibility);
		}
	}

	public void setRightTitleBarBtnVisable(View view, int rightVisible) {
		RelativeLayout rightIcon = (RelativeLayout) view
				.findViewById(R.id.sub_title_bar_ll_right);
		if (rightIcon != null) {
			rightIcon.setVisibility(rightVisible);
		}
	}

	public void setLeftTitleBarBtnListener(View view,
			OnClickListener leftListener) {
		RelativeLayout leftIcon = (RelativeLayout) view
				.findViewById(R.id.sub_title_bar_ll_left);
		if (leftIcon != null) {
			leftIcon.setOnClickListener(leftListener);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both receivers are registered here and released in onDestroy; a view created more than
		// once releases the earlier pair first. getActivity() must not be null at this point.
		unregisterConnectionState();
		unRegisterWeatherReceiver();
		registerConnectionState();
		registerWeatherReceiver();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// connectionStateChangedReceiver is only set in registerConnectionState and cleared once
		// unregistered, so the null check covers a fragment whose view was never created.
		unregisterConnectionState();
		unRegisterWeatherReceiver();
		super.onDestroy();
	}

	/**
	 * Registers with the host activity for the system connectivity action, so it must be
	 * unregistered through an attached activity as well.
	 */
	private void registerConnectionState() {
		connectionStateChangedReceiver = new ConnectionStateChangedReceiver();
		IntentFilter orderFilter = new IntentFilter();
		orderFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(connectionStateChangedReceiver,
				orderFilter);
	}

	private void unregisterConnectionState() {
		if (connectionStateChangedReceiver != null) {
			getActivity().unregisterReceiver(connectionStateChangedReceiver);
			connectionStateChangedReceiver = null;
		}
	}

	/**
	 * 设置fragment 的contextView
	 * 
	 * @param view
	 */
	public void setContextView(View view) {
		this.contextView = view;
	}

	/**
	 * The broadcast receiver posts message 1 with a 500 ms delay. Each message that arrives more
	 * than 100 ms after the last one handled re-reads the network state and updates isBreak and
	 * the error strip. For example, two messages 50 ms apart cause only one update.
	 */
	Handler connectionStateChangedHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				if ((System.currentTimeMillis() - time) > 100) {
					time = System.currentTimeMillis();
					if (AppUtils.netState() != 0) {
						isBreak = false;
						setConnectionState(isBreak, 1);
					} else {
						isBreak = true;
						setConnectionState(isBreak, 1);
					}
				}

			}
		}
	};

	/**
	 * Shows the strip while the network is down. On a connected check it hides the strip and calls
	 * ApiKeyController's check, which happens on every reconnect and every resume with a network.
	 * Nothing happens until contextView holds an ll_network_error.
	 */
	private void setConnectionState(boolean isBreak, int state) {
		if (contextView != null) {
			LinearLayout ll_network_error = (LinearLayout) contextView
					.findViewById(R.id.ll_network_error);
			if (ll_network_error != null) {
				if (isBreak) {
					if (ll_network_error != null) {
						ll_network_error.setVisibility(View.VISIBLE);
					}
				} else {
					if (ll_network_error != null) {
						ll_network_error.setVisibility(View.GONE);
					}
					ApiKeyController.getInstance().checkBaiduApiKey();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checks the network directly through NetWorkUtil on each resume, without the handler's
		// delay and without updating isBreak.
		setConnectionState(!NetWorkUtil.checkNet(getActivity()), 0);
	}

	/**
	 * Colours the sub title bar in the bureau style or the default style, depending on
	 * RegisterController. Left or right areas passed as null are looked up in the view. Every view
	 * used must exist in the layout, because none is null-checked.
	 */
	public void setTitleBarColor(View view, RelativeLayout ll_left,
			RelativeLayout ll_right) {
		TextView tv_title = (TextView) view
				.findViewById(R.id.sub_title_bar_tv_title);
		RelativeLayout rl_title = (RelativeLayout) view
				.findViewById(R.id.rl_title);
		LinearLayout sub_title_bar_ll_btn_right = (LinearLayout) view
				.findViewById(R.id.sub_title_bar_ll_btn_right);
		if (ll_left == null) {
			ll_left = (RelativeLayout) view
					.findViewById(R.id.sub_title_bar_ll_left);
		}
		if (ll_right == null) {
			ll_right = (RelativeLayout) view
					.findViewById(R.id.sub_title_bar_ll_right);
		}
		if (RegisterController.getInstance().isBureau()) {
			tv_title.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			rl_title.setBackgroundResource(R.color.bureau_common_title_bg);
			ll_left.setBackgroundResource(R.drawable.sel_bureau_btn_title);
			ll_right.setBackgroundResource(R.drawable.sel_bureau_btn_title);
			sub_title_bar_ll_btn_right
					.setBackgroundResource(R.drawable.sel_bureau_btn_title);
		} else {
			tv_title.setTextColor(getActivity().getResources().getColor(
					R.color.button_white_abovetext_color));
			rl_title.setBackgroundResource(R.color.white);
			ll_left.setBackgroundResource(R.drawable.sel_btn_title);
			ll_right.setBackgroundResource(R.drawable.sel_btn_title);
			sub_title_bar_ll_btn_right
					.setBackgroundResource(R.drawable.sel_btn_title);
		}

	}

	/**
	 * Ignores connectivity broadcasts until contextView is set, and otherwise only schedules the
	 * handler.
	 */
	public class ConnectionStateChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (contextView != null) {
				connectionStateChangedHandler.sendEmptyMessageDelayed(1, 500);
			}
		}
	}

	/**
	 * Senders must send this action through LocalBroadcastManager, because the receiver is
	 * registered there and not with the system.
	 */
	public static final String WEATHER_LOAD_COMPLETE = "WEATHER_LOAD_COMPLETE";
	private WeatherLoadReceiver mWeatherLoadReceiver;

	// 注册天气加载完成通知的广播接收器
	private void registerWeatherReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WEATHER_LOAD_COMPLETE);
		mWeatherLoadReceiver = new WeatherLoadReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mWeatherLoadReceiver, intentFilter);
	}

	// 注销天气加载完成通知的广播接收器
	private void unRegisterWeatherReceiver() {
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mWeatherLoadReceiver);
	}

	/**
	 * Refreshes the V3 title's weather text once loading finishes. Until then tv_tem shows the
	 * value cached in ConfigDao. It reads contextView directly, so a broadcast received before
	 * setContextView would fail.
	 */
	private class WeatherLoadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WEATHER_LOAD_COMPLETE.equals(action)) {
				TextView tv_tem = (TextView) contextView
						.findViewById(R.id.tv_tem);
				if (tv_tem != null) {// 延迟加载的
					tv_tem.setText(ConfigDao.getInstance()
							.getCityWeatherAndTime());
				}
			}
		}
	}

	/**
	 * Hides the V3 title block. contextView must already be set.
	 */
	public void hideV3Title() {
		View title_view = contextView.findViewById(R.id.ll_title_v3);
		if (title_view != null) {
			title_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the older title block, found in contextView by rl_title_parent.
	 */
	public void hideV2Title() {
		View title_view = contextView.findViewById(R.id.rl_title_parent);
		if (title_view != null) {
			title_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
