/*
 * Shows the list given to setData as plain text rows, one subject per row, and refreshes on each
 * setData. With no list it shows no rows.
 */
package com.belsatra.weixiao.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.ClassPreviewNewListEntity;

import java.util.ArrayList;

/**
 * The rows of a class's news: each item's subject; a row's id is its index in the list.
 */
public class ClassFragmentNewListAdapter extends BaseAdapter {

    private final Activity activity;
    private ArrayList<ClassPreviewNewListEntity> list;

    /** isClass: the news of a class. */
    public ClassFragmentNewListAdapter(Activity activity, boolean isClass) {
        this.activity = activity;
    }

    public void setData(ArrayList<ClassPreviewNewListEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView, and otherwise makes a new one; the
        // padding, colour and text are set every time.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // Converts 12 dp to pixels, so a density of 2 gives 24.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(activity.getResources().getColor(R.color.button_white_abovetext_color));
        tv.setText(list.get(position).subject);
        return tv;
    }
}
