/*
 * Drives the question bank screen against the test server with Robolectric and checks what the
 * screen shows, starts and keeps. Each test signs a teacher in, stores the homework token and may
 * write the subject and grade choice. It then builds QuestionBankActivity and clicks through the
 * knowledge-tree page and the favourites page. Results are read from started intents (chiefly the
 * "ids" extra handed to QuestionsSelectedActivity), toasts, dialogs and view visibility. Server
 * answers arrive later, so the tests poll with TestSupport.waitFor instead of asserting at once.
 * freshPages resets static page and status objects before every test, and again when a test
 * switches account, so no state carries from one screen to the next.
 */
package com.belsatra.weixiao.view.activity.classes.question_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.model.jentity.SaveStatusEntity;
import com.belsatra.weixiao.view.fragment.qestionbank.PersonalFavorFragment;
import com.belsatra.weixiao.view.fragment.qestionbank.QuestionBankFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ServerState;
import standin.SignIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankActivityTest {

    /** Signs the account in and fetches its homework token, as the homework list does before this screen. */
    static StandInServer signIn(String account) throws Exception {
        StandInServer server = TestSupport.server();
        SignIn.signIn(RuntimeEnvironment.getApplication(), server.url(), account, "123456");
        List<Object> answers = new ArrayList<>();
        // The token comes back through the callback rather than as a return value, so the test
        // polls until exactly one answer is in the list.
        PigController.getInstance().getPigToken("1", answers::add);
        TestSupport.waitFor(() -> answers.size() == 1);
        // The answer is a JSONObject whose data.token is stored in MainConfig; an answer without
        // that path throws JSONException here and fails the test before any screen is built.
        MainConfig.setPigToken(((JSONObject) answers.get(0)).getJSONObject("data").getString("token"));
        return server;
    }

    /** Chooses the subject and grade of the signed account as the subject screen would have saved them. */
    static void choose(int subjectId, int gradeId) {
        // The test reads back this same preferences file after the subject screen finishes, so
        // writing it directly stands in for that choice; commit writes synchronously, so the
        // activity built next already sees the values.
        RuntimeEnvironment.getApplication().getSharedPreferences("101subject&grade&wayId", Context.MODE_PRIVATE).edit()
                .putInt("subjectId", subjectId).putInt("gradeId", gradeId).commit();
    }

    /**
     * Waits only until the page has set an adapter on the tree view; callers still wait separately
     * for the row count they need, because an adapter may be present before the rows are.
     */
    static ListView tree(QuestionBankActivity activity) throws Exception {
        ListView tree = (ListView) activity.findViewById(R.id.treeview);
        TestSupport.waitFor(() -> tree.getAdapter() != null);
        return tree;
    }

    @Before
    public void freshPages() throws Exception {
        // the pages are kept as single instances across screens; each test starts its own
        QuestionBankFragment.mInstance = null;
        // This static field is cleared through reflection with setAccessible, while
        // QuestionBankFragment's field is assigned directly above.
        Field favor = PersonalFavorFragment.class.getDeclaredField("mInstance");
        favor.setAccessible(true);
        favor.set(null, null);
        // A new entity drops choices saved by an earlier test, such as knowledge ids ticked on a
        // previous visit.
        MainApplication.mSaveStatusEntity = new SaveStatusEntity();
    }

    @Test
    public void subjectChoiceIsKeptPerAccountAndTheHintGoes() throws Exception {
        signIn("teacher");
        QuestionBankActivity activity = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        View hint = activity.findViewById(R.id.rl_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("您还未选择任课学科", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());

        activity.findViewById(R.id.tv_setting).performClick();
        // The settings click must start the subject screen for a result;
        // getNextStartedActivityForResult also removes that intent from the queue of started
        // activities.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectSubjectActivity.class.getName(), asked.getComponent().getClassName());
        SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, asked).setup().get();
        ListView subjects = (ListView) select.findViewById(R.id.lv_subject);
        TestSupport.waitFor(() -> subjects.getAdapter().getCount() == 3);
        assertEquals("三年级 数学", subjects.getAdapter().getItem(1));
        // Position 1 is the "三年级 数学" row checked just above. Picking it should finish the subject
        // screen with a result.
        subjects.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        // Robolectric does not pass a result between two separately built activities, so the
        // result code and intent of the finished screen are handed to the first screen by hand.
        shadowOf(activity).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals(View.GONE, hint.getVisibility());
        // Row 1 ("三年级 数学") is stored as subjectId 2 and gradeId 3, the same pair that choose(2, 3)
        // writes in the other tests.
        assertEquals(2, activity.getSharedPreferences("101subject&grade&wayId", Context.MODE_PRIVATE).getInt("subjectId", 0));
        assertEquals(3, activity.getSharedPreferences("101subject&grade&wayId", Context.MODE_PRIVATE).getInt("gradeId", 0));
        ListView tree = tree(activity);
        TestSupport.waitFor(() -> tree.getAdapter().getCount() == 2);

        // another teacher has made no choice of their own
        freshPages();
        signIn("teacher2");
        QuestionBankActivity other = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        assertEquals(View.VISIBLE, other.findViewById(R.id.rl_hint).getVisibility());
    }

    @Test
    public void autoPickOfTheAskedCountOpensTheSelectedQuestions() throws Exception {
        signIn("teacher");
        choose(2, 3);
        QuestionBankActivity activity = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        ListView tree = tree(activity);
        TestSupport.waitFor(() -> tree.getAdapter().getCount() == 2);

        // the tree opens and closes: 数与代数 holds two units
        tree.performItemClick(null, 0, 0);
        // Opening the first top-level row adds its two units to the two top-level rows: 2 + 2 = 4.
        assertEquals(4, tree.getAdapter().getCount());
        tree.performItemClick(null, 0, 0);
        assertEquals(2, tree.getAdapter().getCount());
        // Opened a third time so that row 1 is the first unit under the top row when it is ticked
        // below.
        tree.performItemClick(null, 0, 0);

        // auto mode: tick 万以内的加减法 and ask for three questions
        View page = (View) tree.getParent().getParent();
        page.findViewById(R.id.iv_bottom_left).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_bottom_next).getVisibility());
        // The test inflates row 1 itself and clicks its tick; the result that follows shows the
        // tick reaches the adapter's state even from a view that is not on screen.
        tree.getAdapter().getView(1, null, tree).findViewById(R.id.iv_tree_tick).performClick();
        // The count starts at zero, so three clicks ask for three questions. The favourites page
        // later shows 7 after four more clicks, which confirms the starting value.
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.tv_manual_plus).performClick();
        }
        page.findViewById(R.id.tv_bottom_next).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent selected = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionsSelectedActivity.class.getName(), selected.getComponent().getClassName());
        // Every id is followed by a comma, the last one included.
        assertEquals("1,2,3,", selected.getStringExtra("ids"));

        // more than the points hold (six in the teacher's ranges) is refused with the server's message
        for (int i = 0; i < 4; i++) {
            page.findViewById(R.id.tv_manual_plus).performClick();
        }
        page.findViewById(R.id.tv_bottom_next).performClick();
        TestSupport.waitFor(() -> "所选范围内只有6道题，请减少出题数量".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier intent was already taken by getNextStartedActivity, so null here means the
        // refused request started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the favourites page lists the teacher's bags; a ticked bag adds its questions to the points
        activity.findViewById(R.id.tab_right_ll).performClick();
        ListView bags = (ListView) activity.findViewById(R.id.lv_personal_favor);
        TestSupport.waitFor(() -> bags.getAdapter() != null && bags.getAdapter().getCount() == 2);
        View favorPage = (View) bags.getParent().getParent();
        // The requested count of 7 carries over from the tree page to the favourites page.
        assertEquals("7", ((TextView) favorPage.findViewById(R.id.tv_manual_num)).getText().toString());
        View row = bags.getAdapter().getView(0, null, bags);
        assertEquals("易错题", ((TextView) row.findViewById(R.id.tv_favor_name)).getText().toString());
        row.findViewById(R.id.iv_favor_tick).performClick();
        favorPage.findViewById(R.id.tv_bottom_next).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Seven ids come back, as many as requested, now drawn from the ticked point and the
        // ticked bag together.
        assertEquals("1,2,3,5,6,13,4,", shadowOf(activity).getNextStartedActivity().getStringExtra("ids"));
    }

    @Test
    public void backWithChosenQuestionsAsksBeforeDiscardingThem() throws Exception {
        signIn("teacher");
        choose(2, 3);
        QuestionBankActivity activity = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        MainApplication app = (MainApplication) activity.getApplication();
        app.setManualIds(new ArrayList<>(Arrays.asList(5, 6)));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_second).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(2, app.getManualIds().size());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
        assertTrue(activity.isFinishing());
        assertNull(app.getManualIds());
    }

    @Test
    public void aBookWithoutChaptersLeavesTheOtherBooksShown() throws Exception {
        StandInServer server = signIn("teacher");
        choose(2, 3);
        // The books of the first knowledge entry in the server's state are edited before the
        // screen is built, so the tree request sees the changed list.
        JsonArray books = ServerState.of(server).getAsJsonObject("homework").getAsJsonArray("knowledge")
                .get(0).getAsJsonObject().getAsJsonArray("books");
        JsonObject empty = new JsonObject();
        empty.addProperty("id", "150");
        empty.addProperty("name", "统计与概率");
        empty.add("childList", new JsonArray());
        // Moves the old second book to the end and puts the empty book at index 1, giving [first,
        // empty, old second]: three books, of which only two have chapters.
        JsonElement last = books.get(1);
        books.set(1, empty);
        books.add(last);

        QuestionBankActivity activity = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        ListView tree = tree(activity);
        // Only the two books with chapters become rows, and the empty book does not bring up the
        // no-tree tips.
        assertEquals(2, tree.getAdapter().getCount());
        assertEquals(View.GONE, ((View) tree.getParent()).findViewById(R.id.rl_tips).getVisibility());
    }

    @Test
    public void withoutATreeAutoModeIsRefusedThereButKeptFromTheFavourites() throws Exception {
        signIn("teacher");
        choose(3, 4); // 四年级 英语 has no knowledge tree
        QuestionBankActivity activity = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        // With no tree data the adapter may never be set, so the page is found from the tree view
        // at once and the test waits for the tips instead of calling tree().
        View page = (View) activity.findViewById(R.id.treeview).getParent().getParent();
        TestSupport.waitFor(() -> page.findViewById(R.id.rl_tips).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.iv_bottom_left).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.tv_bottom_next).getVisibility());

        activity.findViewById(R.id.tab_right_ll).performClick();
        ListView bags = (ListView) activity.findViewById(R.id.lv_personal_favor);
        TestSupport.waitFor(() -> bags.getAdapter() != null);
        ((View) bags.getParent().getParent()).findViewById(R.id.iv_bottom_left).performClick();
        activity.findViewById(R.id.tab_left_ll).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_bottom_next).getVisibility());
        page.findViewById(R.id.iv_bottom_left).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.tv_bottom_next).getVisibility());
    }

    @Test
    public void withoutItsListTheFavouritesPageStillSwitchesAndPicks() throws Exception {
        signIn("teacher");
        choose(2, 3);
        MainApplication.mSaveStatusEntity.setKnowledgeIds("11,"); // ticked on an earlier visit
        // Starting the server again keeps the session settings but makes the stored homework token
        // invalid, so the tree request is answered with the token error.
        TestSupport.server(); // the server restarts: the homework token is no longer valid
        QuestionBankActivity activity = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        TestSupport.waitFor(() -> "token无效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts lets the last wait see a new token-error toast raised by the next
        // button, rather than the one shown on opening.
        ShadowToast.reset();

        activity.findViewById(R.id.tab_right_ll).performClick();
        View page = (View) activity.findViewById(R.id.lv_personal_favor).getParent().getParent();
        page.findViewById(R.id.iv_bottom_left).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_bottom_next).getVisibility());
        // One question is requested on the favourites page even though the tree never loaded; the
        // next button still sends a request, which meets the same token error.
        page.findViewById(R.id.tv_manual_plus).performClick();
        page.findViewById(R.id.tv_bottom_next).performClick();
        TestSupport.waitFor(() -> "token无效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReopenedScreenPicksFavouritesWithItsOwnSubject() throws Exception {
        signIn("teacher");
        // opened before a subject was chosen, and closed
        Robolectric.buildActivity(QuestionBankActivity.class).setup().pause().stop().destroy();
        choose(2, 3);
        QuestionBankActivity activity = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        ListView tree = tree(activity);
        View page = (View) tree.getParent().getParent();
        page.findViewById(R.id.iv_bottom_left).performClick();
        // Ticks the first top-level row without opening it and asks for one question.
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.iv_tree_tick).performClick();
        page.findViewById(R.id.tv_manual_plus).performClick();

        activity.findViewById(R.id.tab_right_ll).performClick();
        ListView bags = (ListView) activity.findViewById(R.id.lv_personal_favor);
        TestSupport.waitFor(() -> bags.getAdapter() != null);
        ((View) bags.getParent().getParent()).findViewById(R.id.tv_bottom_next).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(QuestionsSelectedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeAFailedTreeAnswersClosesQuietly() throws Exception {
        signIn("teacher");
        ActivityController<QuestionBankActivity> screen = Robolectric.buildActivity(QuestionBankActivity.class).setup();
        // Asks for the subject screen so that a result can be delivered; the server is stopped
        // before that result, so the tree request that follows fails.
        screen.get().findViewById(R.id.tv_setting).performClick();
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        TestSupport.stopServer();
        // Builds by hand the result the subject screen would return, with subjectId 2 and gradeId
        // 3 as extras.
        shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("subjectId", 2).putExtra("gradeId", 3));
        // The screen is destroyed before the failed answer arrives; the test passes if nothing
        // throws and the error toast still appears.
        screen.pause().stop().destroy();
        String error = RuntimeEnvironment.getApplication().getString(R.string.network_or_server_error);
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
