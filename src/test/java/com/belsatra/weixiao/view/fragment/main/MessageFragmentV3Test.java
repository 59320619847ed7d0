/*
 * Drives the chat list tab under Robolectric. store() writes chat rows straight into the chat
 * controller's SQLite table, and open() adds the fragment to a bare FragmentActivity. The tests
 * cover ordering, topping, deleting, select-all delete, the circle row, the message tab's red dot,
 * and a rebuilt page's broadcast handling. Because the list loads after a delay on the main
 * looper, this class's waitFor advances the looper clock on every poll. The adapter always has one
 * row more than the chat count, so listed() starts reading at position 1.
 */
package com.belsatra.weixiao.view.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.custom.MsgChatV1Controller;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.MessageChatEntity;
import com.belsatra.weixiao.view.activity.circle.CircleActivity;
import com.belsatra.weixiao.view.activity.contacts.MessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentV3Test {

    /**
     * Set by open() and read by the helpers, so they hold the activity and fragment view of the
     * current test only.
     */
    private FragmentActivity activity;
    private View view;

    @After
    public void tearDown() {
        // Clears MessageFragmentV3's static state after each test so the next one builds a fresh
        // page.
        MessageFragmentV3.clear();
    }

    /** A chat that a conversation left in the store. */
    private static void store(long friend, long gid, long top, long time, int unread) {
        // The controller's getAll() is called before the database file is opened by name, so the
        // store the controller uses exists when the raw row goes in.
        MsgChatV1Controller.getInstance().getAll();
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(MsgChatV1Controller.DB,
                Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        // The owner is the signed-in uid, so the row belongs to the account the test signed in as.
        values.put("owner", ConfigDao.getInstance().getUID());
        values.put("friend", friend);
        values.put("gid", gid);
        // Only group chats (non-zero gid) get class id 1001; a chat with a single user (gid 0)
        // gets 0.
        values.put("cid", gid == 0 ? 0 : 1001);
        values.put("sid", 21023);
        values.put("top", top);
        values.put("time", time);
        values.put("unread", unread);
        values.put("content", "消息" + time);
        db.insert(MsgChatV1Controller.TABLE, null, values);
        db.close();
    }

    /**
     * Maps each chat to the id the tests compare: its gid when non-zero, otherwise its friend. For
     * example, store(102, 0, …) gives 102 and store(0, 5001, …) gives 5001.
     */
    private static List<Long> ids(List<MessageChatEntity> chats) {
        List<Long> ids = new ArrayList<>();
        for (MessageChatEntity chat : chats) {
            ids.add(chat.gid != 0 ? chat.gid : chat.friend);
        }
        return ids;
    }

    /** Waits as TestSupport.waitFor does, the app's clock going on 100 ms a round (the list loads 100 ms late). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(() -> {
            // Each poll first runs the main-looper tasks due within the next 100 ms of the
            // looper's clock and then checks the condition. Without advancing the clock, delayed
            // tasks would not run and the wait could not succeed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private ListView list() {
        return (ListView) view.findViewById(R.id.lv_chat);
    }

    /**
     * Reads the rows from position 1 to the end, skipping position 0, and returns their ids in
     * list order.
     */
    private List<Long> listed() {
        List<MessageChatEntity> chats = new ArrayList<>();
        for (int i = 1; i < list().getAdapter().getCount(); i++) {
            chats.add((MessageChatEntity) list().getItemAtPosition(i));
        }
        return ids(chats);
    }

    /**
     * The fragment is added with commitNow so its view exists at once, then marked as the visible
     * tab. The wait ends when the adapter holds 1 + chats rows, the loading view is gone and the
     * first right-hand button shows. Callers pass the number of chats they stored, or 0 for none.
     */
    private void open(int chats) throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragmentV3 fragment = MessageFragmentV3.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        view = fragment.getView();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 1 + chats
                && view.findViewById(R.id.rl_loading).getVisibility() == View.GONE
                && view.findViewById(R.id.iv_right_btn_first).getVisibility() == View.VISIBLE);
    }

    /**
     * Clicks row item of lv_dialog in the latest dialog shown, passing the position as the id too.
     */
    private void chooseInDialog(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.lv_dialog);
        items.performItemClick(null, item, item);
    }

    /**
     * Three chats are stored: user 102 at time 1000 with 2 unread, group 5001 at time 3000, and
     * user 201 with top 500 at time 500 and 1 unread. The expected order 201, 5001, 102 means a
     * topped chat leads, and the rest follow newest time first.
     */
    @Test
    public void chatsListedFromTheStoreToppedFirstAndTopOrDeleteChangesStoreAndList() throws Exception {
        TestSupport.signIn("teacher");
        store(102, 0, 0, 1000, 2);
        store(0, 5001, 0, 3000, 0);
        store(201, 0, 500, 500, 1);
        open(3);
        assertEquals(List.of(201L, 5001L, 102L), listed());
        // the names come from the server, each in its own answer
        waitFor(() -> "三年级一班".equals(((TextView) list().getAdapter().getView(2, null, list())
                .findViewById(R.id.tv_chat_name)).getText().toString())
                && "张伟".equals(((TextView) list().getAdapter().getView(1, null, list())
                .findViewById(R.id.tv_chat_name)).getText().toString()));
        // Row 1 is user 201, so its badge shows the stored unread count of 1.
        View first = list().getAdapter().getView(1, null, list());
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_chat_unread)).getText().toString());

        // long press on the group: top it
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, list().getItemIdAtPosition(2));
        // Row 1 of the dialog tops the pressed group, 5001. The same order then appears in the
        // store, so the topping is written back and not only drawn.
        chooseInDialog(1);
        assertEquals(List.of(5001L, 201L, 102L), listed());
        assertEquals(List.of(5001L, 201L, 102L), ids(MsgChatV1Controller.getInstance().getAll()));

        // long press on the last chat: delete it
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 3, list().getItemIdAtPosition(3));
        // Row 0 of the dialog deletes the pressed chat, user 102. The count of 3 (the extra row
        // plus two chats) appears only after a later looper pass, so the test waits for it.
        chooseInDialog(0);
        waitFor(() -> list().getAdapter().getCount() == 3);
        assertEquals(List.of(5001L, 201L), listed());
        assertEquals(List.of(5001L, 201L), ids(MsgChatV1Controller.getInstance().getAll()));

        // a chat with a user opens its conversation
        list().performItemClick(null, 2, list().getItemIdAtPosition(2));
        // Position 2 is now user 201, so the conversation screen gets extra_user_id 201.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(201L, opened.getLongExtra("extra_user_id", 0));
    }

    @Test
    public void chatManagementSelectAllThenDeleteEmptiesTheListAndShowsTheTip() throws Exception {
        TestSupport.signIn("teacher");
        store(102, 0, 0, 1000, 0);
        store(201, 0, 0, 2000, 0);
        open(2);
        // The first right-hand button opens a popup menu, and its item 1 switches the list into
        // management mode. In that mode the delete bar shows, delete stays disabled until
        // something is chosen, and the button reads as done.
        view.findViewById(R.id.iv_right_btn_first).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        // Runs the queued main-looper tasks so the mode change is applied before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_delete).getVisibility());
        assertFalse(view.findViewById(R.id.tv_delete).isEnabled());
        assertEquals("完成", ((TextView) view.findViewById(R.id.tv_right_btn_first)).getText().toString());

        // Select-all enables delete. Deleting both chats must leave only the extra row, show the
        // empty tip, hide the delete bar and empty the store.
        view.findViewById(R.id.tv_select_all).performClick();
        assertTrue(view.findViewById(R.id.tv_delete).isEnabled());
        view.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list().getAdapter().getCount() == 1
                && view.findViewById(R.id.rl_tips).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", ((TextView) view.findViewById(R.id.tv_tips_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.ll_delete).getVisibility());
        assertTrue(MsgChatV1Controller.getInstance().getAll().isEmpty());
    }

    @Test
    public void circleRowOpensTheCircleAndTabDotFollowsUnreadChatsAndCircleNews() throws Exception {
        TestSupport.signIn("teacher");
        store(201, 0, 0, 1000, 0);
        // The circle flag in red_dots is set before the page opens, so the circle row shows its
        // dot.
        RuntimeEnvironment.getApplication().getSharedPreferences("red_dots", Context.MODE_PRIVATE).edit()
                .putBoolean("circle", true).commit();
        open(1);
        // The circle row becomes visible only once its data has arrived, so the test waits for it.
        waitFor(() -> view.findViewById(R.id.ll_circle).getVisibility() == View.VISIBLE);
        assertEquals("育才校园圈", ((TextView) view.findViewById(R.id.tv_circle_name)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_circle_dot).getVisibility());
        view.findViewById(R.id.ll_circle).performClick();
        assertEquals(CircleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Each MESSAGE_TAB_NEW broadcast makes the page rework user_config's messageRed. It is
        // true while the circle flag is set, false once that flag is cleared with no unread chats,
        // and true again after a chat with 3 unread is stored.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MessageFragmentV3.MESSAGE_TAB_NEW));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messageRed());
        RuntimeEnvironment.getApplication().getSharedPreferences("red_dots", Context.MODE_PRIVATE).edit()
                .putBoolean("circle", false).commit();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MessageFragmentV3.MESSAGE_TAB_NEW));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(messageRed());
        store(102, 0, 0, 2000, 3);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MessageFragmentV3.MESSAGE_TAB_NEW));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messageRed());
    }

    @Test
    public void unapprovedTeacherHasNoCircleAndIsToldToWaitForGroupChat() throws Exception {
        TestSupport.signIn("teacher2");
        open(0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_tips).getVisibility());
        // For this unapproved account, menu item 0 only shows a toast asking to wait for approval,
        // and the circle row stays gone.
        view.findViewById(R.id.iv_right_btn_first).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertEquals("请耐心等待审批。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view.findViewById(R.id.ll_circle).getVisibility());
    }

    @Test
    public void rebuiltPageHearsEachBroadcastOnce() throws Exception {
        TestSupport.signIn("teacher");
        open(0);
        // A one-element array lets the anonymous receiver count broadcasts, because a local
        // captured by an inner class must be effectively final.
        int[] tabNews = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tabNews[0]++;
            }
        }, new IntentFilter("ACTION_TAB_NEW"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MessageFragmentV3.MESSAGE_TAB_NEW));
        shadowOf(Looper.getMainLooper()).idle();
        // once is how many ACTION_TAB_NEW broadcasts a single MESSAGE_TAB_NEW leads to from the
        // first page.
        int once = tabNews[0];

        MessageFragmentV3 fragment = MessageFragmentV3.newInstance();
        // Detaching and attaching the fragment tears down and rebuilds its view. After that, one
        // MESSAGE_TAB_NEW must yield no more ACTION_TAB_NEW than before, so nothing is heard
        // twice.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        fragment.setUserVisibleHint(true);
        view = fragment.getView();
        waitFor(() -> list().getAdapter() != null && view.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // The counter is reset so that only broadcasts after the rebuild are compared with once.
        tabNews[0] = 0;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MessageFragmentV3.MESSAGE_TAB_NEW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(once, tabNews[0]);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    /**
     * Defaults to false, so an unset flag counts as no red dot.
     */
    private static boolean messageRed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_config", Context.MODE_PRIVATE)
                .getBoolean("messageRed", false);
    }
}
