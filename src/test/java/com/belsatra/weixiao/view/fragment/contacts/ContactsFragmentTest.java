/*
 * Robolectric tests of the contacts tree shown by ContactsActivity. Group rows expand and collapse
 * in place, person rows start a profile, group-chat rows start a chat, a broadcast reload keeps an
 * opened group open, and accounts without teacher standing see a tip instead of the tree. open()
 * keeps the ActivityController in a field, so close() can destroy the activity after each test.
 * The helpers take the ContactsTreeAdapter from under the ListView's HeaderViewListAdapter and
 * flatten its visible rows into names, which tests compare as whole ordered lists.
 */
package com.belsatra.weixiao.view.fragment.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.view.activity.contacts.ContactsActivity;
import com.belsatra.weixiao.view.activity.contacts.MessageActivity;
import com.belsatra.weixiao.view.activity.me.UserProfileActivity;
import com.belsatra.weixiao.view.adapter.ContactsTreeAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * Set by each open() call and destroyed by close(). A test that opens twice must destroy the
     * first controller itself, because the second call overwrites this field.
     */
    private ActivityController<ContactsActivity> screen;

    private ContactsActivity open(boolean otherSchool) {
        screen = Robolectric.buildActivity(ContactsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContactsActivity.class).putExtra("otherSchool", otherSchool)).setup();
        return screen.get();
    }

    @After
    public void close() {
        screen.destroy();
    }

    /**
     * The list's adapter is a HeaderViewListAdapter, and unwrapping it gives positions that match
     * rows() with no header offset.
     */
    private static ContactsTreeAdapter tree(ContactsActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        return (ContactsTreeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Collects the name of each row the adapter exposes, in order. Members of an opened group come
     * right after that group's row.
     */
    private static List<String> rows(ContactsTreeAdapter tree) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tree.getCount(); i++) {
            names.add(tree.getItem(i).name);
        }
        return names;
    }

    /**
     * Builds the row view at the index of name and clicks it, so the effect comes from the click
     * listener set in getView. name must be a row that is currently shown.
     */
    private static void tap(ContactsActivity activity, String name) {
        ContactsTreeAdapter tree = tree(activity);
        tree.getView(rows(tree).indexOf(name), null, (ListView) activity.findViewById(R.id.lv_list)).performClick();
    }

    /**
     * The loading view turning GONE marks the first load as finished.
     */
    private static ContactsTreeAdapter loaded(ContactsActivity activity) throws InterruptedException {
        TestSupport.waitFor(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return tree(activity);
    }

    @Test
    public void treeFromServerOpensAndClosesGroupsAndTapsOpenProfileOrChat() throws Exception {
        TestSupport.signIn("teacher");
        ContactsActivity activity = open(false);
        ContactsTreeAdapter tree = loaded(activity);
        // Before any tap only the five top-level groups are listed.
        assertEquals(List.of("校长室", "语文组", "数学组", "三年级(1)班", "四年级(2)班"), rows(tree));

        tap(activity, "语文组");
        // Opening a group inserts its people and then its group chat directly after the group's
        // row.
        assertEquals(List.of("校长室", "语文组", "王丽", "陈静", "语文组教研群", "数学组", "三年级(1)班", "四年级(2)班"),
                rows(tree));

        tap(activity, "陈静");
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the person's uid, 103, and the school's sid.
        assertEquals(103L, profile.getLongExtra("extra_uid_prifile", 0));
        assertEquals("21023", profile.getStringExtra("sid"));
        tap(activity, "语文组教研群");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(501L, chat.getLongExtra("gid", 0));

        // A second tap on the same group collapses it, back to the five top-level rows.
        tap(activity, "语文组");
        assertEquals(5, tree.getCount());
    }

    @Test
    public void reloadKeepsAnOpenGroupOpen() throws Exception {
        TestSupport.signIn("teacher");
        ContactsActivity activity = open(false);
        ContactsTreeAdapter tree = loaded(activity);
        tap(activity, "三年级(1)班");
        // Keeps the row object at index 3, the opened class group. The reload builds new row
        // objects, so waiting for a different reference shows the reload has been applied.
        Object before = tree.getItem(3);

        // The local broadcast ACTION_UPDATE_CONTACTS asks the screen to load the tree again.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ContactsFragment.ACTION_UPDATE_CONTACTS));
        TestSupport.waitFor(() -> tree.getItem(3) != before);
        assertEquals(List.of("校长室", "语文组", "数学组", "三年级(1)班", "王丽", "刘洋", "张伟", "张小明", "三年级(1)班家校群",
                "四年级(2)班"), rows(tree));
    }

    @Test
    public void otherSchoolShowsItsPeopleWithoutItsGroupChats() throws Exception {
        TestSupport.signIn("teacher");
        ContactsActivity activity = open(true);
        ContactsTreeAdapter tree = loaded(activity);
        tap(activity, "教务处");
        // For another school the opened group lists its two people and then the next group, with
        // no group-chat row.
        assertEquals(List.of("教务处", "何敏", "王丽华", "英语组"), rows(tree));
        // The person's row carries that school's sid, not the signed-in account's.
        assertEquals("21077", tree.getItem(1).sid);
    }

    @Test
    public void aTeacherWithoutPowerSeesTheTipForItsState() throws Exception {
        TestSupport.signIn("teacher2");
        ContactsActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tips).getVisibility());
        assertEquals("请耐心等待审批。", ((TextView) activity.findViewById(R.id.tv_tips_text)).getText().toString());
        // No load runs for this account, so the loading view is hidden and the tree stays empty.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertEquals(0, tree(activity).getCount());
        // Destroys the first screen here, because the next open() replaces the field that close()
        // destroys.
        screen.destroy();

        // Changes checked from 0 to 2 in the saved account JSON, so the second screen reads the
        // new state and shows a different tip.
        ConfigDao.getInstance().setAccountJson(ConfigDao.getInstance().getAccountJson().replace("\"checked\":0", "\"checked\":2"));
        activity = open(false);
        assertEquals("您还未获得教师身份，请递交申请。", ((TextView) activity.findViewById(R.id.tv_tips_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.rl_tips).isShown());
    }
}
