/*
 * Binds SchoolPreviewNewListEntity items into item_school_news rows: title, module label, date,
 * read count and thumbnail. setData replaces the list and notifies. showModule is fixed at
 * construction and shows or hides the module label on every row alike.
 */
package com.belsatra.weixiao.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.SchoolPreviewNewListEntity;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The school's news: title, picture, date and reads of each item, with the module it is in when
 * showModule is set. An item's id is its index in the list.
 */
public class SchoolFragmentNewListAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final boolean showModule;
    /**
     * Starts empty so the list shows no rows before setData.
     */
    private ArrayList<SchoolPreviewNewListEntity> list = new ArrayList<>();

    public SchoolFragmentNewListAdapter(FragmentActivity activity, boolean showModule) {
        this.activity = activity;
        this.showModule = showModule;
    }

    public void setData(ArrayList<SchoolPreviewNewListEntity> list) {
        // A null list is stored as an empty one, so getCount and getView never meet null.
        this.list = list == null ? new ArrayList<SchoolPreviewNewListEntity>() : list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_school_news, parent, false);
        // updatetime is treated as seconds and multiplied by 1000 for Date's milliseconds, then
        // formatted in the device's default time zone; the read count is formatted through the
        // school_news_views string resource.
        SchoolPreviewNewListEntity entity = list.get(position);
        ((TextView) view.findViewById(R.id.tv_news_title)).setText(entity.title);
        TextView module = (TextView) view.findViewById(R.id.tv_news_module);
        module.setText(entity.module);
        // The module text is set even when hidden, so only visibility depends on showModule.
        module.setVisibility(showModule ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_news_time))
                .setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(entity.updatetime * 1000)));
        ((TextView) view.findViewById(R.id.tv_news_viewnum))
                .setText(activity.getString(R.string.school_news_views, entity.viewnum));
        ImageView thumb = (ImageView) view.findViewById(R.id.iv_news_thumb);
        // Glide loads the picture asynchronously, showing the same fallback image while loading
        // and on failure; centerCrop fills the thumb and cuts off the excess.
        Glide.with(activity).load(entity.thumb).placeholder(R.drawable.icon_none_photo)
                .error(R.drawable.icon_none_photo).centerCrop().into(thumb);
        return view;
    }
}
