/*
 * Drives the weike host fragment end to end under Robolectric, with one signed-in account per
 * test, against the server that TestSupport reaches. Each test calls open first. open signs in,
 * resets the fragment and attaches it to a fresh FragmentActivity; the test then reads the partner
 * tabs, the page of each partner and the screens these start. page finds a partner's loaded page
 * among the host's child fragments, and category and row reach into that page's list through its
 * header-wrapping adapter. Started screens are checked through the activity shadow's queue of
 * started intents. getNextStartedActivity removes one intent at a time, so a later peek sees only
 * screens started after it.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidkun.xtablayout.XTabLayout;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.view.activity.other.KnowledgeWebActivity;
import com.belsatra.weixiao.view.fragment.main.weike.bean.MainBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeikeTestFragmentTest {

    /**
     * Set by open. The tests read started intents from its shadow, so each test must call open
     * before checking them.
     */
    private FragmentActivity activity;

    /**
     * Adds the host with commitNow so its view exists when this returns. page and
     * leavingBeforeTheRepliesOpensNothing call newInstance() again to reach the host added here,
     * so the tests rely on it handing back that one instance; clear() is called before it, once
     * per open.
     */
    private View open(String account) throws Exception {
        TestSupport.signIn(account);
        WeikeTestFragment.clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeikeTestFragment fragment = WeikeTestFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The categories list of the page of that partner, once it has loaded. */
    private ListView page(View tab, String partner) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals; the loop
        // writes the match into it.
        Fragment[] found = new Fragment[1];
        TestSupport.waitFor(() -> {
            // null until the host's child manager holds a page
            List<Fragment> pages = WeikeTestFragment.newInstance().getChildFragmentManager().getFragments();
            if (pages == null) {
                return false;
            }
            // A page matches once its title argument equals partner and its own rl_loading view is
            // GONE. If several match, the last one in the list wins. Each page's getArguments() is
            // read without a null check.
            for (Fragment f : pages) {
                if (f != null && partner.equals(f.getArguments().getString("title"))
                        && f.getView().findViewById(R.id.rl_loading).getVisibility() == View.GONE) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // xlist_child is looked up in the matched page's own view, since every page holds a list
        // with that id.
        return (ListView) found[0].getView().findViewById(R.id.xlist_child);
    }

    /**
     * The list's adapter is a HeaderViewListAdapter, so index i is read from the wrapped adapter
     * and counts data rows only, not header views.
     */
    private static MainBean.MessageBean.ContentBean category(ListView list, int i) {
        return (MainBean.MessageBean.ContentBean) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
    }

    /**
     * Builds a new row view from the wrapped adapter instead of reading the one on screen. Clicks
     * on it go through whatever listeners the adapter binds in getView.
     */
    private static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    @Test
    public void partnersBecomeTabsWhosePagesListCategoriesThatPlayAndOpenMore() throws Exception {
        View view = open("teacher");
        XTabLayout tabs = (XTabLayout) view.findViewById(R.id.bar1);
        // The tab count is waited on because the tabs appear only once the partner reply has
        // arrived; the texts after it are read at once.
        TestSupport.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("名师课堂", tabs.getTabAt(0).getText().toString());
        assertEquals("家长学堂", tabs.getTabAt(2).getText().toString());
        assertEquals("搜索课程名称", ((TextView) view.findViewById(R.id.tv_search)).getText().toString());
        assertEquals("0", ((TextView) view.findViewById(R.id.tv_v_money)).getText().toString());

        ListView list = page(view, "名师课堂");
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("小学数学", category(list, 0).getName());
        assertEquals(4, category(list, 0).getList().size());

        View row = row(list, 0);
        // The "more" link starts LevelListViewActivity, with the category id 11 and the partner id
        // 1 as string extras. Building that activity from the same intent shows the category name
        // as its title.
        row.findViewById(R.id.tv_check_more_video_list).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelListViewActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("11", more.getStringExtra("cate_id"));
        assertEquals("1", more.getStringExtra("partnerId"));
        assertEquals("小学数学", ((TextView) Robolectric.buildActivity(LevelListViewActivity.class, more).setup().get()
                .findViewById(R.id.sub_title_bar_tv_title)).getText().toString());

        GridView courses = (GridView) row.findViewById(R.id.hor_list_weike_main);
        courses.performItemClick(null, 0, 0);
        // The course tap's screen starts later than the tap, so it is waited on. The earlier
        // getNextStartedActivity emptied the queue, which keeps this peek null until then.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("分数的加减法", play.getStringExtra("name"));
        // The player's title and its VideoView's URI both come from the started intent and are
        // checked on the built PlayVideoActivity.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals("分数的加减法", ((TextView) player.findViewById(R.id.sub_title_bar_tv_title)).getText().toString());
        assertEquals(TestSupport.server().url() + "/weike/video/501.mp4",
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        // Tapping the balance opens KnowledgeWebActivity on the server's vcoin page, with the
        // signed user's name from ConfigDao as the username parameter.
        view.findViewById(R.id.rel_money).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent coins = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeWebActivity.class.getName(), coins.getComponent().getClassName());
        assertEquals(TestSupport.server().url() + "/weike/vcoin.html?username=" + ConfigDao.getInstance().getUserName(),
                coins.getStringExtra("url"));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The tap above goes to the second tab: in XTabLayout the first child is the strip of
        // tabs, and the strip's child 1 is the second tab's view. Switching partners changes the
        // search hint and moves the pager to page 1, whose first category is then checked.
        TextView search = (TextView) view.findViewById(R.id.tv_search);
        TestSupport.waitFor(() -> "水的三种状态".equals(search.getText().toString()));
        assertEquals(1, ((android.support.v4.view.ViewPager) view.findViewById(R.id.viewpager1)).getCurrentItem());
        assertEquals("趣味科学", category(page(view, "科学探索"), 0).getName());
    }

    @Test
    public void deletedCourseShowsTheDialogWhoseButtonReloads() throws Exception {
        View view = open("parent");
        // The parent account's balance is 30. It is waited on because it arrives with the reply;
        // the second course of this account's first category is a deleted one.
        TestSupport.waitFor(() -> "30".equals(((TextView) view.findViewById(R.id.tv_v_money)).getText().toString()));
        ListView list = page(view, "名师课堂");
        ((GridView) row(list, 0).findViewById(R.id.hor_list_weike_main)).performItemClick(null, 1, 1);
        // The deleted course shows a dialog instead of the player, so no screen is started.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该视频已删除", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
        // The adapter reference is kept so that a reload shows up as a new adapter set on the same
        // list.
        Object before = list.getAdapter();
        dialog.findViewById(R.id.btn_first).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> list.getAdapter() != before);
    }

    @Test
    public void aCourseTappedWhileTheServerIsDownOpensNothing() throws Exception {
        // The page loads before the server stops, so only the course tap's request fails.
        ListView list = page(open("teacher"), "名师课堂");
        TestSupport.stopServer();
        ((GridView) row(list, 0).findViewById(R.id.hor_list_weike_main)).performItemClick(null, 0, 0);
        // The sleep gives the failing request time to end before the checks that nothing opened.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void leavingBeforeTheRepliesOpensNothing() throws Exception {
        View view = open("teacher");
        view.findViewById(R.id.rel_money).performClick();
        // The host is removed right after the balance tap, before its reply can arrive;
        // newInstance() must give the host that open added.
        activity.getSupportFragmentManager().beginTransaction().remove(WeikeTestFragment.newInstance()).commitNow();
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void partnerWithoutCategoriesShowsTheEmptyView() throws Exception {
        View view = open("student");
        // For the student account the 家长学堂 partner has no categories. Once loading ends, page()
        // still returns its list, but the list stays hidden.
        ListView list = page(view, "家长学堂");
        // The empty image and text sit beside the list in the page layout, so they are found
        // through the list's parent.
        View page = (View) list.getParent();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_no_all).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_all).getVisibility());
    }

    @Test
    public void withoutNetworkTheRetryViewShowsAndReloadsOnceConnected() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back before the retry. With no active
        // network the host shows the retry views instead of loading.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View view = open("teacher");
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_no_net).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_weike_main).getVisibility());

        // Restoring the network alone reloads nothing; the retry tap reloads, and the three tabs
        // that appear show the partners were fetched.
        shadowOf(cm).setActiveNetworkInfo(connected);
        view.findViewById(R.id.btn_retry).performClick();
        XTabLayout tabs = (XTabLayout) view.findViewById(R.id.bar1);
        TestSupport.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_weike_main).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_no_net).getVisibility());
        // the tab's own loading view: each page holds one of the same id, and may still be loading
        ViewGroup root = (ViewGroup) view;
        // findViewById checks the root and then its children in order, so it could return a page's
        // rl_loading; the root's last child is read directly instead.
        View loading = root.getChildAt(root.getChildCount() - 1);
        assertEquals(R.id.rl_loading, loading.getId());
        assertEquals(View.GONE, loading.getVisibility());
    }
}
