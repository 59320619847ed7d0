/*
 * Exercises the answering screen of homework 501 under Robolectric, from sign-in to the stored
 * submission. open signs the student in, fetches the token the question bank needs, starts
 * AnswerQuestionActivity and waits for its questions. The helpers then reach each pager page by
 * its fragment tag, click its options, and add pictures by feeding a crop result to a
 * written-question page. answerUpToAndSubmit gives a fixed set of answers, so later checks can
 * trace them into cacheList and into the server state read through ServerState. Pages are read
 * only after goTo has moved the pager near them and run the main looper.
 */
package com.belsatra.weixiao.view.fragment.qestionbank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.view.activity.classes.question_bank.AnswerCommitActivity;
import com.belsatra.weixiao.view.activity.classes.question_bank.AnswerQuestionActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ServerState;
import standin.SignIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerCardFragmentTest {

    /**
     * Read through ServerState.of, which returns the server's live data object, so a reference
     * taken early still shows later changes.
     */
    private StandInServer server;
    private AnswerQuestionActivity activity;

    /** The student opens homework 501 (seven questions: 2 single, 1 multiple, 2 true/false, 2 written). */
    private void open() throws Exception {
        open("201,202,203,204,205,206,207");
    }

    /** The student opens homework 501 with its questions in the order of ids. */
    private void open(String ids) throws Exception {
        server = TestSupport.server();
        SignIn.signIn(RuntimeEnvironment.getApplication(), server.url(), "student", "123456");
        List<Object> answers = new ArrayList<>();
        // The token is asked for with "3" and arrives through the callback, so the list size is
        // waited on before the reply is read as a JSONObject. Its data.token goes into MainConfig
        // before the activity starts.
        PigController.getInstance().getPigToken("3", answers::add);
        TestSupport.waitFor(() -> answers.size() == 1);
        MainConfig.setPigToken(((JSONObject) answers.get(0)).getJSONObject("data").getString("token"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerQuestionActivity.class)
                .putExtra("homeworkId", "501").putExtra("ids", ids)
                .putExtra("homeworkName", "三年级数学每日作业").putExtra("status", 1);
        // Status 1 comes back on the commit screen's intent. mEntities stays null until the
        // questions load, so open waits for it.
        activity = Robolectric.buildActivity(AnswerQuestionActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.mEntities != null);
    }

    private View page(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position and
        // creates pages only around the current item, so a page far from that item is not found
        // until goTo has moved there.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_answer + ":" + position).getView();
    }

    private View option(int position, int index) {
        // Each child of ll_options is a row whose first child is the clickable option. Index 0 is
        // A, 1 is B and so on, as the checks on "B" and ["A","B","D"] show.
        return ((ViewGroup) ((ViewGroup) page(position).findViewById(R.id.ll_options)).getChildAt(index)).getChildAt(0);
    }

    private void goTo(int position) {
        activity.mViewPager.setCurrentItem(position);
        // Idling the main looper runs the work queued by the page change, so the new page's view
        // exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A picture taken and cropped for the written question at position, uploaded. */
    private void picture(int position) throws Exception {
        goTo(position);
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_answer + ":" + position);
        // the cropper's output (the fragment's temp.jpg, fixed when its class was loaded)
        Field cropUri = AnswerCardFragment.class.getDeclaredField("cropImageUri");
        cropUri.setAccessible(true);
        File crop = new File(((Uri) cropUri.get(fragment)).getPath());
        // The parent folders are made first, since Files.write fails if they are missing.
        crop.getParentFile().mkdirs();
        Files.write(crop.toPath(), new byte[]{1, 2, 3});
        LinearLayout pics = (LinearLayout) page(position).findViewById(R.id.ll_pics);
        int before = pics.getChildCount();
        // Request code 30 with RESULT_OK is taken by the fragment as a finished crop. The picture
        // is uploaded and one view is added to ll_pics, which is waited on.
        fragment.onActivityResult(30, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> pics.getChildCount() == before + 1);
    }

    /** Answers the questions before position last, then opens the answer card and submits. */
    private void answerUpToAndSubmit(int last) throws Exception {
        // Single choices move the pager on their own, so pages 0, 1 and 2 need no goTo, while the
        // true/false pages are visited first. Positions 5 up to last - 1 get a picture: last 6
        // answers six questions, last 7 answers all seven. Page 7, the card after the seven
        // questions, holds the submit button.
        option(0, 1).performClick();
        option(1, 2).performClick();
        // Tapping C a second time deselects it, leaving A, B, D in click order, as the stored
        // optionList later shows.
        for (int index : new int[]{0, 2, 1, 3, 2}) { // multiple choice: A, C, B, D, then C off again
            option(2, index).performClick();
        }
        goTo(3);
        page(3).findViewById(R.id.tv_right).performClick();
        goTo(4);
        page(4).findViewById(R.id.tv_wrong).performClick();
        for (int position = 5; position < last; position++) {
            picture(position);
        }
        goTo(7);
        page(7).findViewById(R.id.tv_button_in_center).performClick();
    }

    @Test
    public void aSingleChoiceIsKeptAndMovesToTheNextPage() throws Exception {
        open();
        assertEquals("[单选题]", ((TextView) page(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("7", ((TextView) page(0).findViewById(R.id.tv_sum)).getText().toString());

        // Option B on the first page, a single choice, is cached as question 201 and moves the
        // pager to page 1. tv_cur_num there reads 2 because it counts from 1.
        option(0, 1).performClick();

        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals(1, activity.cacheList.size());
        assertEquals(201, activity.cacheList.get(0).getQuestionId());
        assertEquals(Arrays.asList("B"), activity.cacheList.get(0).getOptionList());
        assertEquals("2", ((TextView) page(1).findViewById(R.id.tv_cur_num)).getText().toString());
    }

    @Test
    public void submitIsRefusedWithOneQuestionUnanswered() throws Exception {
        open();
        // Position 6, the last written question, gets no picture. Six answers are cached, and the
        // submit is refused with a toast and stores nothing.
        answerUpToAndSubmit(6);

        assertEquals(6, activity.cacheList.size());
        assertEquals("必须完成所有题目才能提交", ShadowToast.getTextOfLatestToast());
        // the card marks the six answered, the seventh not
        for (int i = 0; i < 7; i++) {
            assertEquals(i < 6, activity.mEntities.get(i).isDone());
        }
        assertEquals(0, ServerState.of(server).getAsJsonObject("homework").getAsJsonArray("submissions").size());
    }

    @Test
    public void aFullSubmitIsStoredWithTheAverageDegreeAndOpensTheCommitScreen() throws Exception {
        open();
        answerUpToAndSubmit(7);

        // The commit screen starts after the submit reply, so its start is waited on.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerCommitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("homeworkId"));
        assertEquals(1, next.getIntExtra("status", 0));
        assertEquals("提交成功，等待老师批改", ShadowToast.getTextOfLatestToast());

        JsonArray submissions = ServerState.of(server).getAsJsonObject("homework").getAsJsonArray("submissions");
        assertEquals(1, submissions.size());
        JsonObject stored = submissions.get(0).getAsJsonObject();
        // The degree is the mean of the seven per-question values, 18 / 7f, compared as the
        // String.valueOf text of that float.
        assertEquals(String.valueOf((2 + 3 + 4 + 1 + 2 + 2 + 4) / 7f), stored.get("degree").getAsString());
        assertEquals(30001, stored.get("studentNumberId").getAsLong());
        assertEquals(7, stored.getAsJsonArray("answers").size());
        // Entry 2 is the multiple choice, stored as A, B, D after C was taken back.
        assertEquals("[\"A\",\"B\",\"D\"]", stored.getAsJsonArray("answers").get(2).getAsJsonObject().get("optionList").toString());
        assertEquals(false, activity.mEntities.get(2).isIsCollected());
    }

    @Test
    public void aMultipleChoiceTakenBackCountsAsUnanswered() throws Exception {
        open();
        // A multiple choice does not advance the pager, so goTo leaves the page, and cacheList is
        // read only after leaving.
        goTo(2);
        option(2, 0).performClick();
        goTo(3);
        assertEquals(1, activity.cacheList.size());
        goTo(2);
        // Tapping A again leaves no option selected, and leaving the page then drops the question
        // from cacheList.
        option(2, 0).performClick();
        goTo(3);
        assertEquals(0, activity.cacheList.size());
    }

    @Test
    public void aCardCellOpensItsQuestionWhenTheTypesInterleave() throws Exception {
        // With 206 first, the pager starts with a written question and the single choice 201 sits
        // at position 1. The card cell labelled 1 must open position 1, as the type checked there
        // shows.
        open("206,201,202,203,204,205,207"); // a written question first
        goTo(7);
        // ll_card's first child is a row, and that row's first child wraps the cell's TextView.
        ViewGroup row = (ViewGroup) ((ViewGroup) page(7).findViewById(R.id.ll_card)).getChildAt(0);
        TextView first = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
        assertEquals("1", first.getText().toString());
        first.performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals("[单选题]", ((TextView) page(1).findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void aPictureUploadedAndDeletedUpdatesTheCountLabel() throws Exception {
        open();
        // One picture on the last written question leaves two of three slots, and the server keeps
        // one answer picture.
        picture(6);
        TextView label = (TextView) page(6).findViewById(R.id.tv_choose_pic);
        assertEquals("还能上传2张图片", label.getText().toString());
        JsonArray pics = ServerState.of(server).getAsJsonObject("homework").getAsJsonArray("answerPics");
        assertEquals(1, pics.size());

        LinearLayout shown = (LinearLayout) page(6).findViewById(R.id.ll_pics);
        // A long press opens a dialog whose btn_second deletes the picture; the view goes once
        // that is done, which is waited on.
        shown.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_second).performClick();
        TestSupport.waitFor(() -> shown.getChildCount() == 0);

        assertEquals("最多只能上传三张图片", label.getText().toString());
        // pics was taken before the delete, so reaching 0 shows the server emptied that same
        // array.
        assertEquals(0, pics.size());
    }
}
