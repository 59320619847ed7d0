/*
 * Gives a fixed count of two pages, each built with the question bank activity.
 */
package com.belsatra.weixiao.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belsatra.weixiao.view.activity.classes.question_bank.QuestionBankActivity;
import com.belsatra.weixiao.view.fragment.qestionbank.PersonalFavorFragment;
import com.belsatra.weixiao.view.fragment.qestionbank.QuestionBankFragment;

/**
 * The two pages of assigning homework: the question bank's knowledge tree, then the favourites.
 */
public class DispatchHomeworkAdapter extends FragmentPagerAdapter {

    private final QuestionBankActivity activity;

    public DispatchHomeworkAdapter(FragmentManager fm, QuestionBankActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the favourites page. FragmentPagerAdapter calls this
        // only when the fragment manager does not already hold the fragment for that position.
        if (position == 0) {
            return QuestionBankFragment.newInstance(activity);
        }
        return PersonalFavorFragment.newInstance(activity);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
