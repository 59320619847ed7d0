/*
 * Binds each AssignRangeBean to an inflated item_qb_option row and picks the name's colour and
 * background from the bean's selected flag. The adapter never changes that flag itself, so whoever
 * toggles it must call notifyDataSetChanged for the highlight to refresh.
 */
package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.OptionInfoEntity;

import java.util.List;

/**
 * The ranges of questions on the options screen, the selected ones highlighted.
 */
public class OptionInfoAdapter extends BaseAdapter {

    private final Context context;
    private final List<OptionInfoEntity.DataBean.AssignRangeBean> list;

    public OptionInfoAdapter(Context context, List<OptionInfoEntity.DataBean.AssignRangeBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
            // Passing parent with false applies the parent's layout params without attaching; the
            // list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qb_option, parent, false);
        }
        OptionInfoEntity.DataBean.AssignRangeBean bean = list.get(position);
        TextView nameTv = (TextView) convertView.findViewById(R.id.tv_option_name);
        nameTv.setText(bean.getName());
        // Colour and background are both set on every bind because a recycled row may still carry
        // another bean's highlight.
        nameTv.setTextColor(context.getResources().getColor(bean.isSelected() ? R.color.white : R.color.qb_title_grey));
        nameTv.setBackgroundResource(bean.isSelected() ? R.drawable.qb_option_selected_bg : R.drawable.qb_option_bg);
        return convertView;
    }
}
