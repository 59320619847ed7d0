/*
 * Checks the newer school tab under Robolectric. open() resets SchoolFragmentV3, adds a new one to
 * a bare FragmentActivity and waits for the first news page. Tests read the module pager, the
 * photo header and the news list behind XListView's header rows, then click them and check which
 * screens start. Others cover answers that arrive after the tab is removed, paging through the
 * footer, and the photo update label, reached through a private method.
 */
package com.belsatra.weixiao.view.fragment.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.SchoolFragmentPreviewPhotoEntity;
import com.belsatra.weixiao.model.jentity.SchoolPreviewNewListEntity;
import com.belsatra.weixiao.view.activity.me.MeActivity;
import com.belsatra.weixiao.view.activity.monitor.MonitorListActivity;
import com.belsatra.weixiao.view.activity.news.NewsDetailActivity;
import com.belsatra.weixiao.view.activity.news.NewsListActivity;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.customview.ViewPagerForScrollView;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;
import com.belsatra.weixiao.view.customview.viewpager.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SchoolFragmentV3Test {

    private FragmentActivity activity;
    private SchoolFragmentV3 fragment;
    /**
     * Found by open(); its adapter wraps news() with header and footer rows, so list positions are
     * offset by getHeaderViewsCount().
     */
    private XListView list;

    private void open(String account) throws Exception {
        TestSupport.signIn(account);
        SchoolFragmentV3.clear();
        fragment = SchoolFragmentV3.newInstance();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = (XListView) fragment.getView().findViewById(R.id.list_view);
        // Waiting for at least one news item ensures the first page has been drawn before any test
        // reads the view.
        TestSupport.waitFor(() -> news().getCount() > 0);
    }

    private ListAdapter news() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private SchoolPreviewNewListEntity newsAt(int i) {
        return (SchoolPreviewNewListEntity) news().getItem(i);
    }

    /** The module cell i of the module page. */
    private View module(int page, int i) {
        // Calls the pager adapter's instantiateItem for the page and takes child i of the returned
        // group, so cells on any page can be reached without swiping.
        ViewPagerForScrollView pager = (ViewPagerForScrollView) fragment.getView().findViewById(R.id.vp_school_moudle);
        return ((ViewGroup) pager.getAdapter().instantiateItem(pager, page)).getChildAt(i);
    }

    @Test
    public void modulesPhotosAndFirstNewsPageFromTheServer() throws Exception {
        open("teacher");
        View view = fragment.getView();
        assertEquals("示例县育才书院", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        ViewPagerForScrollView pager = (ViewPagerForScrollView) view.findViewById(R.id.vp_school_moudle);
        // Two module pages, with one indicator child for each page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.ll_moudle_indicator)).getChildCount());
        assertEquals("校园新闻", ((TextView) module(0, 0).findViewById(R.id.tv_module_name)).getText().toString());
        assertEquals(View.VISIBLE, module(0, 0).findViewById(R.id.iv_module_new).getVisibility());
        // The first news page holds 10 items.
        assertEquals(10, news().getCount());
        assertEquals("运动会圆满落幕", newsAt(0).title);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_header_top_bg).getVisibility());

        // the title's avatar opens the Me screen
        assertEquals(View.VISIBLE, view.findViewById(R.id.fl_school_user_avatar).getVisibility());
        view.findViewById(R.id.iv_user_avatar).performClick();
        assertEquals(MeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the newest school photo opens in the picture viewer
        view.findViewById(R.id.niv_school_Photo_first).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
        assertArrayEquals(new String[]{TestSupport.server().url() + "/pic/school/2.jpg"},
                photo.getStringArrayExtra("image_urls"));

        // the header row above the news opens nothing
        int header = list.getHeaderViewsCount() - 1;
        // The last header row sits just above the first news item, and clicking it must start
        // nothing.
        list.performItemClick(null, header, list.getAdapter().getItemId(header));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a news item opens its detail
        int position = list.getHeaderViewsCount() + 1;
        // Position getHeaderViewsCount() + 1 is news item 1, so the detail screen must get that
        // item's newsid.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newsAt(1).newsid, detail.getLongExtra("newsId", 0));
    }

    @Test
    public void moduleOpensItsMappedScreenAndAnUnmappedOneOnlyAsksToWait() throws Exception {
        open("teacher");
        module(0, 0).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("校园新闻", news.getStringExtra("title"));
        // Module 0,0 opens the news list with its title and module id 5001.
        assertEquals(5001L, news.getLongExtra("mid", 0));

        module(0, 2).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(TestSupport.server().url() + "/web/notice.html", link.getStringExtra("url"));
        // Module 0,2 opens the web screen with the server's notice page and type 11.
        assertEquals(11, link.getIntExtra("type", 0));

        module(1, 0).performClick();
        assertEquals(MonitorListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the monitor list clears ConfigDao's monitor new-mark.
        assertFalse(ConfigDao.getInstance().showMonitorNew());

        module(1, 1).performClick();
        // Module 1,1 has no mapped screen: nothing starts and a toast shows instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        // the shop asks the server for its page first
        module(1, 2).performClick();
        // The shop's URL comes from a server answer, so the test waits for a started activity;
        // peek leaves it queued for the get that follows.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals("微商城", shop.getStringExtra("title"));
        assertEquals(TestSupport.server().url() + "/web/notice.html", shop.getStringExtra("url"));
    }

    @Test
    public void answersAfterTheTabIsGoneOpenAndDrawNothing() throws Exception {
        open("teacher");
        // the shop asks the server for its page, and the tab goes before the answer
        module(1, 2).performClick();
        // The fragment is removed before the shop's answer arrives. A log line under tag
        // SchoolFragment### is the sign the answer was handled, and no screen may start
        // afterwards.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("SchoolFragment###").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a new tab goes before its first page arrives
        SchoolFragmentV3.clear();
        fragment = SchoolFragmentV3.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The loading view is kept before removal so the test can still see the late first page
        // end the load once the tab has gone.
        View loading = fragment.getView().findViewById(R.id.rl_loading);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void loadMoreAppendsTheNextPageAndStopsAtTheEnd() throws Exception {
        open("teacher");
        // The footer is the last row of the full adapter. This same view object is clicked and
        // checked after each page.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.performClick();
        // Each footer click appends the next page, taking the count from 10 to 20 and then to 23.
        // After the short page of 3 items, the footer is gone.
        TestSupport.waitFor(() -> news().getCount() == 20);
        assertEquals("元旦文艺汇演", newsAt(10).title);
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.performClick();
        TestSupport.waitFor(() -> news().getCount() == 23);
        assertEquals("英语角活动", newsAt(22).title);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void photoUpdateLabelSaysTodayYesterdayDaysAgoOrTheDate() throws Exception {
        open("teacher");
        // The label method is private, so it is reached by reflection and fed entities whose
        // dateline is a time in seconds.
        Method label = SchoolFragmentV3.class.getDeclaredMethod("setPhotoUpDateTimeUi", SchoolFragmentPreviewPhotoEntity.class);
        label.setAccessible(true);
        TextView text = (TextView) fragment.getView().findViewById(R.id.tv_update_time);
        long now = System.currentTimeMillis() / 1000;
        Calendar longAgo = Calendar.getInstance();
        longAgo.set(2025, Calendar.MARCH, 7, 12, 0);
        // The datelines are now, one day (86400 s) earlier, three days earlier, and a fixed day
        // long ago. The expected labels are today, yesterday, three days ago, and the fixed day's
        // month and day.
        long[] datelines = {now, now - 86400, now - 3 * 86400, longAgo.getTimeInMillis() / 1000};
        String[] expected = {"今天更新", "昨天更新", "3天前更新", "03月07日更新"};
        for (int i = 0; i < datelines.length; i++) {
            SchoolFragmentPreviewPhotoEntity photo = new SchoolFragmentPreviewPhotoEntity();
            // dateline is an int field, so each seconds value is narrowed with a cast.
            photo.dateline = (int) datelines[i];
            label.invoke(fragment, photo);
            assertEquals(expected[i], text.getText().toString());
        }
    }
}
