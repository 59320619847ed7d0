/*
 * Turns the tree of contact entities into a flat list of rows plus a matching list of depths, and
 * rebuilds both on every notifyDataSetChanged. The expanded flag on each entity is the only record
 * of whether a node is open, so a tap on a node flips that flag and refreshes. otherSchool is read
 * during that rebuild, so a change to it takes effect at the next refresh.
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
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.model.jentity.ContactsPersonEntity;

import java.util.ArrayList;

/**
 * The contacts tree as a list: the rows of the open nodes, indented by depth. Tapping a department
 * or class opens or closes it; a tapped person or group chat goes to the callback. Another school's
 * group chats are not offered (otherSchool).
 */
public class ContactsTreeAdapter extends BaseAdapter {

    /**
     * Read by flatten, so set it before setData or refresh after changing it.
     */
    public boolean otherSchool;

    private final Context context;
    private SimpleCallback callback;
    /**
     * This is the caller's tree itself, so expand and row taps change the expanded flags of its
     * entities in place.
     */
    private ArrayList<ContactsPersonEntity> data = new ArrayList<ContactsPersonEntity>();
    /**
     * rows and levels are parallel lists: levels.get(i) is the depth of rows.get(i).
     */
    private final ArrayList<ContactsPersonEntity> rows = new ArrayList<ContactsPersonEntity>();
    private final ArrayList<Integer> levels = new ArrayList<Integer>();

    public ContactsTreeAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    /** Shows the tree; expandAll opens every department and class, otherwise each keeps its expanded. */
    public void setData(ArrayList<ContactsPersonEntity> list, boolean expandAll) {
        data = list == null ? new ArrayList<ContactsPersonEntity>() : list;
        if (expandAll) {
            // Only ever opens nodes; with expandAll false each entity keeps whatever expanded
            // value it already has.
            expand(data);
        }
        notifyDataSetChanged();
    }

    private void expand(ArrayList<ContactsPersonEntity> list) {
        for (ContactsPersonEntity entity : list) {
            if (entity.hasChild()) {
                // Opens nodes at every depth, including nodes under a parent that is only now
                // being opened.
                entity.expanded = true;
                expand(entity.data);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the flat rows before the list asks for counts or views, so every refresh,
        // whether from setData or a tap, shows the current tree.
        rows.clear();
        levels.clear();
        flatten(data, 0);
        super.notifyDataSetChanged();
    }

    private void flatten(ArrayList<ContactsPersonEntity> list, int level) {
        for (ContactsPersonEntity entity : list) {
            // Skipping here also drops the group's children, because the recursion below is never
            // reached for it.
            if (otherSchool && "group".equals(entity.node)) {
                continue;
            }
            rows.add(entity);
            levels.add(level);
            // Depth-first, with each parent before its children: an open department at depth 0
            // with two people gives rows at depths 0, 1 and 1.
            if (entity.hasChild() && entity.expanded) {
                flatten(entity.data, level + 1);
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ContactsPersonEntity getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_tree, parent, false);
        }
        final ContactsPersonEntity entity = rows.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_contacts_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_contacts_name);
        name.setText(entity.name);
        if (entity.hasChild()) {
            icon.setImageResource(entity.expanded ? R.drawable.contacts_node_open : R.drawable.contacts_node_closed);
        } else {
            icon.setImageResource("group".equals(entity.node) ? R.drawable.contacts_group : R.drawable.contacts_person);
        }
        // Indents by 12 dp plus 24 dp per level, so depth 2 gives 60 dp, which is 90 px at density
        // 1.5.
        int indent = (int) ((12 + 24 * levels.get(position)) * context.getResources().getDisplayMetrics().density);
        // Only the left padding changes; the layout's other padding is kept.
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
                convertView.getPaddingBottom());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nodes with children open or close; leaves, which are people and group chats, go
                // to the callback if one is set.
                if (entity.hasChild()) {
                    entity.expanded = !entity.expanded;
                    notifyDataSetChanged();
                } else if (callback != null) {
                    callback.onCallback(entity);
                }
            }
        });
        return convertView;
    }
}
