/*
 * Robolectric tests of ExploreFragmentV3, the tab that lays out application entries in rows of
 * four under two containers, ll_apply and ll_school, according to the signed-in role. show()
 * clears the tab's shared state, hosts a new fragment in a bare FragmentActivity and marks it
 * visible. Tests then wait for a view that changes only once the answer is applied. Taps on
 * entries are checked through the intents they start. Failure paths are checked through tip views,
 * logs and toasts: an empty answer, approval still pending, a stopped server, and a refresh after
 * the tab is removed.
 */
package com.belsatra.weixiao.view.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.view.activity.checkin.CheckInActivity;
import com.belsatra.weixiao.view.activity.other.CityServiceActivity;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentV3Test {

    /**
     * The host set by show(); tests read its queue of started activities.
     */
    private FragmentActivity activity;

    /** The tab in a plain activity, made visible as the main tab's pager would. */
    private View show() {
        // clear() runs before newInstance, so the tab starts without state from an earlier test.
        ExploreFragmentV3.clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExploreFragmentV3 fragment = ExploreFragmentV3.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        return fragment.getView();
    }

    /**
     * Reads the four cells of one row by id and records a cell that is not VISIBLE as null. A row
     * with one entry therefore prints as [x, null, null, null] through Arrays.toString.
     */
    private static String[] names(View row) {
        String[] names = new String[4];
        int[] ids = {R.id.tv_explore_first, R.id.tv_explore_second, R.id.tv_explore_third, R.id.tv_explore_fourth};
        for (int i = 0; i < 4; i++) {
            TextView tv = (TextView) row.findViewById(ids[i]);
            names[i] = tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
        }
        return names;
    }

    @Test
    public void teacherSeesBothGroupsInRowsOfFourWithTheWagesEntry() throws Exception {
        TestSupport.signIn("teacher");
        View view = show();
        TestSupport.waitFor(() -> view.findViewById(R.id.ll_header_top_bg).getVisibility() == View.VISIBLE);
        ViewGroup apply = (ViewGroup) view.findViewById(R.id.ll_apply);
        ViewGroup school = (ViewGroup) view.findViewById(R.id.ll_school);
        // Five apply entries give a full row of four and a row with one entry, and four school
        // entries fill exactly one row.
        assertEquals(2, apply.getChildCount());
        assertEquals(1, school.getChildCount());
        assertEquals("[考勤签到, 请假, 审批, 拼车]", Arrays.toString(names(apply.getChildAt(0))));
        assertEquals("[报修, null, null, null]", Arrays.toString(names(apply.getChildAt(1))));
        assertEquals("[城市服务, 考试成绩, 数据分析, 我的工资]", Arrays.toString(names(school.getChildAt(0))));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_school_application).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_null_data_tip).getVisibility());
        assertEquals("管理", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());

        // The fourth cell of the first school row is the wages entry, which opens WebViewActivity
        // with a title, a url and hideRightButton set.
        school.getChildAt(0).findViewById(R.id.ll_fourth_bg).performClick();
        Intent wages = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), wages.getComponent().getClassName());
        assertEquals("我的工资", wages.getStringExtra("title"));
        // Only the prefix of the url is compared, up to the start of the __api value.
        assertTrue(wages.getStringExtra("url").startsWith(
                "https://www.campus-portal.example/open/index.php/WebView/MyWages/index?__api=21023_101_"));
        assertTrue(wages.getBooleanExtra("hideRightButton", false));

        // the check-in entry carries its url and the account's state, from the management tab
        apply.getChildAt(0).findViewById(R.id.ll_first_bg).performClick();
        Intent checkIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals("http://www.campus.example/web/checkin.html", checkIn.getStringExtra("url"));
        // Status 1 comes from the account, and the tab extra marks the explore tab as the caller.
        assertEquals(1, checkIn.getIntExtra("status", -1));
        assertEquals(CheckInActivity.TYPE_CHECK_IN_EXPLORE, checkIn.getIntExtra("tab", -1));
    }

    @Test
    public void cityServiceOpensWithItsUrlAndType5() throws Exception {
        TestSupport.signIn("parent");
        View view = show();
        TestSupport.waitFor(() -> ((ViewGroup) view.findViewById(R.id.ll_school)).getChildCount() > 0);
        View row = ((ViewGroup) view.findViewById(R.id.ll_school)).getChildAt(0);
        // For a parent only two school entries exist, so the last two cells are hidden.
        assertEquals("[城市服务, 考试成绩, null, null]", Arrays.toString(names(row)));

        row.findViewById(R.id.ll_first_bg).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").startsWith("http://www.campus.example/web/city.html?__api=21023_201_"));
        // The city-service entry opens CityServiceActivity with type 5, its own url and its title.
        assertEquals(5, intent.getIntExtra("type", 0));
        assertEquals("城市服务", intent.getStringExtra("title"));
    }

    @Test
    public void emptyAnswerShowsTheNoDataTip() throws Exception {
        TestSupport.signIn("student");
        View view = show();
        // The student's empty answer shows the no-data tip, hides both group titles and adds no
        // school rows.
        TestSupport.waitFor(() -> view.findViewById(R.id.rl_null_data_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.tv_office_apply).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_school_application).getVisibility());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.ll_school)).getChildCount());
    }

    @Test
    public void bureauWaitingForApprovalSeesTheWaitTip() throws Exception {
        TestSupport.signIn("bureau");
        // Overwrites the saved account JSON after sign-in with uid 401 and checked 0, so the tab
        // reads a pending-approval state.
        ConfigDao.getInstance().setAccountJson("{\"uid\":401,\"checked\":0}");
        View view = show();
        TestSupport.waitFor(() -> view.findViewById(R.id.rl_tips).getVisibility() == View.VISIBLE);
        assertEquals("请耐心等待审批。", ((TextView) view.findViewById(R.id.tv_tips_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.rl_loading).getVisibility());
    }

    @Test
    public void unreachableServerShowsTheNetworkTip() throws Exception {
        TestSupport.signIn("teacher");
        // Stopping the server before show() makes the first load fail, and the tip must match the
        // network_or_server_error string.
        TestSupport.stopServer();
        View view = show();
        TestSupport.waitFor(() -> view.findViewById(R.id.rl_tips).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_or_server_error),
                ((TextView) view.findViewById(R.id.tv_tips_text)).getText().toString());
    }

    @Test
    public void refreshFailingAfterTheTabIsGoneShowsNothing() throws Exception {
        TestSupport.signIn("teacher");
        View view = show();
        // The first load succeeds. Only after that is the server stopped, so that only the refresh
        // fails.
        TestSupport.waitFor(() -> view.findViewById(R.id.ll_header_top_bg).getVisibility() == View.VISIBLE);
        TestSupport.stopServer();
        // pulled down to refresh, then the tab goes before the failure comes back
        Field refresh = ExploreFragmentV3.class.getDeclaredField("ixListViewListener");
        refresh.setAccessible(true);
        ((XListView.IXListViewListener) refresh.get(ExploreFragmentV3.newInstance())).onRefresh();
        // The fragment is removed before the failed refresh returns. The test waits for the log
        // ending in "module is null" and then requires that no toast was shown.
        activity.getSupportFragmentManager().beginTransaction().remove(ExploreFragmentV3.newInstance()).commitNow();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("ExploreFragmentV3").stream()
                .anyMatch(log -> log.msg.endsWith("module is null")));
        assertNull(ShadowToast.getLatestToast());
    }
}
