/*
 * Wraps a caller-owned list of MyClassEntity as plain text rows, each built in code with no layout
 * file. setData only swaps the reference and does not notify, so the caller must call
 * notifyDataSetChanged afterwards for the list to redraw.
 */
package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.MyClassEntity;

import java.util.List;

/**
 * The rows of the account's classes: the class's name; a row's id is its index in the list.
 */
public class MyClassAdapter extends BaseAdapter {

    private List<MyClassEntity> list;
    private final Context context;

    public MyClassAdapter(List<MyClassEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<MyClassEntity> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is built.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16dp in pixels: at density 2.0 this gives 32px of padding on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextSize(16);
        tv.setTextColor(context.getResources().getColor(R.color.button_white_abovetext_color));
        tv.setCompoundDrawablePadding(padding / 2);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_common, 0, 0, 0);
        tv.setText(list.get(position).tagname);
        return tv;
    }
}
