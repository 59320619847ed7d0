/*
 * Starts the news list screen with a title extra and checks the shared title bar. The bar shows
 * the extra's text, and a click on its left area finishes the activity.
 */
package com.belsatra.weixiao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.activity.news.NewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void placeholderScreenShowsItsTitleAndGoesBack() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NewsListActivity.class).putExtra("title", "新闻公告");
        // setup() runs create, start and resume, so the title bar is laid out before it is read.
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();

        TextView title = (TextView) activity.findViewById(R.id.sub_title_bar_tv_title);
        assertEquals("新闻公告", title.getText().toString());
        assertFalse(activity.isFinishing());

        // The activity is not finishing before this click, so the finishing state checked next can
        // only come from the left area's click handler.
        activity.findViewById(R.id.sub_title_bar_ll_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
