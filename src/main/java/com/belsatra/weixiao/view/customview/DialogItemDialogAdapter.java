/*
 * Shows an array of strings as centred TextView rows with 14dp padding, built in code and reused
 * when the recycled view is a TextView.
 */
package com.belsatra.weixiao.view.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;

/**
 * The choices of CustomDialog.createAlertDialog, one centred line each.
 */
public class DialogItemDialogAdapter extends BaseAdapter {

    private final Context context;
    private final String[] items;

    public DialogItemDialogAdapter(Context context, String[] items) {
        this.context = context;
        // A null array becomes empty, so getCount returns 0.
        this.items = items == null ? new String[0] : items;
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
        // 14dp in pixels: at density 2.0 this gives 28px per side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(R.color.button_white_abovetext_color));
        tv.setText(items[position]);
        return tv;
    }
}
