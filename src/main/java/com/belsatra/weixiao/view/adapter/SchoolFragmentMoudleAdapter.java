/*
 * Splits a list of ModuleEntity into horizontal pages built fresh in instantiateItem and removed
 * in destroyItem. setData replaces the list and notifies; because getItemPosition returns
 * POSITION_NONE, every page is then rebuilt with the new data and new-marks. The callback is read
 * when a module is tapped, so it can be set after pages exist.
 */
package com.belsatra.weixiao.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.ModuleEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's modules in pages of five: each shows its icon, name and new-mark; a tap hands the
 * module to the callback.
 */
public class SchoolFragmentMoudleAdapter extends PagerAdapter {

    private static final int PAGE_SIZE = 5;
    private final FragmentActivity activity;
    /**
     * Starts empty so getCount is 0 before setData.
     */
    private List<ModuleEntity> list = new ArrayList<>();
    private SimpleCallback callback;

    public SchoolFragmentMoudleAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setData(List<ModuleEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSimpleCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // Ceiling division: 11 modules give (11+4)/5 = 3 pages, 10 give 2, none give 0.
        return (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are the
        // same object.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes ViewPager destroy and recreate them after a notify;
        // otherwise old pages would keep stale modules.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.HORIZONTAL);
        // Each page always gets five slots; page 2 covers indexes 10 to 14.
        for (int i = position * PAGE_SIZE; i < position * PAGE_SIZE + PAGE_SIZE; i++) {
            View item = LayoutInflater.from(activity).inflate(R.layout.item_school_module, page, false);
            // Zero width with weight 1 gives each slot a fifth of the page width.
            page.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (i >= list.size()) {
                // INVISIBLE rather than GONE keeps the empty slot's space, so a short last page
                // lines up with full ones.
                item.setVisibility(View.INVISIBLE);
                continue;
            }
            final ModuleEntity entity = list.get(i);
            ImageView icon = (ImageView) item.findViewById(R.id.iv_module_icon);
            Glide.with(activity).load(entity.icon).placeholder(R.drawable.icon_common).error(R.drawable.icon_common).into(icon);
            ((TextView) item.findViewById(R.id.tv_module_name)).setText(entity.name);
            // The mark shows for new items or a badge, or for the monitor-list module type when
            // ConfigDao flags it.
            boolean hasNew = entity.haveNew > 0 || entity.badge > 0
                    || (entity.type == MainConfig.KEY_MonitorListActivity && ConfigDao.getInstance().showMonitorNew());
            item.findViewById(R.id.iv_module_new).setVisibility(hasNew ? View.VISIBLE : View.GONE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCallback(entity);
                    }
                }
            });
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page that instantiateItem added to the container.
        container.removeView((View) object);
    }
}
