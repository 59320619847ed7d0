package com.belsatra.weixiao.view.activity.classes.question_bank;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.jentity.QuestionsByIdsEntity;
import com.belsatra.weixiao.model.jentity.SingleAnswerEntity;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.fragment.qestionbank.AnswerCardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A student answers a homework: one AnswerCardFragment page per question of "ids" and one more for
 * the answer card. Started with "homeworkId", "ids", "homeworkName" and "status".
 */
public class AnswerQuestionActivity extends BaseActivity {

    /** The answers given so far, one per question. */
    public List<SingleAnswerEntity> cacheList = new ArrayList<>();
    /**
     * Null until getQuestionsByIds answers; the pager has no adapter before then.
     */
    public List<QuestionsByIdsEntity.DataBean> mEntities;
    /** The page whose view is being made: a page reads it to know which question it shows. */
    public int curPos;
    public String homeworkId;
    /** The seconds spent on the homework. */
    public int workTime;
    public String mHomeworkName;
    public String mIds;
    public int mStatus;
    public ViewPager mViewPager;

    /**
     * Posts on the main thread; mTick adds one second each second and reposts itself until
     * onDestroy removes it.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            workTime++;
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        homeworkId = getIntent().getStringExtra("homeworkId");
        mIds = getIntent().getStringExtra("ids");
        mHomeworkName = getIntent().getStringExtra("homeworkName");
        mStatus = getIntent().getIntExtra("status", 0);
        updateSubTitleBar(mHomeworkName, -1, null);
        mViewPager = (ViewPager) findViewById(R.id.vp_answer);
        // Started before the questions load, so loading time counts. Nothing stops it in the
        // background, so that time counts too.
        mHandler.postDelayed(mTick, 1000);

        PigController.getInstance().getQuestionsByIds("getQuestionsByIds", mIds, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                QuestionsByIdsEntity entity = JsonUtils.jsonToBean(data.toString(), QuestionsByIdsEntity.class);
                // Only result 0 with data shows pages. Otherwise msg is shown, or the network
                // error for no entity, and the pager stays empty.
                if (entity == null || entity.getResult() != 0 || entity.getData() == null) {
                    ToastUtil.showShortToast(entity == null ? getString(R.string.network_or_server_error) : entity.getMsg());
                    return;
                }
                mEntities = entity.getData();
                showPages();
            }
        });
    }

    private void showPages() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return AnswerCardFragment.newInstance(AnswerQuestionActivity.this);
            }

            @Override
            public int getCount() {
                // One page per question plus the answer card last. Example: 5 questions give pages
                // 0 to 4 and the card at 5.
                return mEntities.size() + 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // the page makes its view now, while curPos is its position
                curPos = position;
                Object page = super.instantiateItem(container, position);
                // Commits the page's transaction now, so its view is made while curPos still holds
                // this position. Without this, a page would read the position of the last page
                // instantiated.
                finishUpdate(container);
                return page;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == mEntities.size()) {
                    // the answer card shows the answers saved until now
                    Fragment card = getSupportFragmentManager().findFragmentByTag(
                            "android:switcher:" + R.id.vp_answer + ":" + position);
                    if (card != null) {
                        curPos = position;
                        // curPos is set first so the card, made again by detach and attach, reads
                        // its own position; commitNow runs this before curPos can change.
                        getSupportFragmentManager().beginTransaction().detach(card).attach(card).commitNowAllowingStateLoss();
                    }
                }
            }
        });
    }

    /** Shows the next page: the next question, or the answer card after the last. */
    public void goNextPage() {
        // On the card, the last page, this stays put, because ViewPager keeps the index within its
        // pages.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    @Override
    protected void onDestroy() {
        // Stops the tick so the handler no longer posts for this screen once it is gone.
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }
}
