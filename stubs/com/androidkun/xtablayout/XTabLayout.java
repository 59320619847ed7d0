/*
 * Shows one TextView tab per pager page title, with the selection following the pager's page. This
 * differs from the XTabLayout library, where setupWithViewPager also makes a tab tap switch the
 * pager and tab colors come from XML attributes. Here a tap only changes the selection and calls
 * the listener, attrs go only to the superclass, and colors are fixed.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the XTabLayout library (com.androidkun:XTabLayout), which no registry serves: a
 * scrolling row of tabs bound to a ViewPager, with only the members the app calls. The tabs are
 * the pager adapter's page titles; the selected tab follows the pager's page; a tap on a tab
 * selects it and tells the OnTabSelectedListener, and is ignored while the layout is not clickable.
 */
public class XTabLayout extends HorizontalScrollView {

    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private final FrameLayout view;
        private final TextView textView;
        private CharSequence text;
        private View customView;
        private int position;

        Tab(CharSequence text, int position) {
            this.text = text;
            this.position = position;
            view = new FrameLayout(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            view.addView(textView);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (XTabLayout.this.isClickable()) {
                        select(Tab.this, true);
                    }
                }
            });
        }

        public Tab setCustomView(View customView) {
            this.customView = customView;
            view.removeAllViews();
            view.addView(customView == null ? textView : customView);
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public CharSequence getText() {
            return text;
        }

        public int getPosition() {
            return position;
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private OnTabSelectedListener listener;
    private int mode = MODE_FIXED;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setClickable(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabMode(int mode) {
        this.mode = mode;
        setFillViewport(mode == MODE_FIXED);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** One tab per page title of the pager's adapter; the pager's page selects its tab. */
    public void setupWithViewPager(ViewPager viewPager) {
        tabs.clear();
        strip.removeAllViews();
        selected = null;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Tab tab = new Tab(adapter.getPageTitle(i), i);
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(mode == MODE_FIXED ? 0 : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, mode == MODE_FIXED ? 1 : 0));
        }
        select(getTabAt(viewPager.getCurrentItem()), false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(getTabAt(position), false);
            }
        });
    }

    private void select(Tab tab, boolean tell) {
        if (tab == null) {
            return;
        }
        Tab previous = selected;
        selected = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
            t.textView.setTextColor(t == tab ? 0xFF2D8CF0 : 0xFF666666);
        }
        if (tell && listener != null) {
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) {
                    listener.onTabUnselected(previous);
                }
                listener.onTabSelected(tab);
            }
        }
    }
}
