/*
 * Gives a ViewPager one ChildFragment per title and uses the same titles as page labels and tab
 * views. The titles array sets the page count and must not be null.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;

/**
 * The light-course pages: one ChildFragment per partner, given the partner's name as "title".
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public ViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so
        // the title is passed as an argument rather than through a constructor.
        ChildFragment fragment = new ChildFragment();
        Bundle args = new Bundle();
        args.putString("title", titles[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /** The tab's view: the partner's name. */
    public View getTabView(int position) {
        // Built from the application context returned by MainApplication, not from an activity.
        TextView tv = new TextView(MainApplication.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(titles[position]);
        return tv;
    }
}
