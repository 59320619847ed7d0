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

    private final List<Object> answers = new ArrayList<>();
    private final PigController pig = PigController.getInstance();
    private StandInServer server;

    /** The answer of the call just made. */
    private JSONObject next() throws Exception {
        int n = answers.size();
        TestSupport.waitFor(() -> answers.size() > n);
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
        MainConfig.setPigToken(next().getJSONObject("data").getString("token"));
    }

    private JsonObject homework() {
        return ServerState.of(server).getAsJsonObject("homework");
    }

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
        JSONObject newest = next().getJSONObject("data");
        assertEquals(5, newest.getInt("total"));
        assertEquals("13,4", ids(newest.getJSONArray("list")));
        pig.getQuestions("getQuestions", "111", "0", "0", 3, 2, answers::add);
        assertEquals("13", ids(next().getJSONObject("data").getJSONArray("list")));
        pig.getQuestions("getQuestions", "111", "0", "4", 1, 10, answers::add);
        assertEquals("1,3", ids(next().getJSONObject("data").getJSONArray("list")));
    }
}
