package com.belsatra.weixiao.controller.utils.treeview;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * A tap on a node that has children opens it (its children shown under it) or closes it (every
 * shown node below it at a deeper level hidden).
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

    private final TreeViewAdapter adapter;

    public TreeViewItemClickListener(TreeViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Element element = adapter.getItem(position);
        if (!element.isHasChildren()) {
            return;
        }
        List<Element> shown = adapter.getShownElements();
        if (element.isExpanded()) {
            element.setExpanded(false);
            // Rows after the node that sit deeper belong to its subtree, and the first row at its
            // level or above ends it. Each removed row is marked closed too, so reopening shows
            // direct children only.
            while (position + 1 < shown.size() && shown.get(position + 1).getLevel() > element.getLevel()) {
                shown.get(position + 1).setExpanded(false);
                shown.remove(position + 1);
            }
        } else {
            element.setExpanded(true);
            int at = position + 1;
            for (Element child : adapter.getAllElements()) {
                // Only direct children are added, in the order of getAllElements, right below the
                // node.
                if (child.getLevel() == element.getLevel() + 1 && element.getId().equals(child.getParendId())) {
                    shown.add(at++, child);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
