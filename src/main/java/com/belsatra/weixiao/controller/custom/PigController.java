/*
 * Wraps the network engine inherited from BaseController, so screens can fetch and send
 * question-bank data, homework publishing and grading, answer uploads, statistics and short-course
 * listings through one shared object. Each public method settles on an address and passes its
 * other arguments unchanged to the matching mCoreEngine call. It also supplies listeners that hand
 * the parsed JSON reply, or the VolleyError, back to the caller's SimpleCallback. Relative
 * addresses are prefixed with MainConfig.pigUrl and the teacher role. The two upload methods use
 * UploadTask callbacks instead and forward the raw result string. Callers get the object from
 * getInstance, and every method is void, so results arrive only later through the callback.
 */
package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.Log;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.UploadTask;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.QuestionBankEntity;

import org.json.JSONObject;

/**
 * Keeps no per-request state of its own. Each call's arguments and callback live only inside the
 * anonymous listeners created for that call.
 */
public class PigController extends BaseController {

    /**
     * Label on every log line written here, whether it goes through the project's Log wrapper or
     * through android.util.Log directly.
     */
    private static final String TAG = "PigController";

    /**
     * Single shared instance. It stays null until the first getInstance call and is never reset
     * afterwards.
     */
    private static PigController controller;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     * Whatever BaseController holds, such as mCoreEngine, is therefore shared by all screens that
     * use it.
     */
    public static PigController getInstance() {
        if (controller == null) {
            controller = new PigController();
        }
        return controller;
    }

    /**
     * 获取题库知识点目录树
     */
    public void getQuestionBank(String url, String gradeId, final String subjectId, String wayId,
            final SimpleCallback simpleCallback) {
        // The relative url is joined to the server base and the teacher role with one slash
        // between them. For url "a/b" the request goes to pigUrl + roleTeacher + "/a/b". A url
        // that already starts with a slash would produce a doubled slash.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        // The built address and the three ids go to the engine as given. The reply comes back
        // later to exactly one of the two listeners below.
        mCoreEngine.getQuestionBank(u, gradeId, subjectId, wayId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply is dropped. No branch calls the callback, so the caller hears
                // nothing at all in that case.
                if (response != null) {
                    // The JSON is turned back into text and mapped onto QuestionBankEntity. That
                    // makes this the only method here that hands the caller a typed object instead
                    // of raw JSON or a string.
                    QuestionBankEntity questionBankEntity = JsonUtils
                            .jsonToBean(response.toString(), QuestionBankEntity.class);

                    // questionBankEntity is dereferenced here, so the mapping result must not be
                    // null. Otherwise this line throws before the callback is reached.
                    Log.e(TAG, "--->>getQuestionBank onResponse is " + questionBankEntity.toString());
                    // Goes through the inherited onCallback helper instead of calling
                    // simpleCallback directly, as every method taking a relative url does, except
                    // collectQuestion.
                    onCallback(simpleCallback, questionBankEntity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback receives the VolleyError object itself, so the caller must tell
                // failure from data by the type of what it is given.
                onCallback(simpleCallback, error);
            }
        });
    }

    /**
     * 获取自动选题的题目
     */
    public void getAutoBank(String url, String gradeId, String subjectId, String wayId, String knowledgeIds, int count, final SimpleCallback simpleCallback) {
        // Same address scheme as getQuestionBank. The full address is logged before the request is
        // sent.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getAutoBank url is " + u);
        // knowledgeIds is one string and count an int. Both reach the engine exactly as passed,
        // and this method neither checks nor reformats them.
        mCoreEngine.getAutoBank(u, gradeId, subjectId, wayId, knowledgeIds, count, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply is dropped here too. A non-null one is forwarded as the raw
                // JSONObject, with no mapping step.
                if (response != null) {
                    Log.e(TAG, "--->>getAutoBank onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error goes to the callback, as in getQuestionBank, and is logged.
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getAutoBank error is " + error.toString());
            }
        });
    }

