/*
 * Drives the singleton controller's requests against the test server and collects every callback
 * argument in one shared list, so each step waits for the list to reach a given size before
 * reading the newest entry. The first test shows a subject request coming back with result 1 until
 * a token fetched for id "1" is stored in MainConfig, after which the same request returns result
 * 0. The second test stops the server and checks that only one of two failing requests delivers
 * its error.
 */
package com.belsatra.weixiao.controller.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PigControllerTest {

    /**
     * Single sink for every callback; its size counts the answers received so far, so each wait
     * targets one more than the last.
     */
    private final List<Object> answers = new ArrayList<>();

    @Test
    public void theTokenIssuedIsAcceptedOnALaterCall() throws Exception {
        TestSupport.signIn("teacher");
        PigController.getInstance().getSubject("getSubject", answers::add);
        TestSupport.waitFor(() -> answers.size() == 1);
        // Before any token is stored, the subject request comes back with result 1.
        assertEquals(1, ((JSONObject) answers.get(0)).getInt("result"));

        PigController.getInstance().getPigToken("1", answers::add);
        TestSupport.waitFor(() -> answers.size() == 2);
        JSONObject token = (JSONObject) answers.get(1);
        assertEquals(0, token.getInt("result"));
        // Storing this token is what the next, identical request depends on to return 0 instead of
        // 1.
        MainConfig.setPigToken(token.getJSONObject("data").getString("token"));

        PigController.getInstance().getSubject("getSubject", answers::add);
        TestSupport.waitFor(() -> answers.size() == 3);
        JSONObject subjects = (JSONObject) answers.get(2);
        assertEquals(0, subjects.getInt("result"));
        // Index 1 of the subject array is read, so this name must be the server's second subject.
        assertEquals("数学", subjects.getJSONArray("data").getJSONObject(1).getString("subjectName"));
    }

    @Test
    public void aServerThatIsDownReachesOnlyTheCallbacksThatForwardErrors() throws Exception {
        TestSupport.signIn("teacher");
        TestSupport.stopServer();
        PigController.getInstance().getSubject("getSubject", answers::add);
        PigController.getInstance().getQuestionBank("getHomeworkSelected", "3", "2", "1", answers::add);
        TestSupport.waitFor(() -> answers.size() == 1);
        // The fixed sleep gives the question bank request's failure time to arrive. The list must
        // still hold one entry, so that request's callback must not receive the error.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof VolleyError);
    }
}
