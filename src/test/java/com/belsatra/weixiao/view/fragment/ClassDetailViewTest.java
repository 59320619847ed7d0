/*
 * Robolectric tests that open MyClassDetailActivity for class 1001 after signing in with a given
 * role, then drive its module pager, its news list and its empty-modules tip. Each test signs in
 * before open(), because setup() creates and resumes the screen at once and its load from the
 * server starts then. TestSupport.waitFor polls until the result of that load is visible before
 * any tap or check.
 */
package com.belsatra.weixiao.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.view.activity.classes.MyClassDetailActivity;
import com.belsatra.weixiao.view.activity.news.NoticeDetailsActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailViewTest {

    /**
     * Scans only the direct children of one pager page for a TextView whose text equals name
     * exactly, and returns null when none matches, so a missing module makes the caller's
     * performClick throw a NullPointerException.
     */
    private static TextView module(ViewGroup page, String name) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Puts cid 1001 and a class name into the intent and runs the activity through setup(), so
     * callers always get a resumed screen.
     */
    private static MyClassDetailActivity open() {
        return Robolectric.buildActivity(MyClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyClassDetailActivity.class)
                        .putExtra("cid", 1001L).putExtra("className", "三年级一班")).setup().get();
    }

    @Test
    public void theCameraModuleRefusesAStudentWhoHasNotPaid() throws Exception {
        TestSupport.signIn("student");
        MyClassDetailActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_school_moudle);
        // The pager has no adapter until the modules arrive, so page 0 is built only after the
        // wait, and the object instantiateItem returns is used as the page's ViewGroup.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);

        module(page, "监控").performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("您未开通VIP会员，暂时无法观看视频监控", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
        // No screen may have been started, so the unpaid student stops at the dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheListHeaderOpensNoNewsAndATapOnANewsRowOpensIt() throws Exception {
        TestSupport.signIn("student");
        MyClassDetailActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // More than three rows means at least one news row exists past the two header rows, so
        // position 2 is a news item.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 3);

        // the XListView's own header row is 0, the class header 1, the first news 2
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        // A click on the class header row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("下周一升旗仪式由本班主持", news.getStringExtra("subject"));
    }

    @Test
    public void aClassWithNoModulesListShowsTheEmptyModulesTip() throws Exception {
        TestSupport.signIn("teacher");
        // Removes the modules key from every class in the server's state before the activity is
        // built, so the load during open() sees classes without modules.
        for (JsonElement clazz : ServerState.of(TestSupport.server()).getAsJsonArray("classes")) {
            clazz.getAsJsonObject().remove("modules");
        }
        MyClassDetailActivity activity = open();
        // The loading view going away marks the load as done, and only then may the empty tip be
        // checked.
        TestSupport.waitFor(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_null_data_tip).getVisibility());
    }
}
