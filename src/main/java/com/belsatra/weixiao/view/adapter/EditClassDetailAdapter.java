/*
 * Builds every row from scratch out of the entity list, ignoring the recycled view, with a picture
 * in the first slot and text values in the others. The year row's enabled state and its value
 * colour both come from isEnabled, so setHasClassYear changes both at once.
 */
package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.EditClassDetailEntity;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The rows of a class's settings: each title with its value; the first row's value is the class's picture.
 * Without classes kept by year the year row (the third) cannot be chosen.
 */
public class EditClassDetailAdapter extends BaseAdapter {

    private static final int ROW_AVATAR = 0;
    /**
     * Index of the year row, the only row that isEnabled can switch off.
     */
    private static final int ROW_YEAR = 2;
    private List<EditClassDetailEntity> list;
    private final Context context;
    private boolean hasClassYear;

    public EditClassDetailAdapter(List<EditClassDetailEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<EditClassDetailEntity> list) {
        // Does not notify the list, so the rows change at the caller's next refresh.
        this.list = list;
    }

    public void setHasClassYear(boolean hasClassYear) {
        this.hasClassYear = hasClassYear;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the year row can be disabled, and only while hasClassYear is false, which is its
        // starting value.
        return position != ROW_YEAR || hasClassYear;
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
        // A new row is built on every call rather than reusing convertView.
        EditClassDetailEntity entity = list.get(position);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setBackgroundResource(R.color.white);
        TextView title = new TextView(context);
        title.setTextColor(context.getResources().getColor(R.color.button_white_abovetext_color));
        title.setText(entity.title);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (position == ROW_AVATAR) {
            ImageView avatar = new ImageView(context);
            Glide.with(context).load(entity.value).placeholder(R.drawable.icon_common).error(R.drawable.icon_common).into(avatar);
            // The picture is 3 × 16 dp, which is 48 dp square. It is loaded from the value, with
            // the common icon as placeholder and fallback.
            row.addView(avatar, new LinearLayout.LayoutParams(padding * 3, padding * 3));
        } else {
            TextView value = new TextView(context);
            // The value's colour follows isEnabled, so a disabled year row looks different from
            // rows that can be chosen.
            value.setTextColor(context.getResources().getColor(isEnabled(position) ? R.color.bg_growth_space_blue : R.color.tv_dialog_no_text));
            value.setText(entity.value);
            row.addView(value);
        }
        return row;
    }
}
