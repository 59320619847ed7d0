/*
 * Checks the older school tab under Robolectric. open() signs in, resets SchoolFragment and the
 * instance ModuleController keeps, then adds a new fragment to a bare FragmentActivity. One test
 * reads the bureau account's modules and clicks them. The other checks how the count of new system
 * messages is worked out when the tab is shown.
 */
package com.belsatra.weixiao.view.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.custom.ModuleController;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.view.activity.other.SchoolListBureauActivity;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SchoolFragmentTest {

    private FragmentActivity activity;
    private SchoolFragment fragment;

    private void open(String account) throws Exception {
        TestSupport.signIn(account);
        SchoolFragment.clear();
        // a fresh start: no module list kept from another test's account
        Field kept = ModuleController.class.getDeclaredField("instance");
        // The field is private, so reflection opens it; setting it to null drops the kept
        // controller.
        kept.setAccessible(true);
        kept.set(null, null);
        fragment = SchoolFragment.newInstance();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void bureauSeesItsModulesAndAModuleOpensItsScreen() throws Exception {
        open("bureau");
        XListView list = (XListView) fragment.getView().findViewById(R.id.list_view);
        // The XListView wraps its adapter with extra header and footer rows, so modules are
        // counted on the wrapped adapter and click positions add getHeaderViewsCount().
        ListAdapter modules = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestSupport.waitFor(() -> modules.getCount() == 4);
        assertEquals("示例县育才书院",
                ((TextView) fragment.getView().findViewById(R.id.sub_title_bar_tv_title)).getText().toString());

        int first = list.getHeaderViewsCount();
        // Position first is the first module, which opens the school list with its title.
        list.performItemClick(null, first, list.getAdapter().getItemId(first));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolListBureauActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("学校列表", intent.getStringExtra("title"));

        // The fourth module has no screen: no activity starts and a toast shows instead.
        list.performItemClick(null, first + 3, list.getAdapter().getItemId(first + 3));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageCenterKeepsTheFirstIdAsBaselineThenCountsNewerOnes() throws Exception {
        open("teacher");
        // The first fetch keeps the newest system-message id, 3, as the baseline. After the kept
        // id is lowered to 1 and the tab is shown again, the next fetch counts the newer messages,
        // and systemMessageNewCount must reach 2.
        TestSupport.waitFor(() -> UserConfigDao.getInstance().getSystemMessageNewId() == 3);
        UserConfigDao.getInstance().setSystemMessageNewId(1);
        fragment.setUserVisibleHint(true);
        TestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("user_config",
                Context.MODE_PRIVATE).getInt("systemMessageNewCount", 0) == 2);
    }
}
