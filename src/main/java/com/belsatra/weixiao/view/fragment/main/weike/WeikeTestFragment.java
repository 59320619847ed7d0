/*
 * Builds a main screen that, when the device has a network, picks a student flag and student
 * number from the account type and asks PigController for the main data. The reply fills the
 * search hint, the balance text and one pager tab per partner title. Selecting a tab sends the
 * same request with that tab's title, and the pager moves to that tab only when the reply's result
 * flag is set. The latest parsed reply is held in mDatas, and the balance text is redrawn from it
 * on resume, after the first load and whenever a local WEIKE_PAY broadcast arrives. One instance
 * is shared through a static field until clear() drops it.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidkun.xtablayout.XTabLayout;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.custom.WeiKeController;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.NetWorkUtil;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.WeiKeMoneyEntity;
import com.belsatra.weixiao.view.activity.other.KnowledgeWebActivity;
import com.belsatra.weixiao.view.fragment.main.weike.bean.MainBean;
import com.belsatra.weixiao.view.fragment.main.weike.utils.NoScrollViewPager;
import com.belsatra.weixiao.view.fragment.main.weike.utils.SharedPreferenceUtil;

/**
 * 微课  MainFragment
 */
public class WeikeTestFragment extends Fragment implements View.OnClickListener {
    /**
     * Action of the local broadcast that makes the fragment redraw the balance from mDatas; a
     * sender must use exactly this value, "WEIKE_PAY".
     */
    public static final String WEIKE_PAY_TEST = "WEIKE_PAY";

    private XTabLayout tabLayout;
    /**
     * setNoScroll(true) is applied to this pager in initData and again after its adapter is set.
     */
    private NoScrollViewPager vp;

    private ImageView iv_fenlei;
    private ImageView iv_history;
    private RelativeLayout rel_money;
    private RelativeLayout rel_search;  //搜索
    private TextView tv_search;
    private TextView tv_v_money;
    private TextView btn_retry;
    private RelativeLayout rl_loading;
    private LinearLayout ll_weike_main;

    /**
     * Message part of the most recent getMileMain reply that parsed, from the first load or a tab
     * load, even when its result flag was false. It stays null until a reply parses, and until
     * then getWeiKeMoneyData does nothing.
     */
    private MainBean.MessageBean mDatas;

    /**
     * Sent with every getMileMain request, and is_student with it: a teacher sends "0" with an
     * empty number, a parent or student sends "1". If the account is neither, both fields keep
     * whatever values they already had, null at first.
     */
    private String student_number_id;
    private String is_student;
    private ImageView iv_weike_error ;//无网络

    private WeiKeMoneyEntity mWeiKeMoneyEntity;
    /**
     * Single shared instance behind newInstance(), kept across calls until clear() sets it to
     * null.
     */
    private static WeikeTestFragment weikeTestFragment;
    private Receiver receiver;

    /**
     * Makes the fragment on the first call; each later call returns that same object until clear()
     * runs.
     */
    public static WeikeTestFragment newInstance() {
        if (null == weikeTestFragment) {
            weikeTestFragment = new WeikeTestFragment();
        }
        return weikeTestFragment;
    }

