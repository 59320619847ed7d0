/*
 * Exercises the circle feed screen for member 19 against the test server: how ads are merged into
 * the post list, paging through the footer, filtering by class, replying to a post and the
 * new-messages row. Each test opens the screen through open(), which waits until the list has an
 * adapter and the loading view is gone. Reads go through adapter(), which unwraps the header and
 * footer wrapper the ListView adds. Counts after an action are awaited through reloaded(), since
 * loading finishes asynchronously.
 */
package com.belsatra.weixiao.view.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.custom.CircleController;
import com.belsatra.weixiao.model.jentity.CircleEntity;
import com.belsatra.weixiao.model.jentity.CircleItemEntity;
import com.belsatra.weixiao.view.activity.smallvideo.ShootVideoActivity;
import com.belsatra.weixiao.view.adapter.CircleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    private CircleActivity activity;

    /**
     * The mid extra 19 is later expected to be passed on unchanged to the message list screen.
     */
    private CircleActivity open() throws Exception {
        activity = Robolectric.buildActivity(CircleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class).putExtra("mid", 19L)).setup().get();
        TestSupport.waitFor(() -> adapter() != null && activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return activity;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lv_all);
    }

    /**
     * A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so the
     * feed's own adapter is unwrapped. Before loading there is no adapter, and null is returned so
     * waits can poll safely.
     */
    private CircleAdapter adapter() {
        return list().getAdapter() == null ? null
                : (CircleAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /**
     * Post ids in list order, ads included; re-read on each call so it reflects the latest load.
     */
    private long[] ids() {
        long[] ids = new long[adapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = adapter().getItem(i).id;
        }
        return ids;
    }

    /**
     * Builds a fresh row view for a position instead of reading a laid-out child, so rows off
     * screen can be checked too.
     */
    private View row(int position) {
        return adapter().getView(position, null, list());
    }

    /** Waits until the next page or reload has come in (the loading dialog is closed again). */
    private void reloaded(int count) throws Exception {
        TestSupport.waitFor(() -> adapter().getCount() == count);
    }

    @Test
    public void wholeSchoolPlacesAdsAndDropsOnePastTheEndThenLoadsMore() throws Exception {
        TestSupport.signIn("teacher");
        open();
        assertEquals("全校", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // 10 posts, newest first; the ad at position 3 is third, the one at 12 is past the end and dropped
        assertEquals(11, adapter().getCount());
        // The newest post, id 14, comes first.
        assertEquals(14, ids()[0]);
        assertEquals(9001, ids()[2]);
        for (long id : ids()) {
            assertTrue(id != 9002);
        }
        // Ad rows show this label in place of a time and hide the reply button.
        assertEquals("推广", ((TextView) row(2).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_reply).getVisibility());

        // the footer loads the last four posts; now position 12 is within the list
        ListView lv = list();
        // The footer is the wrapper's last item. After it loads more, 14 posts plus both ads give
        // 16 rows, and the ad at position 12 lands at index 11.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        reloaded(16);
        assertEquals(9002, ids()[11]);
        assertEquals(1, ids()[15]);
        // With no more posts, the footer is hidden.
        assertEquals(View.GONE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getVisibility());

        // the edit button offers posting, a link or a video
        activity.findViewById(R.id.sub_title_bar_ll_right).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item index 2 is the video entry, which starts the shoot screen with the tag extra 101.
        assertEquals("小视频", dialog.getItems()[2].toString());
        dialog.clickOnItem(2);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShootVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(101, video.getIntExtra("tag", 0));
    }

    @Test
    public void choosingAClassShowsThatClassesPostsAndTheHeaderGoesBackToAll() throws Exception {
        TestSupport.signIn("teacher");
        open();
        activity.findViewById(R.id.ll_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView classes = (ListView) popup.getContentView().findViewById(R.id.lv_popup);
        // The popup lists two classes; item 1 is chosen by both position and id 1.
        assertEquals(2, classes.getAdapter().getCount());
        assertEquals("三年级二班", classes.getAdapter().getItem(1));
        classes.performItemClick(null, 1, 1);
        // the class's two posts, then the ad at position 3 (just at the end); position 12 is dropped
        reloaded(3);
        assertEquals("三年级二班", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        for (int i = 0; i < 2; i++) {
            // Both posts carry the chosen class id 1002, so the reload was filtered by class.
            assertEquals(1002, adapter().getItem(i).cid);
        }
        assertEquals(9001, ids()[2]);

        activity.findViewById(R.id.ll_title).performClick();
        // The popup's all-classes view drops the filter, bringing back the whole-school list of
        // 11.
        popup.getContentView().findViewById(R.id.tv_all).performClick();
        reloaded(11);
        assertEquals("全校", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aReplyIsAddedToItsPostAndCountedAndAnEmptyOneIsRefused() throws Exception {
        TestSupport.signIn("parent");
        open();
        View sendView = activity.findViewById(R.id.send_view);
        // Tapping a post's reply button opens the send bar.
        row(0).findViewById(R.id.tv_reply).performClick();
        assertEquals(View.VISIBLE, sendView.getVisibility());

        // Sending with empty content shows the refusal toast and leaves the send bar open.
        activity.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(() -> "缺少参数content".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, sendView.getVisibility());

        ((EditText) activity.findViewById(R.id.et_send_content)).setText("国庆快乐！");
        activity.findViewById(R.id.tv_send).performClick();
        // The send bar closes only once the reply has been accepted.
        TestSupport.waitFor(() -> sendView.getVisibility() == View.GONE);
        CircleItemEntity post = adapter().getItem(0);
        assertEquals(14, post.id);
        // Post 14 had two comments, so the reply becomes the third: count 3, list index 2, and the
        // reply label shows 3.
        assertEquals(3, post.comments.count);
        assertEquals("国庆快乐！", post.comments.list.get(2).content);
        assertEquals("评论(3)", ((TextView) row(0).findViewById(R.id.tv_reply)).getText().toString());
        // The comment summary ends with the signed-in account's name, a colon and the reply text.
        assertTrue(((TextView) row(0).findViewById(R.id.tv_comments)).getText().toString().endsWith("张伟：国庆快乐！"));

        // the server keeps it: a reload shows it too
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("new_circle"));
        TestSupport.waitFor(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // A different instance proves the row came from the reloaded data, not from the locally
        // updated entity.
        assertNotSame(post, adapter().getItem(0));
        assertEquals(3, adapter().getItem(0).comments.count);
    }

    @Test
    public void newMessagesRowOpensTheMessagesAndClearsTheCount() throws Exception {
        TestSupport.signIn("teacher");
        open();
        View row = activity.findViewById(R.id.ll_message);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("2条新消息", ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        // Each change broadcast raises the count locally by one, here from 2 to 3.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent(CircleActivity.ACTION_CIRCLE_MESSAGE_CHANGED).putExtra("avatar", ""));
        assertEquals("3条新消息", ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());

        // Opening the messages passes the title and mid on, hides the row and sets the circle flag
        // in the red_dots preferences to false.
        row.performClick();
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleMessageListActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("圈子消息", messages.getStringExtra("title"));
        assertEquals(19L, messages.getLongExtra("mid", 0));
        assertEquals(View.GONE, row.getVisibility());
        assertFalse(activity.getSharedPreferences("red_dots", 0).getBoolean("circle", true));

        // the server has cleared it too: a later page reads 0
        final CircleEntity[] page = {null};
        // The server clears the count asynchronously, so the first page is refetched up to 50
        // times until it reads 0. page[0] is reset each round so the wait sees only the new
        // answer.
        for (int i = 0; i < 50 && (page[0] == null || page[0].profile.messageCount != 0); i++) {
            page[0] = null;
            new CircleController().getCircle(0, 0, 10, data -> page[0] = (CircleEntity) data);
            TestSupport.waitFor(() -> page[0] != null);
        }
        assertEquals(0, page[0].profile.messageCount);
    }
}
