/*
 * Shows a string array as white single-line TextView rows with 12dp padding, built in code and
 * reused when the recycled view is a TextView.
 */
package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;

/**
 * The rows of a popup list: one line of text each, centred in a leave list.
 */
public class PopupAdapter extends BaseAdapter {

    private final String[] items;
    private final Context context;
    private final boolean leaveList;

    public PopupAdapter(String[] items, Context context, boolean leaveList) {
        // A null array becomes empty, so getCount returns 0 instead of throwing.
        this.items = items == null ? new String[0] : items;
        this.context = context;
        this.leaveList = leaveList;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; anything else is replaced.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        // Outside a leave list the text is centred only vertically and keeps to the start edge.
        tv.setGravity(leaveList ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        tv.setText(items[position]);
        return tv;
    }
}
