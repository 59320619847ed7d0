/*
 * Hosts the homework assignment screen: a two-page ViewPager with a matching tab bar, plus a
 * filter menu in the title bar. Each time the screen starts it reads the per-user subject, grade
 * and way id from SharedPreferences and copies them into MainApplication, where OptionActivity and
 * the pages read them. Until subject and grade are both set, a hint page asks the user to choose
 * them. The filter menu and the hint link open SelectSubjectActivity (request 103) or
 * OptionActivity (request 102); onActivityResult stores their answers in both places and resets
 * the adapter so the pages reload. Leaving goes through one back handler that asks before
 * discarding selected questions.
 */
package com.belsatra.weixiao.view.activity.classes.question_bank;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.utils.Log;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.view.activity.BaseFragmentActivity;
import com.belsatra.weixiao.view.adapter.DispatchHomeworkAdapter;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.customview.CustomPopupListWindow;

public class QuestionBankActivity extends BaseFragmentActivity {
    private final static String TAG = "QuestionBankActivity";

    /**
     * Cached selections: 0 for subject or grade means not chosen, and wayId falls back to 1.
     */
    public int gradeId, wayId, subjectId;

    /**
     * Updated during scrolling, so mid-swipe it holds the page at the left edge of the viewport
     * rather than the settled page.
     */
    public int mCurrentPage = 0;

    private LinearLayout mLeftTabLayout, mRightTabLayout;

    private RelativeLayout titleBarRight, mLoadingRl;

    private ImageView rightIcon, mBackIv;

    private ViewPager mViewPager;

    private DispatchHomeworkAdapter mAdapter;

    /**
     * The inflated root is kept so setHintPage can look up the hint views through it.
     */
    private View mView;

    /**
     * Rebuilt on every filter click; the item listener dismisses whichever popup was created last.
     */
    private PopupWindow mPw;

    private TextView mLeftTabTv, mRightTabTv, mLeftTabLine, mRightTabLine;

    private MainApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (MainApplication) getApplication();

