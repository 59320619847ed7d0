/*
 * Splits the module list into pages of five and builds each page as a row of equal-width text
 * buttons. setData swaps the list, and because getItemPosition always returns POSITION_NONE, the
 * pager then rebuilds every page. A tap reads the callback field only when it happens, so a
 * callback set after the pages exist is still used. hasNew scans the same list for a red dot
 * elsewhere.
 */
package com.belsatra.weixiao.view.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.model.jentity.ModuleEntity;

import java.util.List;

/**
 * The modules of class cid, five to a page; a tapped module goes to the callback, a module with news
 * carries a red dot.
 */
public class ClassMoudleViewPagerAdapter extends PagerAdapter {

    private static final int PAGE_SIZE = 5;
    private final Activity activity;
    private final long cid;
    private List<ModuleEntity> modules;
    private SimpleCallback callback;

    public ClassMoudleViewPagerAdapter(Activity activity, long cid) {
        this.activity = activity;
        this.cid = cid;
    }

    public void setData(List<ModuleEntity> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    public void setSimpleCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    /** Whether any module has news. */
    public boolean hasNew() {
        if (modules != null) {
            for (ModuleEntity module : modules) {
                if (module.haveNew > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // Rounds up: 12 modules give (12 + 4) / 5 = 3 pages, 5 modules give 1, and none give 0.
        return modules == null ? 0 : (modules.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        // Takes this page's slice of the list; page 2 of 12 modules covers indices 10 and 11.
        for (int i = position * PAGE_SIZE; i < Math.min(modules.size(), (position + 1) * PAGE_SIZE); i++) {
            final ModuleEntity module = modules.get(i);
            TextView tv = new TextView(activity);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, padding, 0, padding);
            tv.setCompoundDrawablePadding(padding / 2);
            // Puts the common icon above the name, and the red dot to its right only when haveNew
            // is above 0.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_common, module.haveNew > 0 ? R.drawable.red_dot : 0, 0);
            tv.setTextColor(activity.getResources().getColor(R.color.button_white_abovetext_color));
            tv.setText(module.name);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCallback(module);
                    }
                }
            });
            // A width of 0 with weight 1 shares the row equally among the five slots.
            page.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Fills a short last page with blank slots, so two modules still take two fifths of the
        // width, as they would on a full page.
        for (int i = page.getChildCount(); i < PAGE_SIZE; i++) {
            page.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are built anew when the modules change. */
    @Override
    public int getItemPosition(Object object) {
        // Without this, the pager would keep showing pages built from the old list after setData.
        return POSITION_NONE;
    }
}
