/*
 * Rebuilds its row of equal-width TextView cards from a MainBean on each setCardData call, then
 * hides itself when no cards were made.
 */
package com.belsatra.weixiao.view.fragment.main.weike.loop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.fragment.main.weike.bean.MainBean;

import java.util.List;

/**
 * The cards of a light-course page's adverts, side by side; gone when the page has none.
 */
public class ShareCardView extends LinearLayout {

    public ShareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCardData(MainBean data) {
        // Clears the old cards so that repeated calls do not add rows on top of each other.
        removeAllViews();
        // Assumes that data and its message are non-null; a null advert list just produces no
        // cards.
        List<MainBean.MessageBean.AdvertBean> adverts = data.getMessage().getAdvert();
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; adverts != null && i < adverts.size(); i++) {
            TextView card = new TextView(getContext());
            card.setGravity(Gravity.CENTER);
            card.setPadding(margin, margin, margin, margin);
            card.setBackgroundResource(R.drawable.bg_weike_card);
            card.setTextColor(getResources().getColor(R.color.white));
            card.setText(adverts.get(i).getTitle());
            // Width 0 with weight 1 splits the row evenly: three adverts each get a third, less
            // their margins.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, margin, margin, margin);
            addView(card, params);
        }
        // Uses GONE rather than INVISIBLE, so an empty row takes no space.
        setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
