/*
 * Supplies the five pages of the main pager for teacher accounts, with the explore fragment as the
 * management tab. Pages come from each fragment's static newInstance, and the first tab depends on
 * whether the account is bureau. clear() calls static clear methods chosen by account role when it
 * runs.
 */
package com.belsatra.weixiao.view.fragment.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.view.fragment.main.weike.WeikeTestFragment;

public class MainTabForTeacherPageAdapter extends FragmentStatePagerAdapter {

    public static final int TAB_SCHOOL = 0;
    public static final int TAB_CLASS = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MANAGER = 3;
    public static final int TAB_WEIKE = 4;

    public MainTabForTeacherPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position outside the five constants leaves fragment null, and null is returned.
        switch (position) {
            case TAB_SCHOOL:
                fragment = RegisterController.getInstance().isBureau() ? SchoolFragment.newInstance() : SchoolFragmentV3.newInstance();
                break;
            case TAB_CLASS:
                fragment = ClassFragment.newInstance();
                break;
            case TAB_MESSAGE:
                fragment = MessageFragmentV3.newInstance();
                break;
            case TAB_MANAGER:
                // Returns ExploreFragmentV3's shared instance, so this tab keeps the same fragment
                // until ExploreFragmentV3.clear() runs.
                fragment = ExploreFragmentV3.newInstance();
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
        return "";
    }

    @Override
    public int getCount() {
        // Must equal the number of TAB constants, 0 to 4.
        return 5;
    }

    /**
     * ExploreFragmentV3 is cleared for bureau accounts and for non-bureau accounts that are not a
     * parent or student; parents and students clear GrowthMainV2Fragment instead.
     */
    public void clear() {
        if (RegisterController.getInstance().isBureau()) {
            SchoolFragment.clear();
            ExploreFragmentV3.clear();
        } else {
            SchoolFragmentV3.clear();
            if (AccountController.isParentOrStudent()) {
                GrowthMainV2Fragment.clear();
            } else {
                ExploreFragmentV3.clear();
            }
        }
        ClassFragment.clear();
        MessageFragmentV3.clear();
    }
}