    /**
     * 获取收藏内容
     */
    public void getFavorInfo(String url, final SimpleCallback simpleCallback) {
        // Only the url identifies what to fetch, so any query details must already be inside the
        // url the caller passes.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getFavorInfo url is " + u);
        // The reply handling matches getAutoBank: log the JSON, then forward it through the
        // helper.
        mCoreEngine.getFavorInfo(u, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getFavorInfo onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback is told first and the log line is written afterwards, so an
                // exception from the callback would skip the log.
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getFavorInfo error is " + error.toString());
            }
        });
    }

    /**
     * 获取学科信息
     */
    public void getSubject(String url, final SimpleCallback simpleCallback) {
        // Same teacher-role prefix as the other relative-url methods.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getSubject url is " + u);
        // On success the JSON is logged and forwarded through the helper, like the other
        // relative-url methods.
        mCoreEngine.getSubject(u, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getSubject onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "--->>getSubject error is " + error.toString());
            }
        });
    }

    /**
     * 获取系统参数
     */
    public void getOptionsInfo(String url, final SimpleCallback simpleCallback) {
        // Address built the same way as in getQuestionBank.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getOptionsInfo url is " + u);
        // The reply path is the same as in getFavorInfo: null replies are dropped, and others are
        // logged and forwarded.
        mCoreEngine.getOptionsInfo(u, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getOptionsInfo onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getOptionsInfo error is " + error.toString());
            }
        });
    }

    /**
     * 保存用户自定义参数
     */
    public void saveOptionsInfo(String url,String assignWayId,String editionIds,String rangeIds, final SimpleCallback simpleCallback) {
        // The three ids are all Strings passed by position. Swapping two of them still compiles
        // and sends wrong values, so keep the order assignWayId, editionIds, rangeIds.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>saveOptionsInfo url is " + u);
        // Forwards the ids unchanged. This method does no checking of empty or null values.
        mCoreEngine.saveOptionsInfo(u,assignWayId,editionIds,rangeIds, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>saveOptionsInfo onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>saveOptionsInfo error is " + error.toString());
            }
        });
    }

    /**
     * 获取具体题目
     */
    public void getQuestions(String url,String knowledgeId,String gradeId,String subjectId,String wayId,String orderType,String qyid,int page,int pageSize, final SimpleCallback simpleCallback) {
        // The long overload filters by grade, subject and way as well as knowledge point. The
        // shorter overload below leaves those three out.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getQuestions url is " + u);
        // Nine arguments go through in this exact order, seven of them Strings. page and pageSize
        // are not range-checked here, so zero or negative values reach the engine as they are.
        mCoreEngine.getQuestions(u,knowledgeId,gradeId,subjectId,wayId,orderType,qyid,page,pageSize, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getQuestions onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getQuestions error is " + error.toString());
            }
        });
    }

    /**
     * 获取具体题目
     */
    public void getQuestions(String url,String knowledgeId,String orderType,String qyid,int page,int pageSize, final SimpleCallback simpleCallback) {
        // Calls the engine's six-argument overload. Grade, subject and way are never sent from
        // this path.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getQuestions url is " + u);
        mCoreEngine.getQuestions(u,knowledgeId,orderType,qyid,page,pageSize, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getQuestions onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getQuestions error is " + error.toString());
            }
        });
    }

    /**
     * 收藏夹试题列表
     */
    public void getFavorDetailList(String url, String favorId, int page, int pageSize,final SimpleCallback simpleCallback) {
        // Address built as in the other relative-url methods.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        // The log lines in this method carry the getQuestions label, so in the log they mix with
        // those of the two getQuestions overloads.
        Log.e(TAG, "--->>getQuestions url is " + u);
        // favorId selects the collection, and page and pageSize are forwarded unchecked.
        mCoreEngine.getFavorDetailList(u,favorId,page, pageSize, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getQuestions onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in most url-based methods above, this error listener reports the error to the
                // callback before logging it.
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getQuestions error is " + error.toString());
            }
        });
    }

    /**
     * 获取分类列表
     */
    public void getQuestionTypeList(String url, String knowledgeId,String gradeId,String subjectId,String wayId, final SimpleCallback simpleCallback) {
        // Takes the same filter ids as the long getQuestions, minus ordering and paging.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getQuestionTypeList url is " + u);
        // Reply handling follows the usual pattern: drop a null reply, log the JSON, forward it
        // through the helper.
        mCoreEngine.getQuestionTypeList(u,knowledgeId,gradeId,subjectId,wayId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getQuestionTypeList onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getQuestionTypeList error is " + error.toString());
            }
        });
    }

    /**
     * 通过ids获取题目
     */
    public void getQuestionsByIds(String url,String questionIds, final SimpleCallback simpleCallback) {
        // Same prefix scheme as the other relative-url methods.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        Log.e(TAG, "--->>getQuestionsByIds url is " + u);
        // questionIds is a single string forwarded as is. Any combining of several ids is left to
        // the caller.
        mCoreEngine.getQuestionsByIds(u,questionIds, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e(TAG, "--->>getQuestionsByIds onResponse is " + response.toString());
                    onCallback(simpleCallback, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(simpleCallback, error);
                Log.e(TAG, "--->>getQuestionsByIds error is " + error.toString());
            }
        });
    }

    /**
     * Takes no address. The engine picks the endpoint, and cid is the only input.
     */
    public void getClassToPublish(String cid, SimpleCallback callback) {
        // Unlike the relative-url methods, these listeners call the callback directly, so callback
        // must not be null.
        mCoreEngine.getClassToPublish(cid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply is forwarded with no null check and no logging.
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same callback receives either a JSONObject or a VolleyError, so it has to
                // branch on the runtime type of its argument.
                callback.onCallback(error);
            }
        });
    }

    /**
     * 发布作业的接口
     */
    public void publishHomework(String grade, String knowledgeIds, int availableMinus, float degree, String cid,
            String cids, String title, int num, String startTime, String endTime, String subject, int status,
            String qids, String draftId, SimpleCallback callback) {
        // Fourteen values are passed by position: several are Strings, availableMinus and num are
        // ints, degree is a float, and status is an int. A mix-up among the Strings compiles
        // silently, so the order here must match the engine's parameter list.
        mCoreEngine.publishHomework(grade, knowledgeIds, availableMinus, degree, cid, cids, title, num, startTime,
                endTime, subject, status, qids, draftId, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onCallback(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onCallback(error);
                    }
                });
    }

    /**
     * 保存草稿
     */
    public void saveDraft(String cid, String draftId, int number, String qids, SimpleCallback callback) {
        // number is an int and qids a String, and both reach the engine unchanged.
        mCoreEngine.saveDraft(cid, draftId, number, qids, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // response is read for the log line before the callback runs. A null reply would
                // throw here and never reach the callback.
                android.util.Log.e(TAG, "onResponse: saveDraft  " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 上传图片
     */
    public void commitAnswerPics(String cid, String studentNumberId, String tid, int qid, String picPath, int index,
            SimpleCallback callback) {
        // Uses an upload task rather than a JSON request, so the outcome arrives as a String
        // through onFinished.
        mCoreEngine.commitAnswerPics(cid, studentNumberId, tid, qid, picPath, index, new UploadTask.UploadCallback() {
            // Start events are ignored, and the caller gets no notice that the upload began.
            @Override
            public void onStart() {
            }

            // Progress updates are dropped, so the caller learns only the final outcome.
            @Override
            public void onProgress(Integer... progress) {
            }

            @Override
            public void onFinished(String result) {
                // A null result reaches the callback as null. Callers therefore have to handle
                // null as well as a string.
                if (result == null) {
                    onCallback(callback, null);
                } else if (isSuccess(result)) {
                    android.util.Log.e(TAG, "onFinished: isSuccess-------------->>result is " + result);
                    onCallback(callback, result);
                } else {
                    android.util.Log.e(TAG, "onFinished: isFailed-------------->>result is " + result);
                    onCallback(callback, result);
                }

            }

            // A cancelled upload calls nothing, and the callback is never invoked in that case.
            @Override
            public void onCancelled() {

            }

        });
    }

    /**
     * 删除回答上传的图片
     */
    public void delAnswerImg(String cid, String imgId, long studentNumberId, SimpleCallback callback) {
        // studentNumberId is a long here, while commitAnswerPics takes it as a String. Callers
        // holding one form must convert before calling.
        mCoreEngine.delAnswerImg(cid, imgId, studentNumberId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: delAnswerImg  " + response.toString());
                callback.onCallback(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 提交答案，有文件的时候用POST传
     */
    public void submitHomework(String cid, String homeworkId, String degree, int workTime, String strList,
            SimpleCallback callback) {
        // degree is a String here, though it is a float in publishHomework. strList is one string,
        // forwarded unchanged.
        mCoreEngine.submitHomework(cid, homeworkId, degree, workTime, strList, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The log line dereferences response before the callback, as in saveDraft.
                android.util.Log.e(TAG, "onResponse: submitHomework  " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 提交答案 ,没有文件的时候
     */
    public void answerResult(String cid, String homeworkId, SimpleCallback callback) {
        // Only cid and homeworkId are sent. No answer content travels through this call.
        mCoreEngine.answerResult(cid, homeworkId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: answerResult  " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 新版教师端作业报告
     */
    public void homeworkReport(String cid, String homeworkId, SimpleCallback callback) {
        // Forwards the report JSON directly to the caller after logging it.
        mCoreEngine.homeworkReport(cid, homeworkId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: homeworkReport  " + response.toString());
                callback.onCallback(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 收藏试题
     */
    public void collectQuestion(String url,String questionIds,String collectBagIds,String unCollectBagIds, final SimpleCallback callback) {
        // Prefixes the url like the methods above, but its listeners call callback directly, so a
        // null callback fails here, not in a helper.
        String u = MainConfig.pigUrl + MainConfig.roleTeacher + "/" + url;

        // The log labels in this method read getQuestionsByIds and homeworkReport. Search for
        // those names to find its entries.
        Log.e(TAG, "--->>getQuestionsByIds url is " + u);
        // The three id strings go in the order questionIds, collectBagIds, unCollectBagIds, all
        // unchanged.
        mCoreEngine.collectQuestion(u,questionIds,collectBagIds,unCollectBagIds, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: homeworkReport  " + response.toString());
                callback.onCallback(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 获取完成人数
     */
    public void completeSituation(String cid, String homeworkId, SimpleCallback callback) {
        // Plain pass-through: cid and homeworkId go out, and the JSON reply or the error comes
        // back to callback.
        mCoreEngine.completeSituation(cid, homeworkId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: completeSituation  " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 新版老师作业的结果
     */
    public void getCorrectList(String cid, String homeworkId, String questionId, SimpleCallback callback) {
        // questionId narrows the result to one question of the homework. All three ids are
        // forwarded as Strings.
        mCoreEngine.getCorrectList(cid, homeworkId, questionId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getCorrectList " + response.toString());
                callback.onCallback(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 提交分数、评语
     */
    public void getCorrectParams(int status, String cid, String tid, int qid, String studentNumberId, String[] picPath,
            SimpleCallback callback) {

        // Sends through the upload path, like commitAnswerPics, with an array of picture paths and
        // the int status and qid.
        mCoreEngine.getCorrectParams(status, cid, tid, qid, studentNumberId, picPath, new UploadTask.UploadCallback() {

            // Start events are ignored.
            @Override
            public void onStart() {
            }

            // Progress is ignored here as well.
            @Override
            public void onProgress(Integer... progress) {
            }

            @Override
            public void onFinished(String result) {
                // A null result is forwarded as null, just as in commitAnswerPics.
                if (result == null) {
                    onCallback(callback, null);
                } else if (isSuccess(result)) {
                    android.util.Log.e(TAG, "onFinished: isSuccess-------------->>result is " + result);
                    onCallback(callback, result);
                } else {
                    android.util.Log.e(TAG, "onFinished: isFailed-------------->>result is " + result);
                    onCallback(callback, result);
                }

            }

            // Cancellation is silent, and the callback is not invoked.
            @Override
            public void onCancelled() {
            }

        });
    }

    /**
     * 新版单道题获取正确答案跟每个学生的答案解析
     */
    public void getSingleQuestionResult(String cid, String homeworkId, String questionId, SimpleCallback callback) {
        // Same three inputs as getCorrectList, but a separate engine call.
        mCoreEngine.getSingleQuestionResult(cid, homeworkId, questionId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // These log lines use the getCorrectList label, so they look like getCorrectList
                // entries in the log.
                android.util.Log.e(TAG, "onResponse: getCorrectList " + response.toString());

                callback.onCallback(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 获取错题率跟难度、正确率
     */
    public void getStatistics(String cid, SimpleCallback callback) {
        // cid alone selects the data. The reply is logged and then forwarded.
        mCoreEngine.getStatistics(cid, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getStatistics " + response.toString());
                callback.onCallback(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);

            }
        });
    }

    /**
     * c端获取单道试题的所有题目的综合信息
     */
    public void getSingleStatistics(String subject, String cid, SimpleCallback callback) {

        // subject comes before cid in the engine call. No logging happens on either path.
        mCoreEngine.getSingleStatistics(subject, cid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 老师端提醒学生回答此问题
     */
    public void remindAnswerQuestion(long tid, long cid, int state, SimpleCallback callback) {
        // tid and cid are longs here, unlike the String cid used elsewhere. state is an int passed
        // unchanged.
        mCoreEngine.remindAnswerQuestion(tid, cid, state, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: remindAnswerQuestion " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 公用获取登录pig系统的token
     */
    public void getPigToken(String userType, SimpleCallback callback) {
        // Built from pigUrl with a fixed path and no teacher role. The same login address is used
        // whatever userType is passed.
        String url = MainConfig.pigUrl + "mobile/outsideLogin";
        // userType is forwarded alongside the fixed address. The reply object goes straight to the
        // caller.
        mCoreEngine.getPigToken(url, userType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // the response carries the login token, so it is not logged
                android.util.Log.e(TAG, "onResponse: getPigToken");
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 获取轻课首页信息
     */
    public void getMileMain(String student_number_id, String partnerName, String is_student, SimpleCallback callback) {
        // Every method that reads MainConfig.weikeUrl sends to the same base address. The endpoint
        // differs only by which engine method is called and what it is given.
        String url = MainConfig.weikeUrl;
        mCoreEngine.getMileMain(url, student_number_id, partnerName, is_student, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // These short-course methods all log under the getPigToken label, so their entries
                // share that name in the log.
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });

    }

    /**
     * 获取课程详情
     */
    public void getVideoDetail(String vid, String mid, SimpleCallback callback) {
        String url = MainConfig.weikeUrl;
        // vid and mid are forwarded as Strings with no checks.
        mCoreEngine.getVideoDetail(url, vid, mid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 获取商家信息
     */
    public void getShoplDataFromTest(SimpleCallback callback) {
        // The address is written into the method instead of being read from MainConfig, so
        // changing the configuration does not move this request.
        String url = "http://api-test.example/weixiao/api.php";
        mCoreEngine.getShoplDataFromTest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 获取教师册的课程
     */
    public void getMileTeacherHistory(SimpleCallback callback) {
        // Takes no arguments beyond the callback, so the engine method alone decides what is
        // fetched.
        String url = MainConfig.weikeUrl;
        mCoreEngine.getMileTeacherHistory(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 学生端获取历史记录
     */
    public void getMileStudentHistory(String student_number_id, SimpleCallback callback) {
        String url = MainConfig.weikeUrl;
        // student_number_id is sent as given with the shared base address.
        mCoreEngine.getMileStudentHistory(url, student_number_id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 轻课搜索
     */
    public void getMileSearch(String keyword, SimpleCallback callback) {
        String url = MainConfig.weikeUrl;
        // keyword is passed through untouched. This method does no trimming or encoding.
        mCoreEngine.getMileSearch(url, keyword, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 第二个一级目录的课程信息
     */
    public void getMileList(String partnerId, String partnerName, String pid_id, String cate_id, String state,
            SimpleCallback callback) {
        String url = MainConfig.weikeUrl;
        // Five String filters go in this exact order after the address. Any of them may be empty
        // or null, with no checking here.
        mCoreEngine.getMileList(url, partnerId, partnerName, pid_id, cate_id, state, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 第二个一级目录的课程详细
     */
    public void getMilePlayVideoDetail(String vid, SimpleCallback callback) {
        String url = MainConfig.weikeUrl;
        // This public method calls the engine's getMilePlayVideo, while the getMilePlayVideo
        // method below calls the engine's getMilePlay. The public and engine names do not line up.
        mCoreEngine.getMilePlayVideo(url, vid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 写轻课回放表
     */
    public void getMilePlayVideo(String vid, SimpleCallback callback) {
        String url = MainConfig.weikeUrl;
        // Maps to the engine's getMilePlay, not to a method of the same name.
        mCoreEngine.getMilePlay(url, vid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());
                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 非本公司轻课课程
     */
    public void getMileOtherCompany(String partnerId, SimpleCallback callback) {
        String url = MainConfig.weikeUrl;
        // partnerId is forwarded unchanged with the shared base address.
        mCoreEngine.getMileOtherCompany(url, partnerId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e(TAG, "onResponse: getPigToken " + response.toString());

                callback.onCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * 判断是否是存在豹米校的学校
     */
    public void checkIsCY(String url, SimpleCallback callback) {
        // Uses the caller's url as the full address, with no base prefix, and logs it before
        // sending.
        android.util.Log.e(TAG, "checkIsCY: url is " + url);
        mCoreEngine.checkIsCY(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply is logged, which dereferences it, before the caller is told.
                android.util.Log.e(TAG, "onResponse: checkIsCY " + response.toString());
                callback.onCallback(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCallback(error);
            }
        });
    }

}
