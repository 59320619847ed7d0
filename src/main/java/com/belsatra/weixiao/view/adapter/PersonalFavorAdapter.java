/*
 * Binds PersonalFavorEntity.DataBean items into item_qb_favor rows. The choice lives in each
 * bean's choosed flag: a tick tap flips it and redraws, so callers read the picked bags back from
 * the list they passed in. setAuto switches the tick column but does not redraw, so the caller
 * notifies after changing it.
 */
package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.PersonalFavorEntity;

import java.util.List;

/**
 * The teacher's favourite bags with their question counts; in auto mode each has a tick that adds
 * the bag to the automatic pick.
 */
public class PersonalFavorAdapter extends BaseAdapter {

    private final Context context;
    private final List<PersonalFavorEntity.DataBean> list;
    private boolean auto;

    public PersonalFavorAdapter(Context context, List<PersonalFavorEntity.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * auto is unboxed into the primitive field, so it must not be null.
     */
    public void setAuto(Boolean auto) {
        this.auto = auto;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qb_favor, parent, false);
        }
        final PersonalFavorEntity.DataBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_favor_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.tv_favor_count)).setText(bean.getCount() + "题");
        ImageView tickIv = (ImageView) convertView.findViewById(R.id.iv_favor_tick);
        if (auto) {
            tickIv.setVisibility(View.VISIBLE);
            tickIv.setImageResource(bean.isChoosed() ? R.drawable.qb_tick_on : R.drawable.qb_tick_off);
            // A fresh listener on every bind captures this row's bean, so a recycled view flips
            // the bean it now shows, not the one it showed before.
            tickIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setChoosed(!bean.isChoosed());
                    notifyDataSetChanged();
                }
            });
        } else {
            // Hidden outside auto mode; a GONE view takes no taps, so any old listener left on it
            // cannot fire.
            tickIv.setVisibility(View.GONE);
        }
        return convertView;
    }
}
