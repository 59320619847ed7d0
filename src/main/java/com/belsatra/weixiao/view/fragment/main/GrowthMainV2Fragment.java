/*
 * Shows a student's growth space: a style avatar with body measurements, teacher evaluations in a
 * pager, exam score cards, growth footprint cards, and VIP and info-binding prompts. Loading waits
 * until the fragment is first visible, or starts right away when the host intent marks it as
 * opened from an activity. A handler message then binds views, reads the student number and cid,
 * paints any cached entity, and requests fresh data whose callback repaints. setData copies the
 * entity's parts into fields that setUI redraws from, so setData must run first. A local broadcast
 * receiver triggers reloads or red-dot updates.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.GrowthController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.GrowthMainV2BodyEntity;
import com.belsatra.weixiao.model.jentity.GrowthMainV2Entity;
import com.belsatra.weixiao.model.jentity.GrowthMainV2EvalutionEntity;
import com.belsatra.weixiao.model.jentity.GrowthMainV2FootEntity;
import com.belsatra.weixiao.model.jentity.GrowthMainV2ScoreEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.view.activity.circle.CircleDetailActivity;
import com.belsatra.weixiao.view.activity.growthspace.ChooseChildrenStyleActivity;
import com.belsatra.weixiao.view.activity.growthspace.FootprintsActivity;
import com.belsatra.weixiao.view.activity.growthspace.GrowthBodyRecoreActivity;
import com.belsatra.weixiao.view.activity.growthspace.KnowledgeActivity;
import com.belsatra.weixiao.view.activity.growthspace.ScoreMainV2Activity;
import com.belsatra.weixiao.view.activity.growthspace.SelectingTeacherActivity;
import com.belsatra.weixiao.view.activity.growthspace.TeacherCommentActivity;
import com.belsatra.weixiao.view.activity.growthspace.TeacherCommentListActivity;
import com.belsatra.weixiao.view.activity.growthspace.TotalScoreDetailActivity;
import com.belsatra.weixiao.view.activity.other.VIPWebViewActivity;
import com.belsatra.weixiao.view.adapter.GrowthEvalutaViewPagerAdapter;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.util.ArrayList;

public class GrowthMainV2Fragment extends BaseFragment{

    /**
     * Broadcasting this action locally makes the fragment reload. An int extra "type" of 1 reloads
     * without showing the loading dialog, and any other value or a missing extra shows it.
     */
    public static final String ACTION_GROWTH_FRAGMENT_DATA_CHANGE = "ACTION_GROWTH_FRAGMENT_DATA_CHANGE";
    private static final String TAG = "GrowthMainV2Fragment";
    /**
     * What value of the handler message that runs the first load. It is sent from onCreateView or
     * from setUserVisibleHint.
     */
    private static final int VISIBLE_TO_USER = 203;
    /**
     * Value of the host intent's "type" extra that isFromActivity checks. When it matches, the
     * load starts in onCreateView and the study center entry stays hidden.
     */
    public static final int FROM_ACTIVITY = 101;
    private LinearLayout ll_student_talk;
    private ImageView iv_student_style;
    private TextView tv_student_talk;
    private RelativeLayout ll_body;
    private TextView tv_body_weight;
    private TextView tv_body_eye_right;
    private TextView tv_check_score_detail;
    private HorizontalScrollView hs_score;
    private TextView tv_check_growup_detail;
    private HorizontalScrollView hs_foot;
    private TextView tv_go_evaluate_detail;
    private ViewPager vp_growth_evaluta;
    private LinearLayout ll_chart_module;
    private LinearLayout ll_evlatu_module;
    private ImageView iv_chart_module;
    private ImageView iv_evlatu_module;
    private LinearLayout ll_growth_foot;
    private LinearLayout ll_growth_score;
    private LinearLayout ll_go_evalute;
    private TextView tv_go_evalute;
    private LinearLayout rl_net_error_tips;
    private LinearLayout ll_top_title;
    private RelativeLayout rl_loading;
    private Dialog loadingDialog;
    private LinearLayout ll_study_center;
    private TextView tv_body_height;
    private TextView tv_body_eye_left;
    private LinearLayout ll_bottom_without_vip;
    private LinearLayout ll_open_vip;
    private TextView tv_height_unit;
    private TextView tv_weight_unit;
    /**
     * Read from the host intent only for accounts that are not parent or student, and shown as the
     * title bar text for them.
     */
    private String name;
    private View contentView;
    private LinearLayout ll_score_null_data_tip;
    private LinearLayout ll_foot_null_data_tip;
    private Button btn_bind_id_vip;
    private ImageView iv_mask;

    /**
     * Returns one shared instance, built on the first call and handed back on every later call
     * until clear() drops it.
     */
    public static GrowthMainV2Fragment newInstance(){
        if (sFragment == null){
            sFragment = new GrowthMainV2Fragment();
        }
        return sFragment;
    }

    /**
     * After this, the next newInstance call builds a fresh fragment instead of returning the old
     * one.
     */
    public static void clear(){
        sFragment = null;
    }

    private LinearLayout ll_mask;

    /**
     * newReceiver and orderFilter are created in registerRedDotReceivers. After the first load the
     * same filter gains more actions and is registered again, and onDestroy unregisters it.
     */
    private BroadcastReceiver newReceiver;
    private IntentFilter orderFilter;
    /**
     * Both ids stay 0 until initData fills them, either from ConfigDao or from the host intent,
     * where a missing extra also gives 0. They are passed to the screens opened from here.
     */
    private long cid = 0;
    private long number = 0;
    private static GrowthMainV2Fragment sFragment;
    /**
     * These lists and the body entity are copied out of v2Entity by setData. Any of them may be
     * null, which the score and footprint sections treat like an empty list.
     */
    private ArrayList<GrowthMainV2EvalutionEntity> v2EvalutionEntitys;
    private GrowthEvalutaViewPagerAdapter evalutaViewPagerAdapter;
    private ArrayList<GrowthMainV2ScoreEntity> v2ScoreEntitys;
    private ArrayList<GrowthMainV2FootEntity> v2FootEntitys;
    private GrowthMainV2BodyEntity v2BodyEntity;
    private GrowthMainV2Entity v2Entity;
    private GrowthController growthController;
    /**
     * Cleared by the handler once the first load has run, so later visible hints do not load
     * again.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView must be assigned before anything else here, because initUnLoadDataUI and the
        // queued handler message both read it.
        contentView = inflater.inflate(R.layout.fragment_version_two_growth, container, false);
        setContextView(contentView);
        initUnLoadDataUI();

        // At this point the receiver listens only for "ACTION_UPDATE_SPACE", which is routed to
        // the red-dot update.
        registerRedDotReceivers();

        // The message is only queued here and handled after this method returns, so initUI finds
        // the view already inflated.
        if(isFromActivity()){
            handler.sendEmptyMessage(VISIBLE_TO_USER);
        }

        return contentView;
    }

    /**
     * Each call builds a new filter and receiver, replacing the references that
     * unregisterNewReceivers later uses.
     */
    private void registerRedDotReceivers() {
        orderFilter = new IntentFilter();
        orderFilter.addAction("ACTION_UPDATE_SPACE");
        newReceiver = new NewBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
    }

    /**
     * Shows the loading overlay and a fixed title while no data has been bound, with the left
     * title button hidden.
     */
    private void initUnLoadDataUI() {
        rl_loading = (RelativeLayout) contentView.findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);
        updateSubTitleBar(contentView, "成长空间", -1, null);
        setleftTitleBarBtnVisable(contentView, View.INVISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isFirstLoad){
            handler.sendEmptyMessage(VISIBLE_TO_USER);
        }
    }

    /**
     * The handler runs initUI, initData and registerNewReceivers in that order. Views must be
     * bound first, because getDataFromDao may paint at once. Widening the receiver after initData
     * means reload broadcasts arrive only once the views exist.
     */
    private Handler handler = new Handler(){

        public void dispatchMessage(Message msg){
            super.dispatchMessage(msg);
            switch(msg.what){
                case VISIBLE_TO_USER:
                    initUI(contentView);
                    initData();
                    registerNewReceivers();
                    isFirstLoad = false;
                    break;
            }
        }
    };

    /**
     * Binds every view the sections use, hides the title bar and the network error tip, and points
     * all tappable views at the one clickListener. It also creates the loading dialog, which is
     * not shown here.
     */
    @Override
    protected void initUI(View view) {
        ll_mask = (LinearLayout) view.findViewById(R.id.ll_bind_mask);
        btn_bind_id_vip = (Button) view.findViewById(R.id.btn_bind_id_vip);
        iv_mask = (ImageView) view.findViewById(R.id.iv_mask);
        rl_net_error_tips = (LinearLayout) view.findViewById(R.id.rl_net_error_tips);
        ll_top_title = (LinearLayout) view.findViewById(R.id.ll_top_title);
        ll_top_title.setVisibility(View.GONE);
        rl_net_error_tips.setVisibility(View.GONE);
        iv_student_style = (ImageView) view.findViewById(R.id.iv_student_style);
        ll_student_talk = (LinearLayout) view.findViewById(R.id.ll_student_talk);
        tv_student_talk = (TextView) view.findViewById(R.id.tv_student_talk);
        ll_body = (RelativeLayout) view.findViewById(R.id.ll_body);
        tv_body_weight = (TextView) view.findViewById(R.id.tv_body_weight);
        tv_body_eye_right = (TextView) view.findViewById(R.id.tv_body_eye_right);
        tv_body_height = (TextView) view.findViewById(R.id.tv_body_height);
        tv_body_eye_left = (TextView) view.findViewById(R.id.tv_body_eye_left);
        tv_height_unit = (TextView) view.findViewById(R.id.tv_height_unit);
        tv_weight_unit = (TextView) view.findViewById(R.id.tv_weight_unit);
        tv_go_evaluate_detail = (TextView) view.findViewById(R.id.tv_go_evaluate_detail);
        ll_chart_module = (LinearLayout) view.findViewById(R.id.ll_chart_module);
        ll_evlatu_module = (LinearLayout) view.findViewById(R.id.ll_evlatu_module);
        iv_chart_module = (ImageView) view.findViewById(R.id.iv_chart_module);
        iv_evlatu_module = (ImageView) view.findViewById(R.id.iv_evlatu_module);
        ll_go_evalute = (LinearLayout) view.findViewById(R.id.ll_go_evalute);
        tv_go_evalute = (TextView) view.findViewById(R.id.tv_go_evalute);
        tv_check_score_detail = (TextView) view.findViewById(R.id.tv_check_score_detail);
        ll_growth_score = (LinearLayout) view.findViewById(R.id.ll_growth_score);
        ll_study_center = (LinearLayout) view.findViewById(R.id.ll_study_center);
        hs_score = (HorizontalScrollView) view.findViewById(R.id.hs_score);
        ll_score_null_data_tip = (LinearLayout) view.findViewById(R.id.ll_score_null_data_tip);
        tv_check_growup_detail = (TextView) view.findViewById(R.id.tv_check_growup_detail);
        hs_foot = (HorizontalScrollView) view.findViewById(R.id.hs_foot);
        ll_foot_null_data_tip = (LinearLayout) view.findViewById(R.id.ll_foot_null_data_tip);
        ll_growth_foot = (LinearLayout) view.findViewById(R.id.ll_growth_foot);
        vp_growth_evaluta = (ViewPager) view.findViewById(R.id.vp_growth_evaluta);
        ll_open_vip = (LinearLayout) view.findViewById(R.id.ll_open_vip);
        ll_bottom_without_vip = (LinearLayout)view.findViewById(R.id.ll_bottom_without_vip);

        ll_study_center.setOnClickListener(clickListener);
        iv_student_style.setOnClickListener(clickListener);
        ll_student_talk.setOnClickListener(clickListener);
        ll_body.setOnClickListener(clickListener);
        tv_go_evaluate_detail.setOnClickListener(clickListener);
        ll_chart_module.setOnClickListener(clickListener);
        ll_evlatu_module.setOnClickListener(clickListener);
        ll_go_evalute.setOnClickListener(clickListener);
        tv_check_score_detail.setOnClickListener(clickListener);
        tv_check_growup_detail.setOnClickListener(clickListener);
        ll_open_vip.setOnClickListener(clickListener);
        loadingDialog = CustomDialog.createCustomLoadingDialog(getActivity());
    }


    @Override
    protected void initData() {
        if(growthController == null){
            growthController = new GrowthController();
        }

        // Parent and student accounts use the ids stored in ConfigDao. Other accounts take the
        // student number, cid and name from the host activity's intent.
        if(AccountController.isParentOrStudent()) {
            number = ConfigDao.getInstance().getStudentNumberId();
            cid = ConfigDao.getInstance().get_Cid();
        } else {
            number = getActivity().getIntent().getLongExtra("number", 0);
            cid = getActivity().getIntent().getLongExtra("cid", 0);
            name = getActivity().getIntent().getStringExtra("name");
        }

        getDataFromDao();
        getData();
    }

    /**
     * Paints the entity the controller returns for this number and drops the loading overlay. If
     * nothing is cached, the overlay stays until getData's callback.
     */
    public void getDataFromDao(){
        v2Entity = growthController.getGrowthDataFromFDao(number);
        if (v2Entity != null){
            setData();
            setUI();
            loadingDialog.dismiss();
            rl_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Asynchronous: the callback gets either a GrowthMainV2Entity, a ResultEntity, or anything
     * else, including null, and handles each of the three cases.
     */
    private void getData() {
        growthController.getGrowthMainData(number, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // A reply that comes after the fragment left its activity has nothing to show; the
                // controller has already saved it.
                if (getActivity() == null) return;

                // On success the screen repaints, and the entity's vip value is broadcast as
                // "ACTION_VIP_DATA_CHANGE" for other listeners.
                if(data instanceof GrowthMainV2Entity){
                    Log.e(TAG, "onCallback: getData data is " + data.toString());
                    v2Entity = (GrowthMainV2Entity) data;
                    setData();
                    setUI();

                    Intent intent = new Intent("ACTION_VIP_DATA_CHANGE");
                    intent.putExtra("vip",v2Entity.vip);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } else if(data instanceof ResultEntity){
                    showTipsView(contentView,((ResultEntity) data).getMessage());
                } else{
                    ll_top_title.setVisibility(View.VISIBLE);
                    rl_net_error_tips.setVisibility(View.VISIBLE);
                    showTipsView(contentView,"网络异常或服务器异常");
                }

                // The loading dialog and overlay are cleared in each of the three cases above.
                loadingDialog.dismiss();
                rl_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does no null check on v2Entity. Its callers only run it after v2Entity has been set to a
     * non-null entity.
     */
    public void setData(){
        v2BodyEntity = v2Entity.condition;
        v2EvalutionEntitys = v2Entity.evaluation;
        v2ScoreEntitys = v2Entity.grading;
        v2FootEntitys = v2Entity.growting;
    }

    /**
     * Redraws every section from the fields set by setData and from v2Entity. It runs again in
     * full on each refresh.
     */
    public void setUI(){
        setTitleUI();
        setBodyUI();
        setEvaluateUI();
        setScoreUI();
        setGrowthFootUI();
        setVipUI();
        setTipview();
    }

    /**
     * Parent and student accounts get no title bar here. Other accounts see the student's name
     * with the left button visible.
     */
    private void setTitleUI() {
        if(AccountController.isParentOrStudent()){
            ll_top_title.setVisibility(View.GONE);
        } else {
            ll_top_title.setVisibility(View.VISIBLE);

            updateSubTitleBar(contentView, name, -1, null);
            setleftTitleBarBtnVisable(contentView, View.VISIBLE);
        }
    }

    /**
     * The mask covers the screen when a parent or student account has no stored student number (0
     * or less). Its button opens the record check and passes cid only when it is not 0. The
     * listeners are set again on each setUI.
     */
    private void setTipview() {
        if(ConfigDao.getInstance().getStudentNumberId() <= 0 && AccountController.isParentOrStudent()){
            btn_bind_id_vip.setText("完善信息");
            iv_mask.setImageResource(R.drawable.icon_growth_bind_info);
            ll_mask.setVisibility(View.VISIBLE);
            // Swallows taps so the content under the mask is not clickable
            ll_mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            btn_bind_id_vip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (GrowthMainV2Fragment.this.cid != 0) {
                        intent.putExtra("cid", GrowthMainV2Fragment.this.cid);
                    }
                    RegisterController.getInstance().checkRecord(GrowthMainV2Fragment.this.getActivity(), intent, 0);
                }
            });

        } else {
            ll_mask.setVisibility(View.GONE);
        }
    }

    /**
     * For parent and student accounts, vip values 0, 3 and 4 show both open-VIP entries and any
     * other value hides them. Other accounts never see them.
     */
    private void setVipUI() {
        if(AccountController.isParentOrStudent()) {
            if ( v2Entity.vip == 0 || v2Entity.vip == 3 || v2Entity.vip ==4){
                ll_open_vip.setVisibility(View.VISIBLE);
                ll_bottom_without_vip.setVisibility(View.VISIBLE);
            } else {
                ll_open_vip.setVisibility(View.GONE);
                ll_bottom_without_vip.setVisibility(View.GONE);
            }
        } else {
            ll_open_vip.setVisibility(View.GONE);
            ll_bottom_without_vip.setVisibility(View.GONE);
        }
    }

    /**
     * sex 1 picks from the male array and sex 2 from the female array. Any other value leaves the
     * avatar unchanged. image_num is cast to int and indexes five-element arrays, so it must be 0
     * to 4.
     */
    private void setBodyUI() {
        if(v2BodyEntity != null){
            if(v2BodyEntity.sex == 1){
                iv_student_style.setBackgroundResource(resIdForMale[(int) v2BodyEntity.image_num]);
            } else  if(v2BodyEntity.sex == 2){
                iv_student_style.setBackgroundResource(resIdForFeMale[(int) v2BodyEntity.image_num]);
            }

            if(AccountController.isParentOrStudent()){
                ll_student_talk.setVisibility(View.VISIBLE);
            } else {
                ll_student_talk.setVisibility(View.GONE);
            }

           // A value of "--" hides the unit label. For example, a height of "--" shows as is, with
           // no unit after it.
           if("--".equals(v2BodyEntity.height)){
               tv_height_unit.setVisibility(View.GONE);
           }else {
               tv_height_unit.setVisibility(View.VISIBLE);
           }

            if("--".equals(v2BodyEntity.weight)){
                tv_weight_unit.setVisibility(View.GONE);
            }else {
                tv_weight_unit.setVisibility(View.VISIBLE);
            }

            // The talk bubble text comes from the top-level entity, not the body entity. The
            // bubble itself shows only for parent and student accounts.
            tv_student_talk.setText(v2Entity.tip);
            tv_body_weight.setText(v2BodyEntity.weight);
            tv_body_height.setText(v2BodyEntity.height);
            tv_body_eye_right.setText(v2BodyEntity.right);
            tv_body_eye_left.setText(v2BodyEntity.left);
        }
    }

    /**
     * The pager goes back to page 0 and gets a fresh adapter on each refresh. The listener keeps
     * the two tab icons in step, so page 0 highlights the evaluate tab and any other page
     * highlights the chart tab.
     */
    private void setEvaluateUI() {
        setGoEvaluateBtnUI();
        if (this.vp_growth_evaluta != null) {
            this.vp_growth_evaluta.setCurrentItem(0);
        }
        evalutaViewPagerAdapter = new GrowthEvalutaViewPagerAdapter(getActivity(), v2EvalutionEntitys);
        vp_growth_evaluta.setAdapter(evalutaViewPagerAdapter);
        vp_growth_evaluta.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    iv_evlatu_module.setBackgroundResource(R.drawable.icon_growth_evaluate_p);
                    iv_chart_module.setBackgroundResource(R.drawable.icon_growth_five_chart_d);
                } else {
                    iv_evlatu_module.setBackgroundResource(R.drawable.icon_growth_evaluate_d);
                    iv_chart_module.setBackgroundResource(R.drawable.icon_growth_five_chart_p);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Parent and student accounts always see the button with one fixed label. Other accounts need
     * teacher_status. Then now_evaluation gives a second label, and vip 1 or 2 gives a third.
     * Otherwise the button is hidden.
     */
    private void setGoEvaluateBtnUI() {
        if(AccountController.isParentOrStudent()){
            tv_go_evalute.setText("求评价");
            ll_go_evalute.setVisibility(View.VISIBLE);
        } else {
            if(v2Entity.teacher_status){
                if(v2Entity.now_evaluation){
                    tv_go_evalute.setText("立即评价");
                    ll_go_evalute.setVisibility(View.VISIBLE);
                } else {
                    if(v2Entity.vip == 1 || v2Entity.vip == 2){
                        tv_go_evalute.setText("给评价");
                        ll_go_evalute.setVisibility(View.VISIBLE);
                    } else {
                        ll_go_evalute.setVisibility(View.GONE);
                    }
                }
            } else {
                ll_go_evalute.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both arrays list the same five styles in the same order, so one image_num picks the matching
     * style for either sex.
     */
    private int[] resIdForMale = {R.drawable.icon_style_sport_male, R.drawable.icon_style_summer_live_male,
    R.drawable.icon_style_good_student_male,R.drawable.icon_style_young_school_male,
    R.drawable.icon_style_magic_school_male};
    private int[] resIdForFeMale = {R.drawable.icon_style_sport_female,R.drawable.icon_style_summer_live_female,
            R.drawable.icon_style_good_student_female,R.drawable.icon_style_young_school_female,
            R.drawable.icon_style_magic_school_female};


    /**
     * Only appends the view to the layout. It sets no text.
     */
    public void setText(View view, LinearLayout linearLayout){
        linearLayout.addView(view);
    }

    /**
     * The study center entry is hidden when opened from an activity or when isShowKnowledge is
     * anything but 1.
     */
    private void setScoreUI() {
        if(isFromActivity() || v2Entity.isShowKnowledge != 1){
            ll_study_center.setVisibility(View.GONE);
        } else {
            ll_study_center.setVisibility(View.VISIBLE);
        }

        // Old cards are removed first, so repeated refreshes do not stack duplicates.
        ll_growth_score.removeAllViews();
        if(v2ScoreEntitys != null && v2ScoreEntitys.size() > 0){
            hs_score.setVisibility(View.VISIBLE);
            ll_score_null_data_tip.setVisibility(View.GONE);
            int size = 0;
            for(final GrowthMainV2ScoreEntity e:v2ScoreEntitys){
                // size counts cards as they are built, so only the last card shows its right-hand
                // part. With 3 entries, only the third card does.
                size++;
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_growth_main_score, null);
                LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
                if(size == v2ScoreEntitys.size()){
                    ll_right.setVisibility(View.VISIBLE);
                } else {
                    ll_right.setVisibility(View.GONE);
                }
                RelativeLayout rl_score_bg = (RelativeLayout) view.findViewById(R.id.rl_score_bg);
                TextView tv_score_title = (TextView) view.findViewById(R.id.tv_score_title);
                TextView tv_class_rank = (TextView) view.findViewById(R.id.tv_class_rank);
                TextView tv_school_rank = (TextView) view.findViewById(R.id.tv_school_rank);
                TextView tv_update_time = (TextView) view.findViewById(R.id.tv_update_time);
                TextView tv_score_all = (TextView) view.findViewById(R.id.tv_score_all);

                // Each listener captures its own entry, so a card opens the detail screen for that
                // card's exam id.
                rl_score_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),TotalScoreDetailActivity.class);
                        intent.putExtra("examID",e.id);
                        intent.putExtra("number", GrowthMainV2Fragment.this.number);
                        startActivity(intent);
                    }
                });
                tv_score_title.setText(e.exam_name);
                tv_class_rank.setText(e.class_sort);
                tv_school_rank.setText(e.school_sort);
                tv_update_time.setText("更新时间"+e.update_date);
                tv_score_all.setText(e.score);
                ll_growth_score.addView(view);
            }
        } else {
            hs_score.setVisibility(View.GONE);
            ll_score_null_data_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Footprint cards are rebuilt the same way as score cards: cleared first, with only the last
     * card showing its right-hand part.
     */
    private void setGrowthFootUI() {
        ll_growth_foot.removeAllViews();
        if(v2FootEntitys != null && v2FootEntitys.size() > 0){
            hs_foot.setVisibility(View.VISIBLE);
            ll_foot_null_data_tip.setVisibility(View.GONE);
            int size = 0;
            for(final GrowthMainV2FootEntity e:v2FootEntitys){
                size++;
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_growth_main_foot, null);
                FrameLayout rl_foot_bg = (FrameLayout) view.findViewById(R.id.rl_foot_bg);
                LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
                if(size == v2FootEntitys.size()){
                    ll_right.setVisibility(View.VISIBLE);
                } else {
                    ll_right.setVisibility(View.GONE);
                }
                ImageView iv_foot_main = (ImageView) view.findViewById(R.id.iv_foot_main);
                TextView tv_image_title = (TextView) view.findViewById(R.id.tv_image_title);
                TextView tv_image_size = (TextView) view.findViewById(R.id.tv_image_size);

                rl_foot_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), CircleDetailActivity.class);
                        i.putExtra("footprints",true);
                        i.putExtra("tid",e.tid);
                        i.putExtra("title", "成长足迹");
                        i.putExtra("path", e.id);
                        startActivity(i);
                    }
                });
                // Glide loads the thumbnail into the card's image view, cropped to fill it.
                Glide.with(getActivity()).load(e.thumb).centerCrop().into(iv_foot_main);

                tv_image_title.setText(e.name);
                // Shows the entry's num wrapped in fixed text.
                tv_image_size.setText("共"+e.num+"张");
                ll_growth_foot.addView(view);
            }
        } else {
            hs_foot.setVisibility(View.GONE);
            ll_foot_null_data_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves every tappable view and branches on the view id. Ids not listed here do
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.ll_open_vip:
                    openVip();
                    break;
                // Passes the current body entity along with number and cid to the body record
                // screen.
                case R.id.ll_body:
                    Intent intentBody = new Intent(getActivity(),GrowthBodyRecoreActivity.class);
                    intentBody.putExtra("data",v2BodyEntity);
                    intentBody.putExtra("number", GrowthMainV2Fragment.this.number);
                    intentBody.putExtra("cid", GrowthMainV2Fragment.this.cid);
                    startActivity(intentBody);
                    break;
                // Only parent and student accounts can open the style picker. It reads
                // v2BodyEntity and v2Entity, so it relies on data having been painted.
                case R.id.iv_student_style:
                    if(AccountController.isParentOrStudent()){
                        Intent intentChooseStyle = new Intent(getActivity(),ChooseChildrenStyleActivity.class);
                        intentChooseStyle.putExtra("cid", GrowthMainV2Fragment.this.cid);
                        intentChooseStyle.putExtra("sex",v2BodyEntity.sex);
                        intentChooseStyle.putExtra("vip",v2Entity.vip);
                        startActivity(intentChooseStyle);
                    }
                    break;
                // The two tabs move the pager to page 0 or page 1. The icons then update through
                // onPageSelected.
                case R.id.ll_evlatu_module:
                    vp_growth_evaluta.setCurrentItem(0);
                    break;
                case R.id.ll_chart_module:
                    vp_growth_evaluta.setCurrentItem(1);
                    break;
                case R.id.tv_go_evaluate_detail:
                    Intent intentCommentList = new Intent(getActivity(), TeacherCommentListActivity.class);
                    intentCommentList.putExtra("cid",cid);
                    intentCommentList.putExtra("studentNumberId",number);
                    startActivity(intentCommentList);
                    break;
                // Parent and student accounts with vip 1 or 2 go on to pick a teacher, and others
                // get the VIP dialog. Other accounts open the comment screen with type 1 when
                // now_evaluation is set and 0 otherwise.
                case R.id.ll_go_evalute:
                    if(AccountController.isParentOrStudent()){
                        if( v2Entity.vip == 1 || v2Entity.vip == 2){
                            Intent intent = new Intent(getActivity(), SelectingTeacherActivity.class);
                            startActivity(intent);
                        } else {
                            showOpenVipDialog();
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), TeacherCommentActivity.class);
                        intent.putExtra("cid",cid);
                        intent.putExtra("studentNumberId",number);
                        if(v2Entity.now_evaluation){
                            intent.putExtra("type",1);
                        } else {
                            intent.putExtra("type",0);
                        }
                        startActivity(intent);
                    }

                    break;
                case R.id.tv_check_score_detail:
                    Intent intentScore = new Intent(getActivity(),ScoreMainV2Activity.class);
                    intentScore.putExtra("number", GrowthMainV2Fragment.this.number);
                    startActivity(intentScore);
                    break;
                case R.id.ll_study_center:
                    Intent intentKnowldge = new Intent(getActivity(),KnowledgeActivity.class);
                    startActivity(intentKnowldge);
                    break;
                case R.id.tv_check_growup_detail:
                    Intent intentFoot = new Intent(getActivity(), FootprintsActivity.class);
                    intentFoot.putExtra("title", "成长足迹");
                    intentFoot.putExtra("cid", GrowthMainV2Fragment.this.cid);
                    intentFoot.putExtra("number", GrowthMainV2Fragment.this.number);
                    startActivity(intentFoot);
                    break;
            }
        }
    };

    /**
     * Only reached when vip is not 1 or 2. vip 0 gets one text and button label, and 3 or 4 get
     * another. Any other value leaves both null.
     */
    private void showOpenVipDialog() {
        String text = null;
        String leftBtnText = null;

        if(v2Entity.vip == 0){
            text = "您还未开通VIP,暂不能邀请教师评价哦。\n立即开通成长VIP,体验更多特权";
            leftBtnText = "立即开通";

        } else if(v2Entity.vip == 3 || v2Entity.vip ==4) {
            text = "您的VIP已到期,暂不能邀请教师评价哦。";
            leftBtnText = "立即续费";
        }

        CustomDialog.createCustomDialogCommon(getActivity(), text, leftBtnText, "容我想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 12345 is the left button of the common dialog
                if (which == 12345) {
                    openVip();
                }

                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The base URL depends on MainConfig.isTestService. The query uses the API string and the cid
     * and student number stored in ConfigDao, not this fragment's fields.
     */
    public void openVip() {
        Intent intent = new Intent(getActivity(), VIPWebViewActivity.class);
        String url;
        if (MainConfig.isTestService) {
            url = "https://test.growth-pay.example/open/index.php/WebView/Pay/k12Pay?";
        } else {
            url = "https://www.growth-pay.example/open/index.php/WebView/Pay/k12Pay?";
        }
        url += MainConfig.getAPI() + "&cid=" + ConfigDao.getInstance().get_Cid() + "&student_number_id=" + ConfigDao.getInstance().getStudentNumberId();
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The receiver stays registered until the fragment itself is destroyed, not just its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNewReceivers();
    }

    private void registerNewReceivers() {
        // The actions are added to the filter that is already registered. Registering again, after
        // dropping the first registration, lets the manager see the new actions once each.
        orderFilter.addAction(ACTION_GROWTH_FRAGMENT_DATA_CHANGE);
        orderFilter.addAction("teacher_apply_result");
        unregisterNewReceivers();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
    }

    // 取消注册消息接收服务
    public void unregisterNewReceivers() {
        // newReceiver is only null before onCreateView has run.
        if (newReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
        }
    }

    /**
     * The red-dot flag is stored in UserConfigDao before the broadcast. "ACTION_TAB_NEW" itself
     * carries no extras.
     */
    private void sendTabNewBroadcast() {
        Intent intent = new Intent("ACTION_TAB_NEW");

        boolean hasNew = RedDotController.getInstance().growthHasNew();
        // The conditional yields the same value as hasNew.
        UserConfigDao.getInstance().setGrowthRed((hasNew ? true : false));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // 红点广播
    private class NewBroadcastReceiver extends BroadcastReceiver {

        /**
         * A data-change broadcast reloads, showing the dialog unless type is 1. A missing type
         * reads as 0, so the dialog shows. A teacher apply result always shows the dialog and
         * reloads. Any other action refreshes the red dot.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                int type = intent.getIntExtra("type", 0);
                if (ACTION_GROWTH_FRAGMENT_DATA_CHANGE.equals(action)) {
                    if (type != 1) {
                        loadingDialog.show();
                    }
                    initData();
                } else if("teacher_apply_result".equals(action)){
                    loadingDialog.show();
                    initData();
                } else {
                    sendTabNewBroadcast();
                }
            }
        }
    }

    /**
     * Reads the host activity intent's "type" extra, so the fragment must be attached. A missing
     * extra reads as 0, which gives false.
     */
    private boolean isFromActivity(){
        int from = getActivity().getIntent().getIntExtra("type", 0);
        if(from == FROM_ACTIVITY){
            return true;
        }

        return false;
    }
}
