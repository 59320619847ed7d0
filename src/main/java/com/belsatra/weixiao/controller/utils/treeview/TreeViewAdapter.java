/*
 * Backs a list view with shownElements, which the item click listener changes in place as nodes
 * open and close, while allElements stays the full source of children. Each row is indented by
 * level. An open or closed marker appears only for nodes with children. In auto mode, each row
 * also gets a tick image that flips the node's chosen flag and redraws the list.
 */
package com.belsatra.weixiao.controller.utils.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.R;

import java.util.List;

/**
 * Shows the open part of a tree: the top nodes and, under each open node, its children, indented by
 * level. In auto mode each row has a tick that chooses the node.
 */
public class TreeViewAdapter extends BaseAdapter {

    private final List<Element> shownElements;
    private final List<Element> allElements;
    private final LayoutInflater inflater;
    private final Context context;
    private boolean auto;

    public TreeViewAdapter(List<Element> topElements, List<Element> allElements, LayoutInflater inflater, Context context) {
        // The passed list itself is kept and handed out by getShownElements, so changes made to it
        // outside show after notifyDataSetChanged.
        this.shownElements = topElements;
        this.allElements = allElements;
        this.inflater = inflater;
        this.context = context;
    }

    public List<Element> getShownElements() {
        return shownElements;
    }

    public List<Element> getAllElements() {
        return allElements;
    }

    /**
     * Rows already drawn keep their old tick visibility until notifyDataSetChanged redraws them.
     */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    @Override
    public int getCount() {
        return shownElements.size();
    }

    @Override
    public Element getItem(int position) {
        return shownElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_qb_tree, parent, false);
        }
        final Element element = shownElements.get(position);
        ImageView stateIv = (ImageView) convertView.findViewById(R.id.iv_tree_state);
        TextView nameTv = (TextView) convertView.findViewById(R.id.tv_tree_name);
        ImageView tickIv = (ImageView) convertView.findViewById(R.id.iv_tree_tick);
        float density = context.getResources().getDisplayMetrics().density;
        // The indent grows by 20dp per level from a 12dp base. For example, level 2 at density 2.0
        // gives (12 + 40) * 2 = 104 px.
        convertView.setPadding((int) ((12 + 20 * element.getLevel()) * density), 0, 0, 0);
        if (element.isHasChildren()) {
            stateIv.setVisibility(View.VISIBLE);
            stateIv.setImageResource(element.isExpanded() ? R.drawable.qb_tree_open : R.drawable.qb_tree_closed);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so a leaf's text does not shift
            // left.
            stateIv.setVisibility(View.INVISIBLE);
        }
        nameTv.setText(element.getContentText());
        if (auto) {
            tickIv.setVisibility(View.VISIBLE);
            tickIv.setImageResource(element.isChoosed() ? R.drawable.qb_tick_on : R.drawable.qb_tick_off);
            // A new listener is set on every bind because a recycled row may now show another
            // element. The toggle changes only this node's flag, not its parent's or its
            // children's.
            tickIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    element.setChoosed(!element.isChoosed());
                    notifyDataSetChanged();
                }
            });
        } else {
            tickIv.setVisibility(View.GONE);
        }
        return convertView;
    }
}
