/*
 * Robolectric tests of ClassFragment hosted in a bare FragmentActivity. They cover a teacher's
 * class list, quitting a class from its detail screen and the tab's reload into the single-class
 * view, cancelling a pending join application, attaching the tab again and its broadcast handling,
 * and a refresh answered after the tab is removed. open() adds the fragment, marks it visible and
 * waits for the first load. clear() destroys the activity and calls ClassFragment.clear() after
 * each test.
 */
package com.belsatra.weixiao.view.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.model.jentity.MyClassEntity;
import com.belsatra.weixiao.view.activity.classes.MyClassDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClassFragmentTest {

    /**
     * Kept so clear() can destroy the host activity after each test.
     */
    private ActivityController<FragmentActivity> started;

    private View open() throws Exception {
        started = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = started.get();
        ClassFragment fragment = ClassFragment.newInstance();
        // commitNow makes the fragment's view exist at once, so getView below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Marks the fragment as visible to the user before the test waits for the loading view to
        // hide.
        fragment.setUserVisibleHint(true);
        View view = fragment.getView();
        TestSupport.waitFor(() -> view.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return view;
    }

    @After
    public void clear() {
        // the screen goes, and with it the tab's receivers, which would hear the next test's broadcasts
        started.destroy();
        ClassFragment.clear();
    }

    @Test
    public void teachersTwoClassesListedAndAfterQuittingOneItIsShownInPlace() throws Exception {
        TestSupport.signIn("teacher");
        View view = open();
        ListAdapter classes = ((ListView) view.findViewById(R.id.lv_classes)).getAdapter();
        // The adapter holds three rows besides the classes, so a count of 5 means two classes,
        // found at positions 2 and 3 in order.
        assertEquals(2, classes.getCount() - 3);
        assertEquals("三年级一班", ((MyClassEntity) classes.getItem(2)).tagname);
        assertEquals("四年级二班", ((MyClassEntity) classes.getItem(3)).tagname);

        // the second class opens on its own screen; its more menu (not the master's) quits it after asking
        ListView list = (ListView) view.findViewById(R.id.lv_classes);
        // Clicking position 3 opens the second class, and the started intent carries its cid,
        // 1002.
        list.performItemClick(null, 3, classes.getItemId(3));
        Intent opened = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        assertEquals(1002L, opened.getLongExtra("cid", 0));
        // Robolectric only records the started intent, so the detail screen is built from it by
        // hand.
        MyClassDetailActivity detail = Robolectric.buildActivity(MyClassDetailActivity.class, opened).setup().get();
        // The more button becomes visible only after the detail screen has loaded.
        TestSupport.waitFor(() -> detail.findViewById(R.id.sub_title_bar_ll_second_right).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.sub_title_bar_ll_second_right).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getAdapter().getCount());
        // Entry 1 of the two-entry menu asks to quit the class.
        menu.performItemClick(null, 1, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出班级么？", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        // btn_first confirms, and the detail screen then finishes.
        ask.findViewById(R.id.btn_first).performClick();
        TestSupport.waitFor(detail::isFinishing);

        // the tab hears of the change and reloads: the one class left is shown in place
        TestSupport.waitFor(() -> view.findViewById(R.id.ll_class_detail).getVisibility() == View.VISIBLE
                && "三年级一班".equals(((TextView) view.findViewById(R.id.list_view).findViewById(R.id.tv_title)).getText().toString()));
        assertEquals(View.GONE, view.findViewById(R.id.lv_classes).getVisibility());
    }

    @Test
    public void cancellingThePendingApplicationLeavesTheOfferToJoin() throws Exception {
        TestSupport.signIn("teacher2");
        View view = open();
        TextView tip = (TextView) view.findViewById(R.id.tv_tips_text);
        Button button = (Button) view.findViewById(R.id.btn_join_class);
        // teacher2 has a pending application, so the tip shows the class name and the button
        // offers to cancel.
        assertEquals("三年级一班", tip.getText().toString());
        assertEquals("取消申请", button.getText().toString());

        button.performClick();
        // The button text changes only after the server answers the cancel.
        TestSupport.waitFor(() -> "加入班级".equals(button.getText().toString()));
        assertEquals("暂未加入班级，\n赶快加入自己的大家庭吧~", tip.getText().toString());
        // Cancelling starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theTabAttachedAgainShowsItsClassesAndHearsEachChangeOnce() throws Exception {
        TestSupport.signIn("teacher");
        View view = open();
        // newInstance is expected to return the fragment added in open(), since its fragment
        // manager is used; detach and attach rebuild its view, and the list must show the two
        // classes again.
        ClassFragment fragment = ClassFragment.newInstance();
        FragmentManager manager = fragment.getFragmentManager();
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        ListAdapter classes = ((ListView) fragment.getView().findViewById(R.id.lv_classes)).getAdapter();
        assertEquals(2, classes.getCount() - 3);

        // A one-element array lets the anonymous receiver count calls.
        final int[] tabNews = {0};
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(view.getContext());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tabNews[0]++;
            }
        }, new IntentFilter("ACTION_TAB_NEW"));
        // One ACTION_UPDATE_CLASS must give exactly one ACTION_TAB_NEW; a count above 1 would mean
        // the tab heard the change more than once after being attached again.
        broadcasts.sendBroadcast(new Intent("ACTION_UPDATE_CLASS"));
        TestSupport.waitFor(() -> tabNews[0] > 0);
        assertEquals(1, tabNews[0]);
    }

    @Test
    public void aPullToRefreshAnsweredAfterTheTabIsGoneIsDropped() throws Exception {
        TestSupport.signIn("teacher");
        View view = open();
        ListView list = (ListView) view.findViewById(R.id.lv_classes);
        // Clears the log, so only messages written after this point are matched.
        ShadowLog.clear();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // A press at y 0 and a release at y 1000 on the list stand for the pull that asks for a
        // refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000, 0));
        ClassFragment fragment = ClassFragment.newInstance();
        // The fragment is removed before the refresh answers. The test then waits for a
        // ClassFragment log message naming classApplicationList, which shows the late answer was
        // reached and handled.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("ClassFragment").stream()
                .anyMatch(log -> log.msg.contains("classApplicationList")));
    }
}
