/*
 * Robolectric tests of GrowthMainV2Fragment, the growth tab for one student: body figures, style
 * badge, evaluations, score and footprint cards, and the VIP and bind prompts. The tab is filled
 * from the server and, when the server is down, from an answer saved in the "growth"
 * SharedPreferences. openTab() builds a fresh host activity, clears the tab's shared state, adds a
 * new fragment and marks it visible, and loaded() waits until the loading view is gone. Tests
 * change server state through ServerState before signing in or before a broadcast reload. tearDown
 * clears the shared state again.
 */
package com.belsatra.weixiao.view.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.view.activity.circle.CircleDetailActivity;
import com.belsatra.weixiao.view.activity.growthspace.GrowthBodyRecoreActivity;
import com.belsatra.weixiao.view.activity.growthspace.SelectingTeacherActivity;
import com.belsatra.weixiao.view.activity.growthspace.TotalScoreDetailActivity;
import com.belsatra.weixiao.view.activity.me.PersonalInfoActivity;
import com.belsatra.weixiao.view.activity.other.VIPWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerState;
import standin.SignIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GrowthMainV2FragmentTest {

    private FragmentActivity activity;

    /** The tab as the main tab shows it: added, then made visible. */
    private View openTab() {
        // Each call makes a new host; the previous activity is not destroyed here.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GrowthMainV2Fragment.clear();
        GrowthMainV2Fragment fragment = GrowthMainV2Fragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        return fragment.getView();
    }

    /**
     * Casts the view with that id to TextView, so id must name a TextView under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void loaded(View root) throws InterruptedException {
        TestSupport.waitFor(() -> root.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
    }

    /**
     * Each call takes the next intent from the host's queue, so calls must follow the order of the
     * taps.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Walks growth, then students, then 30001 in the server's JSON state. Tests add properties to
     * the object returned and expect the next load to reflect them.
     */
    private static JsonObject student(StandInServer server) {
        return ServerState.of(server).getAsJsonObject("growth").getAsJsonObject("students").getAsJsonObject("30001");
    }

    @After
    public void tearDown() {
        GrowthMainV2Fragment.clear();
    }

    @Test
    public void partsFilledFromTheServerOpenTheirScreens() throws Exception {
        TestSupport.signIn("parent");
        View root = openTab();
        loaded(root);

        assertEquals("131", text(root, R.id.tv_body_height));
        assertEquals("27.5", text(root, R.id.tv_body_weight));
        assertEquals("5.0", text(root, R.id.tv_body_eye_left));
        assertEquals("比上次长高了3厘米", text(root, R.id.tv_student_talk));
        // Drawable instances differ, so the check compares the resource ids the two drawables were
        // created from.
        assertEquals(shadowOf(activity.getResources().getDrawable(R.drawable.icon_style_good_student_male)).getCreatedFromResId(),
                shadowOf(root.findViewById(R.id.iv_student_style).getBackground()).getCreatedFromResId());
        // The student has two evaluations, so the evaluation pager has two pages.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.vp_growth_evaluta)).getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_study_center).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_open_vip).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_bind_mask).getVisibility());

        // scores and footprints newest first, the spacer only after the last card
        ViewGroup scores = (ViewGroup) root.findViewById(R.id.ll_growth_score);
        // Two score cards; the first card hides ll_right and the second shows it.
        assertEquals(2, scores.getChildCount());
        assertEquals("三年级上期中考试", text(scores.getChildAt(0), R.id.tv_score_title));
        assertEquals("更新时间2026-11-10", text(scores.getChildAt(0), R.id.tv_update_time));
        assertEquals(View.GONE, scores.getChildAt(0).findViewById(R.id.ll_right).getVisibility());
        assertEquals(View.VISIBLE, scores.getChildAt(1).findViewById(R.id.ll_right).getVisibility());
        ViewGroup feet = (ViewGroup) root.findViewById(R.id.ll_growth_foot);
        assertEquals(2, feet.getChildCount());
        assertEquals("运动会", text(feet.getChildAt(0), R.id.tv_image_title));
        assertEquals("共8张", text(feet.getChildAt(0), R.id.tv_image_size));

        root.findViewById(R.id.ll_body).performClick();
        Intent body = next();
        assertEquals(GrowthBodyRecoreActivity.class.getName(), body.getComponent().getClassName());
        // The body screen gets the student number 30001, the same key student() reads.
        assertEquals(30001L, body.getLongExtra("number", 0));
        scores.getChildAt(0).findViewById(R.id.rl_score_bg).performClick();
        Intent exam = next();
        assertEquals(TotalScoreDetailActivity.class.getName(), exam.getComponent().getClassName());
        // The exam screen receives examID 501 from the first score card.
        assertEquals(501L, exam.getLongExtra("examID", 0));
        feet.getChildAt(0).findViewById(R.id.rl_foot_bg).performClick();
        Intent foot = next();
        assertEquals(CircleDetailActivity.class.getName(), foot.getComponent().getClassName());
        assertEquals(7002L, foot.getLongExtra("tid", 0));
        root.findViewById(R.id.ll_open_vip).performClick();
        Intent vip = next();
        assertEquals(VIPWebViewActivity.class.getName(), vip.getComponent().getClassName());
        // The VIP url ends with the class id and the student number.
        assertTrue(vip.getStringExtra("url").endsWith("&cid=1001&student_number_id=30001"));
    }

    @Test
    public void askingForAnEvaluationNeedsVip() throws Exception {
        TestSupport.signIn("student");
        View root = openTab();
        loaded(root);
        // Without VIP, the evaluation button opens a dialog instead of the teacher picker, and its
        // first button opens the VIP web page.
        assertEquals("求评价", text(root, R.id.tv_go_evalute));

        root.findViewById(R.id.ll_go_evalute).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_title)).getText().toString().startsWith("您还未开通VIP"));
        assertEquals("立即开通", ((TextView) dialog.findViewById(R.id.tv_left)).getText().toString());
        dialog.findViewById(R.id.btn_first).performClick();
        assertEquals(VIPWebViewActivity.class.getName(), next().getComponent().getClassName());

        // paid on the server: the reload hides the open-VIP bar and the request goes to the teachers
        student(TestSupport.server()).addProperty("vip", 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(GrowthMainV2Fragment.ACTION_GROWTH_FRAGMENT_DATA_CHANGE).putExtra("type", 1));
        // Waiting for the open-VIP bar to hide confirms the reload was applied before the button
        // is tapped again.
        TestSupport.waitFor(() -> root.findViewById(R.id.ll_open_vip).getVisibility() == View.GONE);
        root.findViewById(R.id.ll_go_evalute).performClick();
        assertEquals(SelectingTeacherActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void studentWithoutANumberSeesTheBindMask() throws Exception {
        StandInServer server = TestSupport.server();
        // Sets studentNumberId and student_number to 0 on account 301 in the server state, and
        // only then signs in through SignIn, so the account the tab reads has no student number.
        for (com.google.gson.JsonElement e : ServerState.of(server).getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == 301) {
                e.getAsJsonObject().addProperty("studentNumberId", 0);
                e.getAsJsonObject().addProperty("student_number", 0);
            }
        }
        SignIn.signIn(RuntimeEnvironment.getApplication(), server.url(), "student", "123456");
        View root = openTab();
        loaded(root);

        // Without a number the tab shows the bind mask and the empty-score tip. The bind button
        // opens PersonalInfoActivity with cid 1001.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_bind_mask).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_score_null_data_tip).getVisibility());
        Button bind = (Button) root.findViewById(R.id.btn_bind_id_vip);
        assertEquals("完善信息", bind.getText().toString());
        bind.performClick();
        Intent profile = next();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1001L, profile.getLongExtra("cid", 0));
    }

    @Test
    public void savedAnswerShowsWhileTheServerIsDown() throws Exception {
        TestSupport.signIn("parent");
        // The first tab loads from the server, which leaves an answer saved for the second tab.
        loaded(openTab());
        activity.finish();

        TestSupport.stopServer();
        View root = openTab();
        // Running the main looper's pending tasks lets the saved answer be applied without waiting
        // for the failing request.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, root.findViewById(R.id.rl_loading).getVisibility());
        assertEquals("131", text(root, R.id.tv_body_height));
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.ll_growth_foot)).getChildCount());

        // The failed request then shows the network tip on top of the saved content, and the top
        // title stays visible.
        TestSupport.waitFor(() -> root.findViewById(R.id.rl_net_error_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_top_title).getVisibility());
        assertEquals("网络异常或服务器异常", text(root, R.id.tv_tips_text));
    }

    @Test
    public void answerAfterTheTabIsGoneIsOnlySaved() throws Exception {
        TestSupport.signIn("parent");
        SharedPreferences saved = MainApplication.getContext().getSharedPreferences("growth", Context.MODE_PRIVATE);
        // commit clears the "growth" prefs at once, so a key found later can only come from this
        // run.
        saved.edit().clear().commit();
        openTab();
        // the tab goes just after it asks for its page
        new Handler(Looper.getMainLooper()).post(() -> activity.getSupportFragmentManager().beginTransaction()
                .remove(GrowthMainV2Fragment.newInstance()).commitNow());
        // The key main_30001 appearing shows the answer was saved even though the fragment was
        // gone.
        TestSupport.waitFor(() -> saved.contains("main_30001"));
    }
}
