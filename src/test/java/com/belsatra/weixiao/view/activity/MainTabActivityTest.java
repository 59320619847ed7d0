/*
 * Checks the main tabbed screen against the test server: which tab adapter a role gets, when the
 * homework token is stored, when a special-activity dialog appears and where its button leads, the
 * update offer and the double-back exit. Most tests start the screen through start(), which
 * destroys any earlier screen and clears the stored token. It then waits for the screen's own
 * token request to store a new one, so later checks run on a ready screen. Server data is changed
 * through ServerState before the screen asks for it.
 */
package com.belsatra.weixiao.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.SpecialActivityEntity;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.fragment.main.MainTabForParentPageAdapter;
import com.belsatra.weixiao.view.fragment.main.MainTabForTeacherPageAdapter;
import com.belsatra.weixiao.view.fragment.main.MessageFragmentV3;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.ServerState;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * Controller of the screen currently running, kept so closeScreen can destroy it; null when
     * none is open.
     */
    private ActivityController<MainTabActivity> started;

    /** Closes the screen, which hands the tabs' single fragments back, as the program has one main screen at a time. */
    @After
    public void closeScreen() {
        if (started != null) {
            started.destroy();
            started = null;
        }
    }

    /**
     * Clearing the token first means a non-null token can only come from this screen's start, not
     * from an earlier test or screen.
     */
    private MainTabActivity start() throws Exception {
        closeScreen();
        MainConfig.setPigToken(null);
        started = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = started.get();
        TestSupport.waitFor(() -> MainConfig.getPigToken() != null);
        return activity;
    }

    @Test
    public void tabSetFollowsTheRoleAndTheTokenIsStored() throws Exception {
        TestSupport.signIn("teacher");
        MainTabActivity teacher = start();
        ViewPager pager = (ViewPager) teacher.findViewById(R.id.pager);
        assertTrue(pager.getAdapter() instanceof MainTabForTeacherPageAdapter);

        TestSupport.signIn("parent");
        MainTabActivity parent = start();
        pager = (ViewPager) parent.findViewById(R.id.pager);
        assertTrue(pager.getAdapter() instanceof MainTabForParentPageAdapter);

        // after the parent leaves, the next account gets a message page of its own
        MessageFragmentV3 parentsMessages = messagePage(parent);
        closeScreen();
        TestSupport.signIn("student");
        // assertNotSame compares identity, so a separate fragment passes and a reused one fails.
        assertNotSame(parentsMessages, messagePage(start()));
    }

    /**
     * Returns the first message fragment the screen's fragment manager holds. It throws rather
     * than returning null, so assertNotSame cannot pass on a missing page.
     */
    private static MessageFragmentV3 messagePage(MainTabActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof MessageFragmentV3) {
                return (MessageFragmentV3) page;
            }
        }
        throw new AssertionError("no message page");
    }

    @Test
    public void tokenIsNotStoredWhenTheHomeworkApiRefuses() throws Exception {
        TestSupport.signIn("teacher");
        // Account 101 gets a different userKey on the server, so the token request is refused.
        // start() is not used here because its wait for a stored token would not be met.
        ServerState.account(TestSupport.server(), 101).addProperty("userKey", "another");
        MainConfig.setPigToken(null);
        started = Robolectric.buildActivity(MainTabActivity.class).setup();
        // the screen logs each answer it gets to the token request
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("MainTabActivity").stream()
                .anyMatch(log -> log.msg.contains("getToken received")));
        // The log line proves the answer arrived, so a null token here means the refusal was not
        // stored, rather than not yet received.
        assertNull(MainConfig.getPigToken());
    }

    /**
     * Replaces the server's special-activity list with one entry of the given id, dateline and
     * url, with an interval of 100 to 200. It then reruns the check and returns the newest dialog,
     * or null when none was shown. The private entity field is nulled and ShadowDialog is reset
     * first, so both the wait and the returned dialog reflect only this call.
     */
    private static Dialog specialActivity(MainTabActivity activity, long id, long dateline, String url) throws Exception {
        JsonObject data = ServerState.of(TestSupport.server()).getAsJsonObject("main");
        data.add("specialActivities", JsonParser.parseString("[{\"id\":" + id + ",\"dateline\":" + dateline
                + ",\"interval\":{\"start\":100,\"end\":200},\"note\":\"艺术节\",\"url\":\"" + url + "\"}]"));
        Field entity = MainTabActivity.class.getDeclaredField("entity");
        entity.setAccessible(true);
        entity.set(activity, null);
        ShadowDialog.reset();
        activity.checkSpecialActivityInfo();
        // the answer to this request, not the screen's own one from its start, which may come later
        TestSupport.waitFor(() -> {
            try {
                SpecialActivityEntity got = (SpecialActivityEntity) entity.get(activity);
                // Matching both id and dateline separates this answer from an earlier one that may
                // still be in flight.
                return got != null && got.message.get(0).id == id && got.message.get(0).dateline == dateline;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void specialActivityShownOnlyWhenNewerInsideItsIntervalAndWithAUrl() throws Exception {
        TestSupport.signIn("teacher");
        MainTabActivity activity = start();
        // Stores id 5 as the one already seen, so only a different, higher id is expected to show.
        UserConfigDao.getInstance().setSpecialActivityId(5);

        // The cases run in order. The same id 5 gives no dialog, dateline 201 is past the interval
        // end of 200, and an empty url gives no dialog. Datelines 100 and 200 both show a dialog,
        // so both interval ends count. Showing id 6 once does not stop it from showing again.
        assertNull(specialActivity(activity, 5, 150, "/web/notice.html?a=1"));
        assertNull(specialActivity(activity, 6, 201, "/web/notice.html?a=1"));
        assertNull(specialActivity(activity, 6, 150, ""));
        assertNotNull(specialActivity(activity, 6, 100, "/web/notice.html?a=1"));
        Dialog dialog = specialActivity(activity, 6, 200, "/web/notice.html?a=1");
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_first).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String api = MainConfig.getAPI();
        // The opened url is the server url plus the path, then '&' and the part of the API query
        // string before its '&love=' parameter. The extra only has to start with this.
        assertTrue(page.getStringExtra("url").startsWith(TestSupport.server().url() + "/web/notice.html?a=1&"
                + api.substring(0, api.indexOf("&love="))));
        assertEquals(6, page.getLongExtra("eventId", 0));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsUpdateOpensTheServersAddress() throws Exception {
        TestSupport.signIn("teacher");
        // Raising the server's versionCode to 2 makes the screen offer an update while it starts.
        ServerState.of(TestSupport.server()).getAsJsonObject("main").getAsJsonObject("version").addProperty("versionCode", 2);
        MainTabActivity activity = start();
        Dialog[] update = new Dialog[1];
        // Several dialogs may be shown, so the update dialog is picked by its left label. The
        // one-element array lets the lambda hand the found dialog out.
        TestSupport.waitFor(() -> (update[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_left) != null
                && "立即更新".equals(((TextView) d.findViewById(R.id.tv_left)).getText().toString())).findFirst().orElse(null)) != null);

        update[0].findViewById(R.id.btn_first).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(TestSupport.server().url() + "/web/notice.html", download.getDataString());
    }

    @Test
    public void backTwiceWithinThreeSecondsQuitsAndOnceOnlyWarns() throws Exception {
        TestSupport.signIn("teacher");
        MainTabActivity activity = start();

        // The first press only shows the warning toast; the second press, right after it, finishes
        // the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
