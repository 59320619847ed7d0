/*
 * Shows the user's favourite question collections in a list, with a bottom bar that works in one
 * of two modes. In manual mode the centre label counts the question ids held on the application
 * and opens them on the selected-questions screen. In auto mode a plus/minus counter sets how many
 * questions to ask for. The next button then sends that count to the server, together with the
 * shared knowledge ids and the chosen favourite ids, and opens the questions it returns. The mode
 * and count are kept in the static MainApplication.mSaveStatusEntity: they are written there when
 * the fragment is hidden and read back when it is shown. onViewCreated must bind the views before
 * onStart, the visibility hook or the load callback touch them.
 */
package com.belsatra.weixiao.view.fragment.qestionbank;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.jentity.AutoCreateHomeworkEntity;
import com.belsatra.weixiao.model.jentity.PersonalFavorEntity;
import com.belsatra.weixiao.view.activity.classes.question_bank.ManualChooseQuestionActivity;
import com.belsatra.weixiao.view.activity.classes.question_bank.QuestionBankActivity;
import com.belsatra.weixiao.view.activity.classes.question_bank.QuestionsSelectedActivity;
import com.belsatra.weixiao.view.adapter.PersonalFavorAdapter;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库的个人收藏fragment
 */
public class PersonalFavorFragment extends BaseFragment {

    /**
     * Log tag for every message from this fragment.
     */
    private static final String TAG = "QuestionBankFragment";

    /**
     * Holder for the single instance that newInstance hands out; it lives as long as the class is
     * loaded.
     */
    private static PersonalFavorFragment mInstance;
    private QuestionBankActivity mActivity;
    private ListView mListView;
    private View mView;
    private TextView nextAuto, minusTv, numTv, plusTv, bottomTv;
    private ImageView bottomLeftIv, bottomRightIv;
    private LinearLayout autoCenterLL;
    private RelativeLayout bottomRL, mLoadingRl;
    /**
     * Current bar mode, false meaning manual. It drives both the bar layout and the adapter's row
     * mode.
     */
    private Boolean isAuto = false;
    /**
     * Number of questions to request in auto mode. The minus button never takes it below 0, and 0
     * blocks the next button.
     */
    private int number = 0;
    /**
     * Stays true until initBottomView has looked up the views, so setUserVisibleHint leaves the
     * bar alone before then.
     */
    private boolean isFirst = true;
    /**
     * Favourite collections from getData; null until a successful load.
     */
    private List<PersonalFavorEntity.DataBean> mEntities;
    /**
     * Replaced by the application's manual ids in onStart and when the fragment is shown in manual
     * mode.
     */
    private List<Integer> savedIds = new ArrayList<>();
    private MainApplication mApp;
    private PersonalFavorAdapter mAdapter;
    private String favorId;

