/*
 * Builds a PopupWindow around a ListView whose inline adapter shows each item as white text with
 * the icon of the same index on its left. Row clicks go straight to the caller's listener with the
 * row position. The window comes back unshown, so the caller anchors and shows it.
 */
package com.belsatra.weixiao.view.customview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsatra.weixiao.R;

/**
 * A menu that drops down from a title button: one row per item, with the icon of the same
 * position before its text.
 */
public class CustomPopupListWindow {

    public static PopupWindow getCustomPopupWindow(final Activity activity, final String[] items, final int[] icons,
            AdapterView.OnItemClickListener onItemClickListener) {
        // Density turns dp into pixels: 12dp at density 3.0 is 36px.
        final float density = activity.getResources().getDisplayMetrics().density;
        ListView listView = new ListView(activity);
        listView.setBackgroundResource(R.drawable.bg_contacts_more_black_edu);
        listView.setAdapter(new BaseAdapter() {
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
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                tv.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setCompoundDrawablePadding((int) (8 * density));
                tv.setTextColor(activity.getResources().getColor(R.color.white));
                // icons may be null or shorter than items; those rows get 0, which means no
                // drawable.
                tv.setCompoundDrawablesWithIntrinsicBounds(icons != null && position < icons.length ? icons[position] : 0, 0, 0, 0);
                tv.setText(items[position]);
                return tv;
            }
        });
        listView.setOnItemClickListener(onItemClickListener);
        // Fixed 160dp width, height wrapping the rows; focusable so the popup takes focus and key
        // events such as back.
        PopupWindow popupWindow = new PopupWindow(listView, (int) (160 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // An empty bitmap drawable draws nothing but gives the window a background, which older
        // Android versions need before outside touches dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        return popupWindow;
    }
}