        // initView must come first, because initListener attaches to the tab layouts and the
        // ViewPager that it finds.
        initView();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the child screens, so MainApplication is
        // refreshed from the cache each time.
        checkCache();
    }

    private void checkCache() {
        String uid = "" + ConfigDao.getInstance().getUID();
        // The preferences file name starts with the user id, so each user keeps separate
        // selections. saveInCache builds the same name, and the two must stay in step.
        String CACHE_SUBJECT_GRADE = uid + "subject&grade&wayId";

        SharedPreferences sp = getSharedPreferences(CACHE_SUBJECT_GRADE, MODE_PRIVATE);
        subjectId = sp.getInt("subjectId", 0);
        gradeId = sp.getInt("gradeId", 0);
        wayId = sp.getInt("wayId", 1);//默认是1

        //未选择科目或年级时显示提示
        if (subjectId == 0 || gradeId == 0) {
            setHintPage(true);
        } else {
            mApp.setSubjectId(subjectId);

            mApp.setGradeId(gradeId);

            mApp.setWayId(wayId);
        }

    }

    private void initListener() {
        mLeftTabLayout.setOnClickListener(mListener);
        mRightTabLayout.setOnClickListener(mListener);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes; taps call changeView themselves.
                changeView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化标题栏和ViewPager
     */
    private void initView() {
        mView = LayoutInflater.from(this).inflate(R.layout.activity_question_bank, null);
        setContentView(mView);

        initTabBar();

        mViewPager = (ViewPager) findViewById(R.id.qb_dispatch_homework_vp);
        // ViewPager treats limits below 1 as 1, so the neighbouring page is still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        //适配器
        mAdapter = new DispatchHomeworkAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);

        mLoadingRl = (RelativeLayout) findViewById(R.id.rl_loading);
        titleBarRight = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_right);
        rightIcon = (ImageView) findViewById(R.id.sub_title_bar_img_right);

        titleBarRight.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        updateSubTitleBar("布置作业", R.drawable.pig_icon_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[]{"选择科目", "出题选项"};
                int[] resId = new int[]{R.drawable.pig_select_subject, R.drawable.pig_option_icon};

                RelativeLayout rightButton = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_right);
                mPw = CustomPopupListWindow.getCustomPopupWindow(QuestionBankActivity.this, items, resId, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row 0 opens subject and grade selection and any other row opens the
                        // options screen; the request codes route the answers in onActivityResult.
                        if (position == 0) {
                            Intent intent = new Intent(QuestionBankActivity.this, SelectSubjectActivity.class);
                            startActivityForResult(intent, 103);

                            mPw.dismiss();
                        } else {
                            Intent intent = new Intent(QuestionBankActivity.this, OptionActivity.class);
                            startActivityForResult(intent, 102);

                            mPw.dismiss();
                        }

                    }
                });
                mPw.showAsDropDown(rightButton);
            }
        });


        mBackIv = (ImageView) findViewById(R.id.sub_title_bar_img_left);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "---->>onClick---->>");
                //点击返回按钮根据是否已选题弹框
                if (mApp.getManualIds() != null && mApp.getManualIds().size() > 0) {
                    CustomDialog.createCustomDialogCommon(QuestionBankActivity.this, "作业选题尚未发布，是否放弃？", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog reports confirmation as CustomDialog.FIRST_BUTTON_CLICK, not
                            // a platform button constant.
                            if (which == CustomDialog.FIRST_BUTTON_CLICK) {
                                //放弃已选题目
                                mApp.setManualIds(null);
                                // The list lives in MainApplication and outlives this activity, so
                                // it is cleared before finishing.
                                dialog.dismiss();

                                finish();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }).show();
                } else {
                    finish();
                }
            }
        });

        // The loading cover is hidden at once; this screen issues no request of its own.
        mLoadingRl.setVisibility(View.GONE);
    }

    private void initTabBar() {
        mLeftTabLayout = (LinearLayout) findViewById(R.id.tab_left_ll);
        mRightTabLayout = (LinearLayout) findViewById(R.id.tab_right_ll);

        mLeftTabTv = (TextView) findViewById(R.id.tab_left_tv);
        mRightTabTv = (TextView) findViewById(R.id.tab_right_tv);

        mLeftTabLine = (TextView) findViewById(R.id.tab_left_line);
        mRightTabLine = (TextView) findViewById(R.id.tab_right_line);

        // Only the left underline is made visible here, matching the pager's initial page 0.
        mLeftTabLine.setVisibility(View.VISIBLE);
    }


    /**
     * 设置页面提示
     */
    private void setHintPage(boolean isShow) {
        RelativeLayout hintLayout = (RelativeLayout) mView.findViewById(R.id.rl_hint);
        if (isShow) {
            hintLayout.setVisibility(View.VISIBLE);
            TextView hintTv = (TextView) mView.findViewById(R.id.tv_hint);
            TextView settingTv = (TextView) mView.findViewById(R.id.tv_setting);
            hintTv.setText("您还未选择任课学科");
            // The link uses request code 103, the same as the filter menu's subject row, so both
            // answers go through one branch.
            settingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionBankActivity.this, SelectSubjectActivity.class);
                    startActivityForResult(intent, 103);
                }
            });
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    //点击事件封装
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_left_ll:
                    // setCurrentItem does not fire onPageSelected when the page is already
                    // current, so changeView is called directly to keep the styling right.
                    mViewPager.setCurrentItem(0);
                    changeView(0);
                    break;

                case R.id.tab_right_ll:
                    mViewPager.setCurrentItem(1);
                    changeView(1);
                    break;

            }
        }
    };

    /**
     * @param pos 当前位置
     */
    private void changeView(int pos) {
        // Position 0 styles the left tab; any other position styles the right.
        if (pos == 0) {
            mLeftTabTv.setTextColor(getResources().getColor(R.color.qb_title_blue));
            mRightTabTv.setTextColor(getResources().getColor(R.color.qb_title_grey));
            mLeftTabLine.setVisibility(View.VISIBLE);
            mRightTabLine.setVisibility(View.GONE);
        } else {
            mLeftTabTv.setTextColor(getResources().getColor(R.color.qb_title_grey));
            mRightTabTv.setTextColor(getResources().getColor(R.color.qb_title_blue));
            mLeftTabLine.setVisibility(View.GONE);
            mRightTabLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                //选项设置
                wayId = data.getIntExtra("wayId", 0) == 0 ? 1 : data.getIntExtra("wayId", 0);
                Log.e(TAG, "onActivityResult------>>wayId is = " + wayId);
                //保存在mApp
                mApp.setWayId(wayId);
                //保存到cache
                saveInCache(true);
                //重新加载两个fragment
                mViewPager.setCurrentItem(0);
                // Setting the same adapter again makes the ViewPager rebuild its pages, so they
                // reload with the new way id; page 0 is selected first.
                mViewPager.setAdapter(mAdapter);

            } else if (requestCode == 103) {
                //科目年级选择
                subjectId = data.getIntExtra("subjectId", 0);
                // A missing extra is stored as 0, which the next checkCache treats as unset, so it
                // shows the hint page again.
                gradeId = data.getIntExtra("gradeId", 0);
                Log.e(TAG, "onActivityResult------>>subjectId = " + subjectId);
                Log.e(TAG, "onActivityResult------>>gradeId = " + gradeId);
                //保存在cache文件
                saveInCache(false);
                //隐藏提示，保存到mApp
                setHintPage(false);

                mApp.setSubjectId(subjectId);
                mApp.setGradeId(gradeId);

                //这样就可以刷新页面 重新加载数据了
                mViewPager.setAdapter(mAdapter);
            }

        }
        // super is called for every request code, including ones this method does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param wayIdChanged 是否为修改wayId
     */
    private void saveInCache(boolean wayIdChanged) {
        //缓存到SharedPreferences
        String uid = "" + ConfigDao.getInstance().getUID();
        String CACHE_SUBJECT_GRADE = uid + "subject&grade&wayId";
        SharedPreferences sp = getSharedPreferences(CACHE_SUBJECT_GRADE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only the keys for the changed part are written; the other keys keep their stored values.
        if (wayIdChanged) {
            editor.putInt("wayId", wayId);
        } else {
            editor.putInt("subjectId", subjectId);
            editor.putInt("gradeId", gradeId);
        }

        // commit writes synchronously, so the next checkCache in onStart reads the new values; its
        // boolean result is ignored.
        editor.commit();//提交修改
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same check as the title bar's back icon.
        mBackIv.performClick();
    }
}