    /**
     * Returns one shared instance. Later calls return the same fragment; it takes the activity it
     * is attached to in onCreate, so a reopened or recreated screen is the one it uses.
     */
    public static PersonalFavorFragment newInstance(QuestionBankActivity activity) {
        if (mInstance == null) {
            mInstance = new PersonalFavorFragment();
        }
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the grade, subject and way ids sent in commitAutoBank and for launching the
        // row-click screen.
        mActivity = (QuestionBankActivity) getActivity();
        mApp = (MainApplication) getActivity().getApplication();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read from the application on every start, so the label matches the ids it currently
        // holds; for example, three ids give "已选题目（3)".
        savedIds = mApp.getManualIds();
        if(savedIds != null && savedIds.size() > 0) {
            Log.e(TAG, "----->>savedIds is " + savedIds.toString());
            bottomTv.setText("已选题目（" + savedIds.size() + ")");
        }else {
            bottomTv.setText("已选题目");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in mView, because initView and initBottomView find
        // their views through it.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_favor, null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before getData, because the load callback uses mListView and
        // mLoadingRl.
        initView();
        getData();
    }

    private void initView() {
        initBottomView(isAuto);
        mListView = (ListView) mView.findViewById(R.id.lv_personal_favor);
        // A row tap opens the manual choose screen for that collection, passing its name, its id
        // as a string and isFavor true.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ManualChooseQuestionActivity.class);
                // The row id, cast to int, is used as the index into mEntities.
                intent.putExtra("title", mEntities.get((int) id).getName());
                intent.putExtra("id", "" + mEntities.get((int) id).getId());
                intent.putExtra("isFavor", true);
                mActivity.startActivity(intent);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initBottomView(boolean isAuto) {
        // Cleared here so later visibility changes are allowed to restyle the bar.
        isFirst = false;
        bottomRL = (RelativeLayout) mView.findViewById(R.id.rl_bottom_three);
        bottomTv = (TextView) mView.findViewById(R.id.tv_center);
        bottomLeftIv = (ImageView) mView.findViewById(R.id.iv_bottom_left);
        bottomRightIv = (ImageView) mView.findViewById(R.id.iv_bottom_camera);
        autoCenterLL = (LinearLayout) mView.findViewById(R.id.ll_manual);
        nextAuto = (TextView) mView.findViewById(R.id.tv_bottom_next);
        minusTv = (TextView) mView.findViewById(R.id.tv_manual_minus);
        numTv = (TextView) mView.findViewById(R.id.tv_manual_num);
        plusTv = (TextView) mView.findViewById(R.id.tv_manual_plus);
        mLoadingRl = (RelativeLayout) mView.findViewById(R.id.rl_loading);

        // All six bar controls share mListener, which branches on the clicked view's id.
        bottomLeftIv.setOnClickListener(mListener);
        bottomRightIv.setOnClickListener(mListener);
        bottomTv.setOnClickListener(mListener);

        minusTv.setOnClickListener(mListener);
        plusTv.setOnClickListener(mListener);
        nextAuto.setOnClickListener(mListener);

        // The bar is shown in both modes. Auto shows the counter and next button, manual shows the
        // centre label, and the camera icon is hidden in both.
        bottomRL.setVisibility(View.VISIBLE);
        if (isAuto) {
            bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_auto));
            bottomTv.setVisibility(View.GONE);
            bottomRightIv.setVisibility(View.GONE);
            autoCenterLL.setVisibility(View.VISIBLE);
            nextAuto.setVisibility(View.VISIBLE);
        } else {
            bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_manual));
            bottomTv.setVisibility(View.VISIBLE);
            bottomRightIv.setVisibility(View.GONE);
            autoCenterLL.setVisibility(View.GONE);
            nextAuto.setVisibility(View.GONE);
        }
    }

    private void commitAutoBank() {
        // Endpoint name handed to PigController.
        String url = "autoCreateHomework";
        String knowledgeIds = MainApplication.mSaveStatusEntity.getKnowledgeIds();
        Log.e(TAG, "commitAutoBank: knowledgeIds is " + knowledgeIds);

        // With no knowledge ids the user is asked to pick question types, and no request is sent.
        if(TextUtils.isEmpty(knowledgeIds)) {
            ToastUtil.showShortToast("请先选择题型");
        }else {

            // The favourite ids are appended directly, with no separator added. For example, "12,"
            // plus chosen favourites 4 and 7 gives "12,4,7,".
            knowledgeIds = knowledgeIds + getFavorIds();
            Log.e(TAG, "commitAutoBank: ids is " + knowledgeIds);

            // The loading overlay stays up until the callback hides it, whatever the result.
            mLoadingRl.setVisibility(View.VISIBLE);

            // The activity's grade, subject and way ids go as strings, along with the requested
            // count.
            PigController.getInstance().getAutoBank(url, mActivity.gradeId + "", mActivity.subjectId + "", mActivity.wayId + "", knowledgeIds, number, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    mLoadingRl.setVisibility(View.GONE);
                    // If the data is null or fails to parse, the overlay is hidden and nothing
                    // else happens.
                    if (data != null) {
                        AutoCreateHomeworkEntity entity = JsonUtils.jsonToBean(data.toString(), AutoCreateHomeworkEntity.class);
                        if (entity != null) {
                            // Result 0 opens the selected-questions screen with the returned ids,
                            // 1 shows the server message, 2 does nothing, and any other code shows
                            // the generic network error.
                            if (entity.getResult() == 0) {
                                Intent intent = new Intent(getActivity(), QuestionsSelectedActivity.class);
                                String ids = getChoseQuestionsId(entity.getData());
                                intent.putExtra("ids", ids);
                                startActivity(intent);
                            } else if (entity.getResult() == 1) {
                                ToastUtil.showShortToast(entity.getMsg());
                            } else if (entity.getResult() == 2) {
                            } else {
                                ToastUtil.showShortToast(getResources().getString(R.string.network_or_server_error));
                            }
                        }
                    }
                }
            });
        }

    }
    /**
     * Joins the ids with a comma after each one: [5, 9] gives "5,9," and an empty list gives "". A
     * null list throws a NullPointerException in the loop.
     */
    public String getChoseQuestionsId(List<Integer> list) {
        StringBuffer sb = new StringBuffer();
        for (Integer id : list) {
            sb.append(id + ",");
        }
        Log.e(TAG, "getChoseQuestionsId: ids = " + sb.toString());
        return sb.toString();
    }

    /**
     * Collects the ids of the favourites whose isChoosed flag is set, in the same trailing-comma
     * form as getChoseQuestionsId. It reads mEntities, which is filled by getData; before the list
     * has loaded, or when it failed, there are none.
     */
    private String getFavorIds() {
        StringBuffer sb = new StringBuffer();
        if (mEntities != null) {
            for (PersonalFavorEntity.DataBean e : mEntities) {
                if(e.isChoosed()) {
                    sb.append(e.getId() + ",");
                }
            }
        }
        Log.e(TAG, "getFavorID is " + sb.toString());
        return sb.toString();
    }

    /**
     * Single click handler for every control on the bottom bar.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The left icon toggles between auto and manual. The bar is rebuilt and the
                // adapter, once the list has loaded, is told the new mode so the list rows redraw.
                case R.id.iv_bottom_left:
                    if (isAuto) {
                        isAuto = false;
                        initBottomView(isAuto);
                        if (mAdapter != null) {
                            mAdapter.setAuto(isAuto);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        isAuto = true;
                        initBottomView(isAuto);
                        if (mAdapter != null) {
                            mAdapter.setAuto(isAuto);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // The centre label opens the selected-questions screen with savedIds joined; with
                // none saved it asks the user to choose questions first.
                case R.id.tv_center:
                    if (savedIds != null && savedIds.size() > 0) {
                        Intent intent = new Intent(getActivity(), QuestionsSelectedActivity.class);
                        intent.putExtra("ids", getChoseQuestionsId(savedIds));
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToast("请先选择题目");
                    }
                    break;
                // Shows a toast and nothing else.
                case R.id.iv_bottom_camera:
                    ToastUtil.showShortToast("相机");
                    break;

                // The next button refuses to submit while the count is 0; otherwise it sends the
                // auto request.
                case R.id.tv_bottom_next:
                    if (number == 0) {
                        ToastUtil.showShortToast("请设置出题数量");
                    } else {
                        commitAutoBank();
                    }
                    break;
                // The minus button stops at 0. From 1 one tap gives 0, and the next tap only shows
                // the toast.
                case R.id.tv_manual_minus:
                    if (number <= 0) {
                        ToastUtil.showShortToast("题数不能小于0");
                    } else {
                        number = number - 1;
                        numTv.setText(number + "");
                        numTv.invalidate();
                    }
                    break;
                // The plus button has no upper limit in this code.
                case R.id.tv_manual_plus:
                    number = number + 1;
                    numTv.setText(number + "");
                    break;
            }
        }
    };

    /**
     * Visibility hook. Becoming visible restores the mode and count from the shared status, and
     * becoming hidden writes them back.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped until initBottomView has bound the views, since every branch below touches them.
        if (!isFirst) {
            if (isVisibleToUser) {
                //true
                isAuto = MainApplication.mSaveStatusEntity.isAuto();
                // The restored count is shown in numTv only in the auto branch.
                number = MainApplication.mSaveStatusEntity.getNumber();

                if (isAuto == true) {
                    bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_auto));
                    bottomTv.setVisibility(View.GONE);
                    bottomRightIv.setVisibility(View.GONE);
                    autoCenterLL.setVisibility(View.VISIBLE);
                    nextAuto.setVisibility(View.VISIBLE);
                    numTv.setText(number + "");
                    // The adapter exists only after a successful load, so before that only the bar
                    // is restyled.
                    if (mAdapter != null) {
                        mAdapter.setAuto(isAuto);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_manual));
                    bottomTv.setVisibility(View.VISIBLE);
                    bottomRightIv.setVisibility(View.GONE);
                    autoCenterLL.setVisibility(View.GONE);
                    nextAuto.setVisibility(View.GONE);
                    if(mAdapter != null) {
                        mAdapter.setAuto(isAuto);
                        mAdapter.notifyDataSetChanged();
                        // The manual ids and the label count are refreshed only once the list has
                        // loaded.
                        savedIds = mApp.getManualIds();

                        if(savedIds != null && savedIds.size() > 0) {
                            bottomTv.setText("已选题目（" + savedIds.size() + ")");
                        }else {
                            bottomTv.setText("已选题目");
                        }

                    }

                }

            } else {
                // Both branches store the same two values, so the next time the fragment is shown
                // it returns to the same mode and count.
                if (isAuto) {
                    MainApplication.mSaveStatusEntity.setAuto(isAuto);
                    MainApplication.mSaveStatusEntity.setNumber(number);
                } else {
                    MainApplication.mSaveStatusEntity.setAuto(isAuto);
                    MainApplication.mSaveStatusEntity.setNumber(number);
                }
            }
        }
    }

    /**
     * BaseFragment hook left empty; view setup happens in onViewCreated through initView.
     */
    @Override
    protected void initUI(View view) {

    }

    /**
     * BaseFragment hook left empty; loading happens in onViewCreated through getData.
     */
    @Override
    protected void initData() {

    }

    /**
     * Loads the personal favourite collections. On success, a new adapter is built over the
     * returned list, in the mode the bottom bar shows. The first collection's id is stored as the
     * app's favour id. An empty list shows the no-data tip instead.
     */
    private void getData() {
        // Endpoint name handed to PigController.
        String url = "getCollectBagList";
        PigController.getInstance().getFavorInfo(url, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // The overlay is hidden before the response is examined, so it is cleared on every
                // outcome.
                mLoadingRl.setVisibility(View.GONE);
                if (data != null) {
                    PersonalFavorEntity entity = JsonUtils.jsonToBean(data.toString(), PersonalFavorEntity.class);
                    if (entity != null) {
                        if (entity.getResult() == 0) {
                            mEntities = entity.getData();
                            // A new adapter is built on each load, and later mode toggles update
                            // this instance. It takes the current isAuto so the rows match the
                            // bar.
                            mAdapter = new PersonalFavorAdapter(getActivity(), mEntities);
                            mAdapter.setAuto(isAuto);
                            mListView.setAdapter(mAdapter);
                            if (mEntities != null && mEntities.size() > 0) {
                                mApp.setFavorId(mEntities.get(0).getId());
                            }
                            // When the returned list is null, neither the favour id nor the
                            // no-data tip is set.
                            if (mEntities != null && mEntities.size() == 0) {
                                showTipsView(mView, "抱歉，此页没有数据");
                            }
                        } else if (entity.getResult() == 1) {
                            // Result 1 shows the server's message, 2 does nothing, and any other
                            // code shows the generic network error.
                            ToastUtil.showShortToast(entity.getMsg());
                        } else if (entity.getResult() == 2) {
                        } else {
                            ToastUtil.showShortToast(getResources().getString(R.string.network_or_server_error));
                        }
                    }
                }
            }
        });
    }
}
