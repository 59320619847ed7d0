/*
 * Binds the module list to recycled rows and decides each module's new-mark with hasNew.
 * eduSchoolTabHasNew uses the same test, so the tab's dot agrees with the rows' marks. updateList
 * replaces the list and refreshes.
 */
package com.belsatra.weixiao.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.ModuleEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The bureau's modules, one row each: icon, name, note and new-mark. An item's id is its index.
 */
public class MainConfigAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private List<ModuleEntity> list = new ArrayList<>();

    public MainConfigAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void updateList(List<ModuleEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private boolean hasNew(ModuleEntity entity) {
        // A module counts as new for any of three reasons: haveNew above 0, badge above 0, or
        // being the monitor list module while ConfigDao says to show its mark.
        return entity.haveNew > 0 || entity.badge > 0 || (entity.type == MainConfig.KEY_MonitorListActivity && ConfigDao.getInstance().showMonitorNew());
    }

    /** Whether any module has news, for the bureau's school tab red dot. */
    public boolean eduSchoolTabHasNew() {
        // Stops at the first new module; an empty list gives false.
        for (ModuleEntity entity : list) {
            if (hasNew(entity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses recycled rows; the new-mark is set visible or gone on every bind, so no stale
        // mark remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_main_config, parent, false);
        ModuleEntity entity = list.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_module_icon);
        Glide.with(activity).load(entity.icon).placeholder(R.drawable.icon_common).error(R.drawable.icon_common).into(icon);
        ((TextView) view.findViewById(R.id.tv_module_name)).setText(entity.name);
        ((TextView) view.findViewById(R.id.tv_module_note)).setText(entity.note);
        view.findViewById(R.id.iv_module_new).setVisibility(hasNew(entity) ? View.VISIBLE : View.GONE);
        return view;
    }
}
