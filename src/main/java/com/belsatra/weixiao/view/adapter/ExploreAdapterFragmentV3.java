package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The management tab's list: its applications are all in the list's header, so the list itself
 * has no rows.
 */
public class ExploreAdapterFragmentV3 extends BaseAdapter {

    public ExploreAdapterFragmentV3(Context context) {
    }

    @Override
    public int getCount() {
        // Always zero rows. With no rows the list never asks getView for one, so getView only
        // hands back convertView.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
