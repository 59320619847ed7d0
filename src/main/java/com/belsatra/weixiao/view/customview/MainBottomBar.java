/*
 * setViewPager builds five tabs, each a FrameLayout holding a label and a red-dot View, and links
 * them to the pager. setCurrentItem moves the pager, recolours the labels and refreshes the dots.
 * notifyDataSetChanged rereads the flags, so callers call it whenever those flags change.
 * setCurrentItem needs setViewPager first, since the pager is only stored there.
 */
package com.belsatra.weixiao.view.customview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.model.dao.UserConfigDao;

/**
 * The main screen's five tabs under its pager: a tap shows that page; each tab's red dot follows
 * its flag in UserConfigDao.
 */
public class MainBottomBar extends LinearLayout {

    /**
     * Both arrays are indexed by tab position, which matches the pager's page index.
     */
    private final TextView[] tabs = new TextView[5];
    private final View[] dots = new View[5];
    private ViewPager pager;

    public MainBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager, Activity activity) {
        this.pager = pager;
        // The fourth tab's label depends on the account's role, as does its dot flag in
        // notifyDataSetChanged.
        String[] names = {"学校", "班级", "消息", AccountController.isParentOrStudent() ? "成长" : "管理", "轻课"};
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        // Clearing first lets setViewPager run again without doubling the tabs.
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(activity);
            tabs[i] = new TextView(activity);
            tabs[i].setText(names[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tab.addView(tabs[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            dots[i] = new View(activity);
            dots[i].setBackgroundResource(R.drawable.red_dot);
            // The dot is 8dp, anchored top-centre, then pushed right by three dot sizes and down
            // by half; at density 2.0 it is 16px, with a 48px left margin and an 8px top margin.
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            dotParams.leftMargin = 3 * dotSize;
            dotParams.topMargin = dotSize / 2;
            tab.addView(dots[i], dotParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps go through setCurrentItem so the pager, label colours and dots stay in
                    // step.
                    setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        // false switches to the page without the smooth-scroll animation.
        pager.setCurrentItem(index, false);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_tab_selected : R.color.main_tab_normal));
        }
        notifyDataSetChanged();
    }

    /** Shows the red dots of the tabs that have news. */
    public void notifyDataSetChanged() {
        UserConfigDao config = UserConfigDao.getInstance();
        boolean bureau = RegisterController.getInstance().isBureau();
        // The fifth tab never shows a dot; the first reads the bureau flag for bureau accounts,
        // and the fourth reads the growth or explore flag by role.
        boolean[] news = {bureau ? config.getBureauSchoolRed() : config.getSchoolRed(), config.getClassRed(),
                config.getMessageRed(), AccountController.isParentOrStudent() ? config.getGrowthRed() : config.getExploreRed(), false};
        // The null check ends the loop when this runs before setViewPager has built the dots.
        for (int i = 0; i < dots.length && dots[i] != null; i++) {
            dots[i].setVisibility(news[i] ? VISIBLE : GONE);
        }
    }
}
