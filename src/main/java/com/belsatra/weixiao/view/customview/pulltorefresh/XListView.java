/*
 * Builds its own pull header and load_more footer in code and attaches them as non-selectable list
 * rows. Touch events drive the header: a downward drag from the top row shows it, and any action
 * other than down or move either starts a refresh past 60 dp or hides it. Reaching the end while
 * scrolling, or tapping the footer, goes through startLoadMore. The refreshing and loading flags
 * stay set until the owner calls stopRefresh or stopLoadMore, and until then they block new
 * requests.
 */
package com.belsatra.weixiao.view.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.R;

/**
 * A list that refreshes when pulled down from its top and asks for more when scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Scaled by screen density on each touch event, e.g. 60 × 2.0 = 120 px of drag before
     * release_to_refresh shows.
     */
    private static final int PULL_DISTANCE_DP = 60;

    /**
     * Sits inside a holder layout that the list owns as its header row; only this inner view's
     * visibility is toggled.
     */
    private final LinearLayout header;
    private final TextView headerText;
    private final TextView headerTime;
    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Raw screen Y of the last ACTION_DOWN, or -1 while no gesture is tracked, so the move and
     * release branches ignore a gesture with no recorded down.
     */
    private float downY = -1;
    /**
     * Set only while the user drags or flings, so onScroll ignores callbacks that come while the
     * list is idle.
     */
    private boolean scrolling;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels: the header gets this above and below, and the footer gets twice as much.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerTime = new TextView(context);
        header.addView(headerText);
        header.addView(headerTime);
        header.setPadding(0, padding, 0, padding);
        header.setVisibility(View.GONE);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding * 2, 0, padding * 2);
        footer.setText(R.string.load_more);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout headerHolder = new LinearLayout(context);
        headerHolder.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(headerHolder, null, false);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Hiding the footer also removes the tap target; startLoadMore checks the flag as well.
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setHeaderBackgroundResource(int resId) {
        header.setBackgroundResource(resId);
    }

    /**
     * The owner calls this once data arrives; until then a touch cannot start another refresh and
     * startLoadMore refuses to run.
     */
    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(R.string.load_more);
    }

    private void startRefresh() {
        refreshing = true;
        headerText.setText(R.string.refreshing);
        header.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards against repeated onScroll calls at the end of a fling, so each load or refresh
        // sends one request.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footer.setText(R.string.refreshing);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float threshold = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a 120 px threshold, a 150 px downward drag shows release_to_refresh and an
                // 80 px drag shows pull_to_refresh; upward drags change nothing.
                if (pullRefreshEnable && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0
                        && ev.getRawY() - downY > 0) {
                    header.setVisibility(View.VISIBLE);
                    headerText.setText(ev.getRawY() - downY > threshold ? R.string.release_to_refresh : R.string.pull_to_refresh);
                }
                break;
            default:
                // Covers ACTION_UP, ACTION_CANCEL and every other action. A refresh starts only
                // past the threshold at the top; otherwise the header is hidden unless a refresh
                // is already showing it.
                if (pullRefreshEnable && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0
                        && ev.getRawY() - downY > threshold) {
                    startRefresh();
                } else if (!refreshing) {
                    header.setVisibility(View.GONE);
                }
                downY = -1;
                break;
        }
        // The event is always passed on, so normal scrolling and clicks still work during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer rows, so the last check keeps a list with
        // no data rows from asking for more.
        if (scrolling && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }
}
