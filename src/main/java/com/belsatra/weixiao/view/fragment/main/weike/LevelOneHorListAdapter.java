/*
 * Inflates item_weike_course only when no recycled row is given, then sets its tv_course_name to
 * the entry's name on each bind.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.fragment.main.weike.bean.MainBean;

import java.util.List;

/**
 * The courses of one category on the light-course page: a cover and the course's name each.
 */
public class LevelOneHorListAdapter extends BaseAdapter {
    private Context context;
    private List<MainBean.MessageBean.ContentBean.ListBean> datas;

    public LevelOneHorListAdapter(Context context, List<MainBean.MessageBean.ContentBean.ListBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView use the list only after getCount has
        // reported rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a changed list gives other items the same ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Attached to parent's layout params but not added to it, since the list adds rows
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weike_course, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_course_name)).setText(datas.get(position).getName());
        return convertView;
    }
}