    /** Drops the shared instance, so that the next newInstance() builds a fresh one. */
    public static void clear() {
        weikeTestFragment = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is cloned with a FullscreenTheme wrapper, so the layout reads that style's
        // attributes rather than only the host activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.FullscreenTheme);
        View view = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_weike_test, container, false);
        // The receiver is registered here and unregistered in onDestroy; one that an earlier view
        // registered is dropped first, so one registration spans any view recreation.
        unRegisterReceiver();
        registerReceiver();
        initUI(view);
        initData();
        return view;
    }

    /**
     * Only looks up views. Listeners and visibility are set later by initData, which relies on
     * these fields, so this must run first.
     */
    protected void initUI(View view) {
        iv_fenlei = (ImageView) view.findViewById(R.id.iv_fenlei);
        iv_history = (ImageView) view.findViewById(R.id.iv_history);
        rel_money = (RelativeLayout) view.findViewById(R.id.rel_money);
        rel_search = (RelativeLayout) view.findViewById(R.id.rel_search);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_v_money = (TextView) view.findViewById(R.id.tv_v_money);
        btn_retry = (TextView)view.findViewById(R.id.btn_retry);
        iv_weike_error = (ImageView)view.findViewById(R.id.iv_no_net);
        tabLayout = (XTabLayout) view.findViewById(R.id.bar1);
        vp = (NoScrollViewPager) view.findViewById(R.id.viewpager1);
        ll_weike_main = (LinearLayout)view.findViewById(R.id.ll_weike_main);
        rl_loading = (RelativeLayout)view.findViewById(R.id.rl_loading);
    }

    private void initData() {
        // Without a network, only the error image and retry text are shown, and no pager settings
        // are applied; tapping retry loads again.
        if (NetWorkUtil.checkNet(getContext())) {

            // The two role checks run in order, so if both were true the parent/student values,
            // set second, would be the ones sent.
            if (AccountController.isTeacher()) {
                is_student = "0";
                student_number_id = "";
            }
            if (AccountController.isParentOrStudent()) {
                is_student = "1";
                // A stored id of 42 is sent as "42"; an id of 0 or less is sent as an empty
                // string.
                if (ConfigDao.getInstance().getStudentNumberId() > 0) {
                    student_number_id = String.valueOf(ConfigDao.getInstance().getStudentNumberId());
                } else {
                    student_number_id = "";
                }
            }
            iv_fenlei.setOnClickListener(this);
            iv_history.setOnClickListener(this);
            rel_money.setOnClickListener(this);
            // Keeps up to 15 pages on each side of the current one alive, so moving between tabs
            // does not rebuild their fragments.
            vp.setOffscreenPageLimit(15);
            tabLayout.setTabMode(XTabLayout.MODE_SCROLLABLE);
            vp.setNoScroll(true);
            showMain();
        } else {
            iv_weike_error.setVisibility(View.VISIBLE);
            btn_retry.setVisibility(View.VISIBLE);
            ll_weike_main.setVisibility(View.GONE);
            rl_loading.setVisibility(View.GONE);
            btn_retry.setOnClickListener(this);
        }
    }

    /**
     * Redraws the balance from the last reply each time the fragment resumes; before any reply has
     * parsed, nothing changes.
     */
    @Override
    public void onResume() {
        getWeiKeMoneyData(mDatas);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        unRegisterReceiver();
        super.onDestroy();
    }

    private String[] titles;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Requests the main data with an empty second argument. On a null reply only a toast appears
     * and the loading view stays visible. A parsed reply always replaces mDatas, but the status,
     * search hint, balance and tabs are applied only when its result flag is true.
     */
    private void showMain() {
        PigController.getInstance().getMileMain(student_number_id, "", is_student, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // The fragment left before the reply came: nothing to show it in.
                if (getContext() == null) {
                    return;
                }
                if (data != null) {
                    rl_loading.setVisibility(View.GONE);
                    Log.e("getMileMain", "onCallback: data is " + data.toString());
                    MainBean messageBean = JsonUtils.jsonToBean(data.toString(), MainBean.class);
                    if (messageBean != null) {
                        mDatas = messageBean.getMessage();
                        if (messageBean.isResult()) {
                            // The message's status is stored in shared preferences under the key
                            // "status".
                            SharedPreferenceUtil.setSharedStringData(getContext(), "status", messageBean.getMessage().getStatus());
                            Log.e("STATSSSSAAAA", "run: " + messageBean.getMessage().getStatus());
                            tv_search.setText(mDatas.getSearch());
                            // The click handler reads mDatas when tapped, so it passes the search
                            // text of whichever reply came last, which a later tab load may have
                            // replaced.
                            rel_search.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), SearchActivity.class);
                                    intent.putExtra("search", mDatas.getSearch());
                                    startActivity(intent);
                                }
                            });
                            getWeiKeMoneyData(mDatas);
                            // With no partners, no adapter is made and the pager stays empty,
                            // while the search hint and balance are already set.
                            if (mDatas.getPartner().size() == 0) {
                                return;
                            }
                            // Tab titles come from the partner list in order.
                            titles = new String[mDatas.getPartner().size()];
                            for (int i = 0, j = mDatas.getPartner().size(); i < j; i++) {
                                titles[i] = mDatas.getPartner().get(i);
                            }
                            // Any tab already present gets the adapter's custom view, and the view
                            // holding that custom view is tagged with the tab's index.
                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                XTabLayout.Tab tb = tabLayout.getTabAt(i);
                                if (tb != null) {
                                    tb.setCustomView(viewPagerAdapter.getTabView(i));
                                    if (tb.getCustomView() != null) {
                                        View tabView = (View) tb.getCustomView().getParent();
                                        tabView.setTag(i);
                                    }
                                }
                            }
                            // setupWithViewPager builds the tabs from this adapter's titles, one
                            // per partner. The listener set after it handles later selections,
                            // starting from page 0.
                            viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), titles);
                            vp.setAdapter(viewPagerAdapter);
                            vp.setNoScroll(true);
                            tabLayout.setupWithViewPager(vp);
                            vp.setCurrentItem(0);
                            // Each selection sends the tab's text as the second argument of a new
                            // request. Clicks on the tab bar are turned off and the loading view
                            // is shown until a non-null reply comes back; a null reply leaves both
                            // unchanged.
                            tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(XTabLayout.Tab tab) {
                                    tabLayout.setClickable(false);
                                    rl_loading.setVisibility(View.VISIBLE);
                                    Log.e("XTabLayout", "onTabSelected: " + tab.getText().toString());

                                    // This path updates only the page, the search text and mDatas.
                                    // It does not redraw the balance or store the status, as the
                                    // first load does.
                                    PigController.getInstance().getMileMain(student_number_id, tab.getText().toString(), is_student, new SimpleCallback() {
                                        @Override
                                        public void onCallback(Object data) {
                                            if (data != null) {
                                                tabLayout.setClickable(true);
                                                rl_loading.setVisibility(View.GONE);
                                                Log.e("XTabLayout", "onTabSelected: " + data.toString());
                                                MainBean messageBean = JsonUtils.jsonToBean(data.toString(), MainBean.class);
                                                if (messageBean != null) {
                                                    mDatas = messageBean.getMessage();
                                                    if (messageBean.isResult()) {
                                                        // The page follows the tab only here. If the result
                                                        // flag is false, the pager stays on the earlier page
                                                        // even though mDatas already holds the new message.
                                                        vp.setCurrentItem(tab.getPosition());
                                                        tv_search.setText(mDatas.getSearch());
                                                        rel_search.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(getContext(), SearchActivity.class);
                                                                intent.putExtra("search", mDatas.getSearch());
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onTabUnselected(XTabLayout.Tab tab) {
                                }

                                @Override
                                public void onTabReselected(XTabLayout.Tab tab) {
                                }
                            });
                        }
                    }
                } else {
                    Toast.makeText(getContext(),"网络异常，请检查网络",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Writes the message's icon value into the balance view. The "" + turns it into a string, so a
     * value of 120 shows as "120". Null data is ignored.
     */
    private void getWeiKeMoneyData(MainBean.MessageBean data) {
        if (data != null) {
            tv_v_money.setText("" + data.getIcon());
        }
    }


    /**
     * Handles taps by view id: the subject picker, the history page, the balance web page, and
     * retry. Only the balance page needs a network call before it opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fenlei:
                Intent intent4 = new Intent(getContext(), WeikeSelectSubjectActivity.class);
                startActivity(intent4);
                break;
            case R.id.iv_history :
                Intent intent3 = new Intent(getContext(), MyHistoryActivity.class);
                startActivity(intent3);break;
            case R.id.rel_money:
                // The web page opens only once getVInfo answers with a WeiKeMoneyEntity. Any other
                // reply does nothing, with no message shown.
                WeiKeController.getInstance().getVInfo(new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        // The fragment left before the reply came: the page is not opened.
                        if (getActivity() == null) {
                            return;
                        }
                        if (data != null && data instanceof WeiKeMoneyEntity) {
                            mWeiKeMoneyEntity = (WeiKeMoneyEntity) data;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), KnowledgeWebActivity.class) ;
                            String url;
                            // KitKat (API 19) and above use url, while older versions use urlAndFour.
                            // Either way the user name is added as the only query parameter.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
                                // For a user name "ab", the page gets url + "?username=ab".
                                url = mWeiKeMoneyEntity.url + "?username=" + ConfigDao.getInstance().getUserName();
                            } else {
                                url = mWeiKeMoneyEntity.urlAndFour + "?username=" + ConfigDao.getInstance().getUserName();
                            }
                            intent.putExtra("url" , url) ;
                            Log.e("URURURURLLL" , "onCallback: " + url) ;
                            getActivity().startActivity(intent) ;
                        }
                    }
                });
                break;
            case R.id.btn_retry:
                // Shows the main layout and the loading view before initData checks the network
                // again. If the network is still missing, initData hides them and shows the error
                // views once more.
                iv_weike_error.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
                ll_weike_main.setVisibility(View.VISIBLE);
                rl_loading.setVisibility(View.VISIBLE);
                initData();
                break;
        }
    }

    /**
     * 获取微课余额变化  WEIKE_PAY
     */
    private void registerReceiver() {
        // Goes through LocalBroadcastManager, so only broadcasts sent through that manager inside
        // this app's process reach it. Each call makes a new Receiver and overwrites the field, so
        // the previous one can only be unregistered before this runs.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WEIKE_PAY_TEST);
        receiver = new Receiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregisters whatever receiver the field holds at call time; onDestroy uses it so that
     * broadcasts stop reaching the destroyed fragment.
     */
    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Ignores intents with an empty action and reacts only to WEIKE_PAY by redrawing the balance
     * from mDatas. It fetches nothing, so the text changes only if a later reply has already
     * replaced mDatas.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtil.isEmpty(action)) {
                return;
            }
            if (WEIKE_PAY_TEST.equals(action)) {
                getWeiKeMoneyData(mDatas);
            }
        }
    }


}
