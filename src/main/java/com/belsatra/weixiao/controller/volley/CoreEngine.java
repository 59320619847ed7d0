/*
 * Runs every HTTP call as a POST on a cached thread pool and posts the outcome to a main-looper
 * Handler, so listeners and upload callbacks run on the main thread. Every send goes through open,
 * which applies route, timeouts and the content type, and then through read, which turns a non-200
 * code into a VolleyError and the body into UTF-8 text. post parses that text as a JSONObject.
 * campus, homework and weike only shape the url or prepend fields before calling post, while
 * upload writes a multipart body itself. The public methods below each name the fields of one
 * operation and pick one of these paths.
 */
package com.belsatra.weixiao.controller.volley;

import android.os.Handler;
import android.os.Looper;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.controller.utils.UploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests: each one on a worker thread, its answer (a JSONObject) or its failure
 * (a VolleyError) handed back on the main thread. The campus API takes the operation as "op" on
 * MainConfig.newBaseUrl, the homework API is addressed by path under MainConfig.pigUrl and carries
 * the homework token, the light-course API takes "op" on the url it is given.
 *
 * The system property "weixiao.server" (for example http://127.0.0.1:8080) sends every request to
 * that server instead of the host its url names.
 */
public class CoreEngine {

    private static final String SERVER_PROPERTY = "weixiao.server";
    /**
     * getInstance creates this lazily under the class lock, so one engine, one pool and one
     * handler serve every caller.
     */
    private static CoreEngine instance;

    /**
     * With a cached pool, each request takes an idle or new thread, so concurrent calls do not
     * wait behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Because the handler is bound to the main looper, results reach listeners on the UI thread
     * whichever thread called post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CoreEngine getInstance() {
        if (instance == null) {
            instance = new CoreEngine();
        }
        return instance;
    }

    /** The url with its scheme and host replaced by the server that the setting names, if any. */
    public static String route(String url) {
        // The property is read on every call, so setting or clearing it affects later requests
        // without a new engine.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    private static String form(Object... keyValues) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Arguments are read as key, value pairs, and a trailing key without a value is skipped.
        // Both parts are URL-encoded as UTF-8, and a null value becomes an empty one, so ("a", 1,
        // "b", null) gives a=1&b=.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(keyValues[i]), "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1]), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // Any code but 200 becomes a VolleyError such as "HTTP 500", which post forwards unchanged
        // and which upload turns into a null result.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new VolleyError("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The whole body is buffered and decoded once at the end, so multi-byte UTF-8 characters
        // split across chunks still decode correctly.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static HttpURLConnection open(String url, String contentType) throws Exception {
        // route is applied here, so both form posts and uploads honour the server property.
        HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
        // The limits are 10 s to connect and 20 s per read. A timeout throws and reaches the error
        // listener, or becomes a null upload result.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    /** POSTs the form to url and hands the JSON answer or the failure back on the main thread. */
    public void post(final String url, final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener, final Object... keyValues) {
        // The outcome is delivered without any null check on the listeners, so both must be given.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    // The body is written even when there are no fields, as an empty form.
                    out.write(form(keyValues).getBytes("UTF-8"));
                    out.close();
                    // A 200 answer whose text is not a JSON object makes the constructor throw,
                    // and that is reported to the error listener rather than as a response.
                    final JSONObject response = new JSONObject(read(conn));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    // Only read's own VolleyError passes through as is; IO, URL and JSON failures
                    // are wrapped in a new one.
                    final VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.onErrorResponse(error);
                        }
                    });
                }
            }
        });
    }

    /** An operation of the campus API, signed by MainConfig.newBaseUrl. */
    public void campus(String op, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            Object... keyValues) {
        // op is appended as "&op=" with no "?" added, and the fields travel in the POST body, not
        // the url.
        post(MainConfig.newBaseUrl + "&op=" + op, listener, errorListener, keyValues);
    }

    /** A call of the homework API at url, carrying the homework token. */
    private void homework(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            Object... keyValues) {
        // A new array is built with the token first, so ("a", 1) becomes ("token", getPigToken(),
        // "a", 1). The token is read at call time, so a token obtained later applies only to later
        // calls.
        Object[] withToken = new Object[keyValues.length + 2];
        withToken[0] = "token";
        withToken[1] = MainConfig.getPigToken();
        System.arraycopy(keyValues, 0, withToken, 2, keyValues.length);
        post(url, listener, errorListener, withToken);
    }

    /** An operation of the light-course API at url, signed like the campus API. */
    private void weike(String url, String op, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Object... keyValues) {
        // A url without "?" gets "?" + getAPI() + "&op=..." appended. A url that already has "?"
        // gets "&" instead, which keeps its existing query.
        post(url + (url.contains("?") ? "&" : "?") + MainConfig.getAPI() + "&op=" + op, listener, errorListener, keyValues);
    }

    /**
     * Uploads the files as multipart/form-data with the fields to the campus operation op; the
     * callback gets the answer's text, or null when there was none.
     */
    public void upload(final String op, final String[] files, final UploadTask.UploadCallback callback,
            final Object... keyValues) {
        // onStart is posted before the worker is queued, so on the main thread it always runs
        // ahead of onProgress and onFinished, which the same handler receives later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // nanoTime gives each upload its own boundary, and no part may contain that
                    // boundary text.
                    String boundary = "----weixiao" + System.nanoTime();
                    HttpURLConnection conn = open(MainConfig.newBaseUrl + "&op=" + op,
                            "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    // Fields are written first as plain text parts. Their values are concatenated
                    // as text, not URL-encoded as in form.
                    for (int i = 0; i + 1 < keyValues.length; i += 2) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + keyValues[i]
                                + "\"\r\n\r\n" + keyValues[i + 1] + "\r\n").getBytes("UTF-8"));
                    }
                    // File parts are named file0, file1 and so on in array order, and a null array
                    // sends the fields alone.
                    for (int f = 0; files != null && f < files.length; f++) {
                        File file = new File(files[f]);
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + f
                                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                                .getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        byte[] buf = new byte[8192];
                        // Each file is streamed in 8 KB chunks rather than read into memory whole.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        // The CRLF closes this file's part before the next boundary line.
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    // The boundary with a trailing "--" ends the body, and read then waits for the
                    // server's answer.
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    result = read(conn);
                } catch (Exception e) {
                    // Any failure, including a missing file or a non-200 code, becomes a null
                    // result rather than an error callback.
                    result = null;
                }
                final String answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No intermediate progress is reported: onProgress(100) comes once, right
                        // before onFinished, on success and failure alike.
                        callback.onProgress(100);
                        callback.onFinished(answer);
                    }
                });
            }
        });
    }

    // ---- the homework API ----

    public void getPigToken(String url, String userType, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // The token request uses post directly, without the token that homework adds. getAPI() is
        // always joined with "?" here, unlike weike, which checks for an existing query.
        post(url + "?" + MainConfig.getAPI(), listener, errorListener, "userType", userType);
    }

    public void getQuestionBank(String url, String gradeId, String subjectId, String wayId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // These fields follow the token that homework prepends.
        homework(url, listener, errorListener, "gradeId", gradeId, "subjectId", subjectId, "wayId", wayId);
    }

    public void getAutoBank(String url, String gradeId, String subjectId, String wayId, String knowledgeIds, int count,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // count is sent as its decimal text, so 20 becomes count=20.
        homework(url, listener, errorListener, "gradeId", gradeId, "subjectId", subjectId, "wayId", wayId,
                "knowledgeIds", knowledgeIds, "count", count);
    }

    /**
     * Sends the token alone, as getSubject and getOptionsInfo below also do.
     */
    public void getFavorInfo(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        homework(url, listener, errorListener);
    }

    public void getSubject(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        homework(url, listener, errorListener);
    }

    public void getOptionsInfo(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        homework(url, listener, errorListener);
    }

    public void saveOptionsInfo(String url, String assignWayId, String editionIds, String rangeIds,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        homework(url, listener, errorListener, "assignWayId", assignWayId, "editionIds", editionIds, "rangeIds", rangeIds);
    }

    /**
     * This overload also filters by grade, subject and way, while the next one sends only
     * knowledgeId, ordering and paging.
     */
    public void getQuestions(String url, String knowledgeId, String gradeId, String subjectId, String wayId,
            String orderType, String qyid, int page, int pageSize, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        homework(url, listener, errorListener, "knowledgeId", knowledgeId, "gradeId", gradeId, "subjectId", subjectId,
                "wayId", wayId, "orderType", orderType, "qyid", qyid, "page", page, "pageSize", pageSize);
    }

    public void getQuestions(String url, String knowledgeId, String orderType, String qyid, int page, int pageSize,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        homework(url, listener, errorListener, "knowledgeId", knowledgeId, "orderType", orderType, "qyid", qyid,
                "page", page, "pageSize", pageSize);
    }

    public void getFavorDetailList(String url, String favorId, int page, int pageSize,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        homework(url, listener, errorListener, "favorId", favorId, "page", page, "pageSize", pageSize);
    }

    public void getQuestionTypeList(String url, String knowledgeId, String gradeId, String subjectId, String wayId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        homework(url, listener, errorListener, "knowledgeId", knowledgeId, "gradeId", gradeId, "subjectId", subjectId,
                "wayId", wayId);
    }

    public void getQuestionsByIds(String url, String questionIds, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        homework(url, listener, errorListener, "questionIds", questionIds);
    }

    public void collectQuestion(String url, String questionIds, String collectBagIds, String unCollectBagIds,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The three id strings are sent as given, in whatever joined form the caller built.
        homework(url, listener, errorListener, "questionIds", questionIds, "collectBagIds", collectBagIds,
                "unCollectBagIds", unCollectBagIds);
    }

    // ---- homework work on the campus API ----

    public void getClassToPublish(String cid, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("getClassToPublish", listener, errorListener, "cid", cid);
    }

    public void publishHomework(String grade, String knowledgeIds, int availableMinus, float degree, String cid,
            String cids, String title, int num, String startTime, String endTime, String subject, int status,
            String qids, String draftId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // degree is a float rendered through String.valueOf, so 0.5f gives degree=0.5. Null text
        // fields are still sent, as empty values.
        campus("publishHomework", listener, errorListener, "grade", grade, "knowledgeIds", knowledgeIds,
                "availableMinus", availableMinus, "degree", degree, "cid", cid, "cids", cids, "title", title,
                "num", num, "startTime", startTime, "endTime", endTime, "subject", subject, "status", status,
                "qids", qids, "draftId", draftId);
    }

    public void saveDraft(String cid, String draftId, int number, String qids, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("saveDraft", listener, errorListener, "cid", cid, "draftId", draftId, "number", number, "qids", qids);
    }

    public void commitAnswerPics(String cid, String studentNumberId, String tid, int qid, String picPath, int index,
            UploadTask.UploadCallback callback) {
        // This goes through upload, so the callback receives the answer text or null rather than a
        // JSONObject. The single picture is sent as part file0.
        upload("commitAnswerPics", new String[]{picPath}, callback, "cid", cid, "studentNumberId", studentNumberId,
                "tid", tid, "qid", qid, "index", index);
    }

    public void delAnswerImg(String cid, String imgId, long studentNumberId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("delAnswerImg", listener, errorListener, "cid", cid, "imgId", imgId, "studentNumberId", studentNumberId);
    }

    public void submitHomework(String cid, String homeworkId, String degree, int workTime, String answers,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        campus("submitHomework", listener, errorListener, "cid", cid, "homeworkId", homeworkId, "degree", degree,
                "workTime", workTime, "answers", answers);
    }

    public void answerResult(String cid, String homeworkId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("answerResult", listener, errorListener, "cid", cid, "homeworkId", homeworkId);
    }

    public void homeworkReport(String cid, String homeworkId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("homeworkReport", listener, errorListener, "cid", cid, "homeworkId", homeworkId);
    }

    public void completeSituation(String cid, String homeworkId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("completeSituation", listener, errorListener, "cid", cid, "homeworkId", homeworkId);
    }

    public void getCorrectList(String cid, String homeworkId, String questionId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("getCorrectList", listener, errorListener, "cid", cid, "homeworkId", homeworkId, "questionId", questionId);
    }

    public void getCorrectParams(int status, String cid, String tid, int qid, String studentNumberId, String[] picPath,
            UploadTask.UploadCallback callback) {
        // Unlike commitAnswerPics, this passes the caller's array, which may hold several pictures
        // or be null to send the fields alone.
        upload("getCorrectParams", picPath, callback, "status", status, "cid", cid, "tid", tid, "qid", qid,
                "studentNumberId", studentNumberId);
    }

    public void getSingleQuestionResult(String cid, String homeworkId, String questionId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        campus("getSingleQuestionResult", listener, errorListener, "cid", cid, "homeworkId", homeworkId,
                "questionId", questionId);
    }

    public void getStatistics(String cid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        campus("getStatistics", listener, errorListener, "cid", cid);
    }

    public void getSingleStatistics(String subject, String cid, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("getSingleStatistics", listener, errorListener, "subject", subject, "cid", cid);
    }

    public void remindAnswerQuestion(long tid, long cid, int state, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // tid and cid are longs here, but they become decimal text in the form just as string ids
        // do.
        campus("remindAnswerQuestion", listener, errorListener, "tid", tid, "cid", cid, "state", state);
    }

    // ---- the light-course API ----

    public void getMileMain(String url, String student_number_id, String partnerName, String is_student,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Light-course calls take their base url from the caller, and weike adds the API part and
        // the op.
        weike(url, "getMileMain", listener, errorListener, "student_number_id", student_number_id,
                "partnerName", partnerName, "is_student", is_student);
    }

    public void getVideoDetail(String url, String vid, String mid, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        weike(url, "getVideoDetail", listener, errorListener, "vid", vid, "mid", mid);
    }

    public void getShoplDataFromTest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // With no fields, the body is an empty form and the op alone names the request.
        weike(url, "getShoplDataFromTest", listener, errorListener);
    }

    public void getMileTeacherHistory(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        weike(url, "getMileTeacherHistory", listener, errorListener);
    }

    public void getMileStudentHistory(String url, String student_number_id, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        weike(url, "getMileStudentHistory", listener, errorListener, "student_number_id", student_number_id);
    }

    public void getMileSearch(String url, String keyword, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        weike(url, "getMileSearch", listener, errorListener, "keyword", keyword);
    }

    public void getMileList(String url, String partnerId, String partnerName, String pid_id, String cate_id,
            String state, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        weike(url, "getMileList", listener, errorListener, "partnerId", partnerId, "partnerName", partnerName,
                "pid_id", pid_id, "cate_id", cate_id, "state", state);
    }

    public void getMilePlayVideo(String url, String vid, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        weike(url, "getMilePlayVideo", listener, errorListener, "vid", vid);
    }

    public void getMilePlay(String url, String vid, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        weike(url, "getMilePlay", listener, errorListener, "vid", vid);
    }

    public void getMileOtherCompany(String url, String partnerId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        weike(url, "getMileOtherCompany", listener, errorListener, "partnerId", partnerId);
    }

    public void checkIsCY(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        weike(url, "checkIsCY", listener, errorListener);
    }

    // ---- the school circle ----

    public void getCircleAd(long cid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // cid is a long here, sent as its decimal text like the string cid of the homework calls.
        campus("getCircleAd", listener, errorListener, "cid", cid);
    }

    public void getCircle(long cid, int start, int size, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // start and size page the circle list and are sent exactly as given.
        campus("getCircle", listener, errorListener, "cid", cid, "start", start, "size", size);
    }

    public void circleReply(long cid, long tid, String content, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        campus("circleReply", listener, errorListener, "cid", cid, "tid", tid, "content", content);
    }

    // ---- the light courses' V-coin page ----

    public void getVInfo(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This goes through the same weike path as the light-course calls, with no fields.
        weike(url, "getVInfo", listener, errorListener);
    }
}
