package com.belsatra.weixiao.view.fragment.main.weike.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A one-row list of courses that scrolls sideways inside its HorizontalScrollView: one column per
 * item of its adapter, shown at its full height within the page's list.
 */
public class WeikeChildHorListView extends GridView {

    public WeikeChildHorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // One column per item, at least 1 so an empty adapter works; the count is read only here,
        // so later changes to the data keep the old number of columns.
        setNumColumns(adapter == null ? 1 : Math.max(1, adapter.getCount()));
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = getNumColumns() > 0 ? getNumColumns() : 1;
        // E.g. 4 columns of 100 px, spacing 10 and padding 8 a side: 400 + 30 + 16 = 446.
        int width = columns * getRequestedColumnWidth() + (columns - 1) * getHorizontalSpacing() + getPaddingLeft() + getPaddingRight();
        // MAX_VALUE >> 2 is the largest size a MeasureSpec holds, so the grid takes the full
        // height of its rows.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
