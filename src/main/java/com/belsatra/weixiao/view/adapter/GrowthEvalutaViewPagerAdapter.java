/*
 * Builds both pages from the same evaluation list, and the page's position decides whether it
 * shows comment text or score bars. The list is fixed when the adapter is constructed, with null
 * becoming empty. Pages are built fresh in instantiateItem and removed in destroyItem.
 */
package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.GrowthMainV2EvalutionEntity;

import java.util.ArrayList;

/**
 * The growth tab's two evaluation pages: page 0 the teacher's comment on each part, page 1 the five
 * parts' scores as bars. Without an evaluation both pages say so.
 */
public class GrowthEvalutaViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<GrowthMainV2EvalutionEntity> list;

    public GrowthEvalutaViewPagerAdapter(Context context, ArrayList<GrowthMainV2EvalutionEntity> list) {
        this.context = context;
        // Null becomes empty, so instantiateItem takes the no-evaluation branch instead of
        // failing.
        this.list = list == null ? new ArrayList<GrowthMainV2EvalutionEntity>() : list;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        // With an empty list the loop below adds nothing, so this notice is all that shows.
        if (list.isEmpty()) {
            page.addView(text("暂无评价"));
        }
        for (GrowthMainV2EvalutionEntity e : list) {
            // Every position other than 0 is treated as the score page.
            if (position == 0) {
                page.addView(text(e.name + "：" + e.comment));
            } else {
                LinearLayout row = new LinearLayout(context);
                row.addView(text(e.name + " " + e.score));
                ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                // Scores are out of 100, so 85 fills 85 of 100; ProgressBar clamps values outside
                // 0 to the max.
                bar.setProgress(e.score);
                row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                page.addView(row);
            }
        }
        container.addView(page);
        return page;
    }

    private TextView text(String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(context.getResources().getColor(R.color.button_white_abovetext_color));
        return tv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
