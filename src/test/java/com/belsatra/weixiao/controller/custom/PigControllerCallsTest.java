/*
 * Sends PigController calls to the local test server and checks each reply, and for writes also
 * the state the server stores, through ServerState. Every callback appends to answers, and next
 * waits on the main looper for a new entry, so each next must follow exactly one call. Tests sign
 * in the account each operation needs, and some add records straight into the homework state
 * first.
 */
package com.belsatra.weixiao.controller.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.ServerState;
import standin.SignIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PigControllerCallsTest {

    /**
     * Replies in arrival order, as Strings or JSONObjects; next indexes by the size before
     * waiting, so only one call may be pending at a time.
     */
    private final List<Object> answers = new ArrayList<>();
    private final PigController pig = PigController.getInstance();
    /**
     * Set by the first signIn of a test. TestSupport.server resets state only then, so a later
     * signIn in the same test keeps earlier changes.
     */
    private StandInServer server;

    /** The answer of the call just made. */
    private JSONObject next() throws Exception {
        int n = answers.size();
        TestSupport.waitFor(() -> answers.size() > n);
        // String replies are parsed into JSONObjects; any other type fails the cast.
        return answers.get(n) instanceof String ? new JSONObject((String) answers.get(n)) : (JSONObject) answers.get(n);
    }

    /** Signs in the account on the running server (started with fresh state by the first call). */
    private void signIn(String account) throws Exception {
        if (server == null) {
            server = TestSupport.server();
        }
        SignIn.signIn(RuntimeEnvironment.getApplication(), server.url(), account, "123456");
    }

    private void teacherWithToken() throws Exception {
        signIn("teacher");
        pig.getPigToken("1", answers::add);
        // The token is stored before the calls that follow in the same test.
        MainConfig.setPigToken(next().getJSONObject("data").getString("token"));
    }

    private JsonObject homework() {
        // Read anew on each use; tests add to what it returns and expect the server to see it, so
        // it works as live state.
        return ServerState.of(server).getAsJsonObject("homework");
    }

    /**
     * Joins the ids with commas, e.g. 13 and 4 give "13,4"; an empty list gives "".
     */
    private static String ids(JSONArray list) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(list.getJSONObject(i).getString("id"));
        }
        return sb.toString();
    }

    @Test
    public void questionsArePagedByKnowledgePoint() throws Exception {
        teacherWithToken();
        // point 111 holds 1111 and 1112: questions 1, 2, 3, 4 and 13
        pig.getQuestions("getQuestions", "111", "3", "2", "1", "1", "0", 1, 2, answers::add);
        // Page 1 of size 2: five matches, of which the first page holds 13 and 4.
        JSONObject newest = next().getJSONObject("data");
        assertEquals(5, newest.getInt("total"));
        assertEquals("13,4", ids(newest.getJSONArray("list")));
        pig.getQuestions("getQuestions", "111", "0", "0", 3, 2, answers::add);
        // Five matches in pages of two leave one on page 3.
        assertEquals("13", ids(next().getJSONObject("data").getJSONArray("list")));
        pig.getQuestions("getQuestions", "111", "0", "4", 1, 10, answers::add);
        // A different filter value keeps two of the five, in ascending order.
        assertEquals("1,3", ids(next().getJSONObject("data").getJSONArray("list")));
    }

    @Test
    public void aQuestionCollectedAppearsInItsBag() throws Exception {
        teacherWithToken();
        pig.collectQuestion("collectQuestion", "8", "9001", "9002", answers::add);
        // This call reports success as 0, while the homework calls use a boolean result.
        assertEquals(0, next().getInt("result"));
        pig.getFavorDetailList("getFavorDetailList", "9001", 1, 10, answers::add);
        JSONObject bag = next().getJSONObject("data");
        // The bag already held 4 and 9; the collected 8 comes last, flagged as collected.
        assertEquals("4,9,8", ids(bag.getJSONArray("list")));
        assertTrue(bag.getJSONArray("list").getJSONObject(2).getBoolean("collected"));
        // Another stored bag keeps its own question ids.
        assertEquals("[2,6]", homework().getAsJsonArray("collectBags").get(1).getAsJsonObject().get("questionIds").toString());
    }

    @Test
    public void aDraftIsPublishedToTwoClasses() throws Exception {
        signIn("teacher");
        pig.saveDraft("1001", "", 3, "1,5,8", answers::add);
        // Saving returns the draft id that publishing takes as its last value argument.
        String draftId = next().getJSONObject("message").getString("draftId");
        pig.publishHomework("3", "111", 30, 2f, "1001", "1001,1002", "加减法练习", 3, "2026-12-12 08:00",
                "2026-12-13 08:00", "2", 1, "1,5,8", draftId, answers::add);
        // One reply entry for each class in "1001,1002".
        assertEquals(2, next().getJSONArray("message").length());
        JsonArray assigned = homework().getAsJsonArray("assignedHomework");
        // Two assignments existed before; the new ones are appended in class order, at indices 2
        // and 3.
        assertEquals(4, assigned.size());
        assertEquals(1001, assigned.get(2).getAsJsonObject().get("cid").getAsLong());
        assertEquals(1002, assigned.get(3).getAsJsonObject().get("cid").getAsLong());
        assertEquals("[1,5,8]", assigned.get(3).getAsJsonObject().get("questionIds").toString());
        // Publishing with the draft id removes the draft.
        assertEquals(0, homework().getAsJsonArray("drafts").size());
    }

    @Test
    public void aReportIsComputedAfterTwoStudentsSubmit() throws Exception {
        signIn("student");
        // The answers go as a JSON string of question ids and the options chosen.
        pig.submitHomework("1001", "502", "1.5", 90, "[{\"questionId\":201,\"questionType\":4,\"optionList\":[\"B\"]},"
                + "{\"questionId\":204,\"questionType\":2,\"optionList\":[\"1\"]}]", answers::add);
        assertTrue(next().getBoolean("result"));
        // a second student's submission, as the server stores one
        homework().getAsJsonArray("submissions").add(JsonParser.parseString("{\"homeworkId\":502,\"studentNumberId\":30002,"
                + "\"uid\":0,\"degree\":\"1.5\",\"workTime\":30,\"marked\":true,\"answers\":[{\"questionId\":201,"
                + "\"optionList\":[\"A\"]},{\"questionId\":204,\"optionList\":[\"1\"]}]}"));
        // Switching to the teacher reuses the server, whose state now holds both submissions.
        signIn("teacher");
        pig.homeworkReport("1001", "502", answers::add);
        JSONObject report = next().getJSONObject("message");
        assertEquals(2, report.getInt("submitNum"));
        // Two questions answered by two students: 1 + 2 right out of 4 gives 75.
        assertEquals(75, report.getInt("accuracy"));
        // Average of the work times 90 and 30 is 60.
        assertEquals(60, report.getInt("avgTime"));
        assertEquals(1, report.getJSONArray("questions").getJSONObject(0).getInt("rightNum"));
        assertEquals(2, report.getJSONArray("questions").getJSONObject(1).getInt("rightNum"));
        assertEquals("李小红", report.getJSONArray("students").getJSONObject(1).getString("name"));
    }

    @Test
    public void aMarkIsSavedAndReadBack() throws Exception {
        signIn("teacher");
        // An unmarked submission for homework 501, which the mark below updates.
        homework().getAsJsonArray("submissions").add(JsonParser.parseString("{\"homeworkId\":501,\"studentNumberId\":30001,"
                + "\"uid\":301,\"degree\":\"2\",\"workTime\":60,\"marked\":false,\"answers\":[{\"questionId\":206,"
                + "\"imageList\":[1],\"imgUrlList\":[\"http://127.0.0.1/web/answerPics/1.jpg\"]}]}"));
        File picture = File.createTempFile("mark", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Uploads one local picture as the mark for question 206 of student 30001.
        pig.getCorrectParams(1, "1001", "501", 206, "30001", new String[]{picture.getPath()}, answers::add);
        assertEquals(1, next().getJSONObject("message").getJSONArray("pics").length());
        pig.getCorrectList("1001", "501", "206", answers::add);
        JSONObject marked = next().getJSONArray("message").getJSONObject(0);
        // Status becomes 1 once marked, and the picture is then served under correctPics.
        assertEquals(1, marked.getInt("status"));
        assertTrue(marked.getJSONArray("pics").getString(0).endsWith("/web/correctPics/1.jpg"));
    }

    @Test
    public void aPlayRecordedAppearsInTheHistory() throws Exception {
        signIn("student");
        pig.getMilePlayVideo("503", answers::add);
        assertTrue(next().getBoolean("result"));
        pig.getMileStudentHistory("30001", answers::add);
        JSONArray history = next().getJSONArray("message");
        // One play of course 503 yields a single history entry with num 1.
        assertEquals(1, history.length());
        assertEquals("三角形的面积", history.getJSONObject(0).getString("name"));
        assertEquals(1, history.getJSONObject(0).getInt("num"));
    }

    @Test
    public void coursesAreSearchedByKeyword() throws Exception {
        signIn("parent");
        pig.getMileSearch("数", answers::add);
        JSONArray found = next().getJSONArray("message");
        // The keyword matches courses 501 and 502, returned in that order.
        assertEquals("501,502", ids(found));
    }
}
