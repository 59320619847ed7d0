/*
 * Supplies the five pages of the main pager for parent accounts, one fragment per TAB constant.
 * getItem builds each page through its fragment's static newInstance; the first tab picks a school
 * fragment by whether the account is bureau. clear() calls the static clear methods of a set
 * chosen by account role, checked when it runs.
 */
package com.belsatra.weixiao.view.fragment.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.view.fragment.main.weike.WeikeTestFragment;

public class MainTabForParentPageAdapter extends FragmentStatePagerAdapter {

    public static final int TAB_FIRST = 0;
    public static final int TAB_CLASS = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_GROWTH = 3;
    public static final int TAB_WEIKE = 4;

    public MainTabForParentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position outside the five constants returns null.
        switch (position) {
            case TAB_FIRST:
                fragment = RegisterController.getInstance().isBureau() ? SchoolFragment.newInstance() : SchoolFragmentV3.newInstance();
                break;
            case TAB_CLASS:
                fragment = ClassFragment.newInstance();
                break;
            case TAB_MESSAGE:
                fragment = MessageFragmentV3.newInstance();
                break;
            case TAB_GROWTH:
                fragment = GrowthMainV2Fragment.newInstance();
                break;
            case TAB_WEIKE:
                fragment = WeikeTestFragment.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is empty.
        return "";
    }

    @Override
    public int getCount() {
        // Must equal the number of TAB constants, 0 to 4.
        return 5;
    }



    /**
     * Resets static state by account role. For ExploreFragmentV3 this drops its shared instance,
     * so its next newInstance creates a new fragment.
     */
    public void clear() {
        if (RegisterController.getInstance().isBureau()) {
            SchoolFragment.clear();
            ExploreFragmentV3.clear();
        } else {
            SchoolFragmentV3.clear();
            GrowthMainV2Fragment.clear();
            if (AccountController.isParentOrStudent()) {
                WeikeTestFragment.clear();
            }
        }
        ClassFragment.clear();
        MessageFragmentV3.clear();
        MeFragment.clear();
    }
}
