/*
 * Shows one page of a paged homework quiz: either a single question with its answer controls, or,
 * on the page after the last question, an answer card and a submit button. Each instance reads the
 * question list, current position and shared cacheList from the static activity reference. The
 * chosen options, judgement value and uploaded picture ids and URLs are kept in fields and copied
 * into cacheList by saveInCache whenever the pager hides the page. getData restores that entry
 * when the page is rebuilt. Pictures go from the camera or album, through a crop step where the
 * code uses one, to an upload. Each uploaded picture becomes a view that can be deleted with a
 * long press.
 */
package com.belsatra.weixiao.view.fragment.qestionbank;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.CameraUtils;
import com.belsatra.weixiao.controller.utils.FileUtil;
import com.belsatra.weixiao.controller.utils.HtmlUtils;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.MaxHeightWebView;
import com.belsatra.weixiao.controller.utils.PictureTools;
import com.belsatra.weixiao.controller.utils.ScreenUtil;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.CommitPictureEntity;
import com.belsatra.weixiao.model.jentity.PostHomeworkResultEntity;
import com.belsatra.weixiao.model.jentity.QuestionsByIdsEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.model.jentity.SingleAnswerEntity;
import com.belsatra.weixiao.view.activity.classes.HomeworkListActivity;
import com.belsatra.weixiao.view.activity.classes.question_bank.AnswerCommitActivity;
import com.belsatra.weixiao.view.activity.classes.question_bank.AnswerQuestionActivity;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.fragment.BaseFragment;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardFragment extends BaseFragment{

    private static final String TAG = "AnswerCardFragment";

    //打开相机的requestCode
    private static final int REQUEST_CAMERA = 10;
    //打开相册的requestCode
    private static final int REQUEST_ALBUM = 20;
    //裁剪的requestCode
    private static final int REQUEST_CROP = 30;
    //私有缓存目录
    private static final String IMAGE_FILE_LOCATION = "file:///" + MainApplication.getContext().getExternalCacheDir().getPath() + "/temp.jpg";

    private int max_image_size;

    private TextView mSubjectTv, mSumTv, mCurPagerTv, mQuestionTypeTv, mSubmitTv, mChoosePicTv, mOptionAnswerTv;
    private MaxHeightWebView mContentWv;
    private WebView mAnswerAnalysisWv;
    private LinearLayout mCardLL, mCardSubjectiveLL;
    private FrameLayout mCardFl;
    private RelativeLayout mCardBottomRl, mIndicateRl, mLoadingRl, mSubjectiveTitleRl, mObjectiveTitleRl;

    private LinearLayout mOptionsLayout, mJudgementLayout;
    private LinearLayout mAnswerLl, mPicLayout;
    private ImageView mRightJudgementIv, mWrongJudgementIv;

    private int questionId;
    private Uri photoUri;//图片路径
    /**
     * Fixed crop destination. Every crop writes to the same temp.jpg in the external cache
     * directory, and the REQUEST_CROP branch resolves this URI to a file path for the upload.
     */
    private Uri cropImageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Chosen option names. For judgement questions it holds a single "1" (right) or "0" (wrong).
     * It is copied into the cache entry and checked by saveInCache to decide whether the question
     * was answered.
     */
    private List<String> optionList = new ArrayList<>();
    /**
     * Server ids of uploaded pictures, parallel to imgUrlList. uploadPic appends to both lists
     * together, so index j of each describes the same picture.
     */
    private List<Integer> imgIdList = new ArrayList<>();
    private List<String> imgUrlList = new ArrayList<>();
    private List<String> trueAnswerList = new ArrayList<>();
    /**
     * The activity's full question list, read in getData. Its size is also the index of the
     * answer-card page.
     */
    private List<QuestionsByIdsEntity.DataBean> mEntities;
    /**
     * Filled by assembleData on the card page only. Types 2, 4 and 5 go to the objective list and
     * every other type goes to the subjective list.
     */
    private List<QuestionsByIdsEntity.DataBean> mObjectiveList, mSubjectiveList;

    /**
     * Rebuilt on every saveInCache call, so an entry already in cacheList is replaced, not edited.
     */
    private SingleAnswerEntity mSingleAnswerEntity;

    /**
     * The question shown on this page. It stays null on the answer-card page, where getData never
     * assigns it.
     */
    private QuestionsByIdsEntity.DataBean entity;

    /**
     * Static, so every instance shares the activity passed to the most recent newInstance call.
     * All reads of activity state (question list, cache, homework id) go through it.
     */
    private static AnswerQuestionActivity mActivity;
    private View mView;

    /**
     * Option labels, indexed by option position. The index equals the id given to each label,
     * which the single-choice click handler compares against.
     */
    private List<TextView> mOptionsTvList;
    /**
     * Option content containers, parallel to mOptionsTvList, whose backgrounds switch between the
     * selected and normal drawables.
     */
    private List<LinearLayout> mOptionsWvList;

    /**
     * Stores the activity in the static field, not in fragment arguments. This call must come
     * before the view is created, because onViewCreated and everything after it dereference
     * mActivity.
     */
    public static AnswerCardFragment newInstance(AnswerQuestionActivity activity) {
        AnswerCardFragment f = new AnswerCardFragment();
        mActivity = activity;
        return f;
    }

    public AnswerCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept so that the submit callback can hand it to showTipsView when the server
        // reply is missing or negative.
        mView = inflater.inflate(R.layout.fragment_answer_card, container, false);
        return mView;
    }
    @Override
    protected void initUI(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before listeners are attached, and getData needs both. It fills the
        // bound views and relies on the judgement buttons already having listeners.
        initView(view);
        initListener();

        getData();
    }

    /**
     * Copied from the activity's curPos in getData. A value equal to mEntities.size() marks the
     * answer-card page, for example position 10 in a list of 10 questions.
     */
    private int position = 0;

    /**
     * Attaches the submit, picture and judgement listeners. The option listeners are added
     * separately in setOptionsUI, because option views are created per question.
     */
    private void initListener() {

        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAnswers();
            }
        });

        mChoosePicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePics();
            }
        });

        mRightJudgementIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each judgement tap replaces any earlier choice, so optionList holds one value at
                // a time. The question's correct answer is stored next to it for the cache entry.
                optionList.clear();
                trueAnswerList.clear();
                mRightJudgementIv.setImageResource(R.drawable.pig_judgement_right_selected);
                mWrongJudgementIv.setImageResource(R.drawable.pig_judgement_wrong_normal);
                // "1" stands for the right mark. setJudgeCacheUI treats any stored value other
                // than "0" as this choice when the page is restored.
                optionList.add("1");
                trueAnswerList.add(entity.getCorrectAnswer());
            }
        });

        mWrongJudgementIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionList.clear();
                trueAnswerList.clear();
                mWrongJudgementIv.setImageResource(R.drawable.pig_judgement_wrong_selected);
                mRightJudgementIv.setImageResource(R.drawable.pig_judgement_right_normal);
                optionList.add("0");
                trueAnswerList.add(entity.getCorrectAnswer());
            }
        });

    }

    /**
     * Blocks submission with a toast while the number of cached answers differs from the number of
     * questions. Otherwise it serializes the whole cacheList as JSON and posts it together with
     * the class id, homework id, work time and average degree.
     */
    private void submitAnswers() {

        // saveInCache keeps at most one entry per question id and drops unanswered ones, so the
        // sizes match once every page has been answered and then hidden.
        if (mActivity.cacheList.size() != mEntities.size()) {
            ToastUtil.showShortToast("必须完成所有题目才能提交");
        } else {
            String strList = JsonUtils.toJson(mActivity.cacheList);

                Log.e(TAG, "submitAnswers: strList is " + strList);
            MainApplication app = (MainApplication) mActivity.getApplication();
            String cid = app.getCid();

            String homeworkId = mActivity.homeworkId;

            int workTime = mActivity.workTime;
            // Sums the per-question degrees stored in the cache entries.
            int sumDegree = 0;

            for (int i=0; i<mActivity.cacheList.size(); i++) {
                SingleAnswerEntity entity = mActivity.cacheList.get(i);
                int degree = entity.getDegree();
                sumDegree = sumDegree + degree;
            }

            // The float cast comes before the division so the mean keeps its fraction. For degrees
            // 2, 3 and 5 the sum is 10, so the result is "3.3333333" instead of the integer result
            // 3.
            String degree = String.valueOf((float)(sumDegree)/(mActivity.cacheList.size()));
            Log.e(TAG, "submitAnswers: degree is " + degree);

            Log.e(TAG, "submitAnswers: cid is " + cid);
            Log.e(TAG, "submitAnswers: homeworkId is " + homeworkId);
            Log.e(TAG, "submitAnswers: workTime is " + workTime);
            Log.e(TAG, "submitAnswers: homeworkName is " + mActivity.mHomeworkName);

            // The loading overlay stays up until the callback hides it, whatever the outcome.
            mLoadingRl.setVisibility(View.VISIBLE);

            PigController.getInstance().submitHomework(cid, homeworkId, degree, workTime, strList, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    mLoadingRl.setVisibility(View.GONE);
                    Log.e(TAG, "onCallback: submit data is " + data.toString());
                    PostHomeworkResultEntity entity = JsonUtils.jsonToBean(data.toString(), PostHomeworkResultEntity.class);

                    // A null entity (unparsable reply) and a false result are handled alike, by
                    // showing the network or server error tip.
                    if (entity != null && entity.isResult()) {
                        // When ishave is 1, the saved preferences for this homework are cleared
                        // and the commit screen opens with the homework id, ids, name and status.
                        // Any other value returns to the homework list.
                        if (entity.getMessage().getIshave() == 1) {
                            clearSp();

                            ToastUtil.showShortToast(entity.getMessage().getMess());

                            Intent intent = new Intent(getActivity(), AnswerCommitActivity.class);
                            intent.putExtra("homeworkId", mActivity.homeworkId);
                            intent.putExtra("ids", mActivity.mIds);
                            intent.putExtra("homeworkName", mActivity.mHomeworkName);
                            intent.putExtra("status", mActivity.mStatus);

                            startActivity(intent);
                        } else {
                            // This long cid comes from ConfigDao and is separate from the String
                            // cid sent with the submission. It is passed to HomeworkListActivity
                            // as an extra.
                            long cid = ConfigDao.getInstance().get_Cid();

                            ToastUtil.showShortToast(entity.getMessage().getMess());
                            Intent intent = new Intent(mActivity, HomeworkListActivity.class);
                            // With CLEAR_TOP, an existing HomeworkListActivity in the task is
                            // brought forward and the activities above it are removed. The quiz
                            // activity is then also finished explicitly.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("title", "每日作业");
                            intent.putExtra("cid", cid);
                            startActivity(intent);

                            mActivity.finish();
                        }
                    } else {
                        showTipsView(mView, getResources().getString(R.string.network_or_server_error));
                    }

                }
            });

        }
    }

    /**
     * The preferences file name joins the user id, student number id and homework id with no
     * separator. For example, 12, 34 and "56" give the file "123456", so each user and homework
     * pair has its own file.
     */
    private void clearSp() {
        SharedPreferences sp = getActivity().getSharedPreferences(ConfigDao.getInstance().getUID()+""+ConfigDao.getInstance().getStudentNumberId()+ mActivity.homeworkId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.clear();
        // apply writes the cleared state in the background without waiting for the disk.
        editor.apply();
    }

    /**
     * Offers two sources: item 0 starts the camera and keeps the returned URI for
     * onActivityResult, and any other item opens a picker for any image type. Both results arrive
     * in onActivityResult under their request codes.
     */
    private void choosePics() {
        String[] items = {"相机拍照", "相册选图"};
        CustomDialog.createAlertDialog(items, mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface anInterface, int i) {
                if (i == 0) {
                    photoUri = CameraUtils.startCamera(AnswerCardFragment.this, REQUEST_CAMERA, getActivity().getApplicationContext());
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
                anInterface.dismiss();
            }
        }).show();
    }

    /**
     * Adds one uploaded picture as a full-width view with a 16:9 height based on the screen width
     * minus 30dp. With a 1080px screen and 30dp equal to 90px, the height is (1080 - 90) * 9 / 16
     * = 556 after integer division.
     */
    private void addPicView(final String url, final String imgId) {
        final ImageView iv = new ImageView(mActivity);
        int screenW = ScreenUtil.getScreenWidth(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(screenW -ScreenUtil.dp2px(30))*9/16);

        lp.setMargins((int)ScreenUtil.dp2px(15), (int)ScreenUtil.dp2px(10), (int)ScreenUtil.dp2px(15), 0);

        iv.setLayoutParams(lp);//设置图片宽高
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Glide loads the picture URL asynchronously into the view, so the frame appears before
        // the image does.
        Glide.with(mActivity).load(url).into(iv);

        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CustomDialog.createCustomDialogCommon(mActivity, "删除该图片？", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface anInterface, int i) {
                        // The dialog reports its first button, cancel, as FIRST_BUTTON_CLICK. Any
                        // other button deletes the picture.
                        if (i == CustomDialog.FIRST_BUTTON_CLICK) {
                            ToastUtil.showShortToast("取消");
                        } else {
                            delPic(imgId,iv,url);
                        }
                        anInterface.dismiss();
                    }
                }).show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        // The caller must already have added the picture to imgUrlList, because the counter below
        // reads the list size after the view is added.
        mPicLayout.addView(iv);

        // The limit is three pictures. With 1 or 2 pictures the chooser text shows the remaining
        // count, for example 3 - 2 = 1, and at exactly 3 the chooser is hidden. An empty list
        // leaves the text unchanged.
        if (imgUrlList != null && imgUrlList.size() > 0) {

            if (imgUrlList.size() != 3) {
                mChoosePicTv.setText("还能上传" + (3 - imgUrlList.size()) + "张图片");
            } else {
                mChoosePicTv.setVisibility(View.GONE);
            }
        }

    }

    //删除图片
    private void delPic(String imgId, final ImageView imageView,final String imgUrl) {

        // Asks the server to delete the picture for this class and student. The view and list
        // entries are removed only after a true result, so a failed delete leaves everything on
        // screen.
        MainApplication app = (MainApplication) mActivity.getApplication();
        String cid = app.getCid();

        mLoadingRl.setVisibility(View.VISIBLE);
        PigController.getInstance().delAnswerImg(cid,imgId,ConfigDao.getInstance().getStudentNumberId(),new SimpleCallback(){
            @Override
            public void onCallback(Object data) {
                mLoadingRl.setVisibility(View.GONE);
                ResultEntity entity = JsonUtils.jsonToBean(data.toString(), ResultEntity.class);

                if (entity != null && entity.isResult()) {
                    mPicLayout.removeView(imageView);
                    // Removes the first URL equal to imgUrl.
                    imgUrlList.remove(imgUrl);
                    // The id is boxed so that List.remove(Object) removes the matching value;
                    // passing an int would remove by index instead. A non-numeric id makes
                    // Integer.valueOf throw NumberFormatException.
                    imgIdList.remove(Integer.valueOf(imgId));

                    // After a delete the chooser is shown again with the remaining count, for
                    // example 3 - 1 = 2 when one picture is left. With no pictures left it shows
                    // the three-picture limit text.
                    if (imgUrlList != null && imgUrlList.size() > 0) {
                        mChoosePicTv.setVisibility(View.VISIBLE);
                        mChoosePicTv.setText("还能上传" + (3 - imgUrlList.size()) + "张图片");
                    } else if (imgUrlList.size() == 0) {
                        mChoosePicTv.setText("最多只能上传三张图片");
                    }
                    ToastUtil.showShortToast(entity.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no crop or upload starts for them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    Cursor cursor = null;
                    String[] projection = {MediaStore.Images.Media.DATA};
                    try {
                        // Looks up the file path of the captured photo. If the provider returns no
                        // cursor, the camera URI itself is handed to the crop step instead.
                        cursor = mActivity.getContentResolver().query(photoUri, projection, null, null, null);
                        if (cursor != null) {
                            // getColumnIndexOrThrow throws if the provider lacks the DATA column.
                            // The catch below turns that, like any other failure here, into a
                            // toast saying the photo path could not be read.
                            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                            cursor.moveToFirst();
                            String picPath = cursor.getString(columnIndex);
                            if (!TextUtils.isEmpty(picPath)) {
                                // The plain path is turned back into a content URI before
                                // cropping, and the crop output goes to cropImageUri.
                                CameraUtils.cropPhoto(this, PictureTools.getContentUri(mActivity, Uri.parse(picPath)), cropImageUri, REQUEST_CROP);
                            }
                        } else {

                            CameraUtils.cropPhoto(this, photoUri, cropImageUri, REQUEST_CROP);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast("获取照片路径失败");
                    } finally {
                        if (cursor != null) {
                            // The cursor is closed in finally, so it is released on both the
                            // success and the exception path.
                            cursor.close();
                        }
                    }
                    break;
                case REQUEST_ALBUM:
                    if (data != null) {
                        Uri uri = data.getData();
                        // On Android 7 and later the picked URI goes through the crop step. On
                        // older versions it is resolved to a file path and uploaded at once,
                        // without cropping.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//添加对android7的兼容
                            CameraUtils.cropPhoto(this, uri, cropImageUri, REQUEST_CROP);
                        } else {
                            String absCameraPath = FileUtil.getRealPathFromUri(mActivity, uri);
                            Log.e(TAG, "onActivityResult: absCameraPath is " + absCameraPath);

                            uploadPic(absCameraPath);
                        }
                    }
                    break;
                case REQUEST_CROP:
                    try {
                        // The crop result is always read from the fixed cropImageUri, not from the
                        // returned intent. Failures are logged and sent to StatService instead of
                        // being shown to the user.
                        if (cropImageUri != null) {
                            String absCameraPath = FileUtil.getRealPathFromUri(mActivity, cropImageUri);
                            Log.e(TAG, "onActivityResult: absCameraPath is " + absCameraPath);

                            uploadPic(absCameraPath);

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error" + e.toString());
                        StatService.reportException(getActivity(), e);
                    }
                    break;
            }
        }
    }

    /**
     * Uploads one picture file for this question, using the homework id as tid and the student
     * number id. The trailing 0 argument is passed through unchanged.
     */
    private void uploadPic(String path) {

        MainApplication application = (MainApplication) mActivity.getApplication();
        String cid = application.getCid();
        String tid = mActivity.homeworkId;

        Log.e(TAG, "uploadPic: tid is " + tid);

        String studentNumberId = ConfigDao.getInstance().getStudentNumberId() + "";
        Log.e(TAG, "uploadPic: studentNumberId is " + studentNumberId);

        mLoadingRl.setVisibility(View.VISIBLE);
        PigController.getInstance().commitAnswerPics(cid, studentNumberId, tid, questionId, path, 0, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                mLoadingRl.setVisibility(View.GONE);

                // A null reply leaves the lists and views unchanged, and the overlay has already
                // been hidden.
                if (data != null) {
                    Log.e(TAG, "onCallback: data is " + data.toString());

                    CommitPictureEntity entity = JsonUtils.jsonToBean(data.toString(), CommitPictureEntity.class);
                    if (entity.isResult()) {
                        // The id and URL are appended together so the two lists stay parallel.
                        // Both happen before addPicView, so its counter counts the new picture.
                        imgIdList.add(Integer.valueOf(entity.getMessage().getId()));
                        imgUrlList.add(entity.getMessage().getImg());
                        addPicView(entity.getMessage().getImg(), entity.getMessage().getId());
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Chooses between the card page and a question page by position, then looks up this question's
     * cached answer and restores its controls. On the card page questionId keeps its default 0.
     */
    private void getData() {
        mEntities = mActivity.mEntities;
        position = mActivity.curPos;

        if (position == mEntities.size()) {
            assembleData();
        } else {
            entity = mEntities.get(position);
            questionId = entity.getId();

            // questionType is kept so saveInCache can copy it into the cache entry.
            questionType = entity.getQuestionType();
            tid = 0;
            setUI();
        }

        // Looks for the cache entry whose question id matches this page and restores the controls
        // for that question type.
        for (int i=0; i<mActivity.cacheList.size(); i++) {
            SingleAnswerEntity entity = mActivity.cacheList.get(i);
            if (entity.getQuestionId() == questionId) {

                // Options are rebuilt with the first cached option name highlighted. setOptionsUI
                // takes a single name, so for type 5 only optionList.get(0) is marked.
                if (entity.getQuestionType() == 4) {
                    String optionValue = entity.getOptionList().get(0);
                    setOptionsUI(optionValue);
                } else if (entity.getQuestionType() == 5) {
                    String optionValue = entity.getOptionList().get(0);
                    setOptionsUI(optionValue);
                } else if (entity.getQuestionType() == 3 || entity.getQuestionType() == 1) {
                    // For types 1 and 3 the fields are pointed at the cached picture lists and one
                    // view is rebuilt per entry, pairing URL j with id j.
                    if (entity.getImgUrlList() != null) {
                        imgUrlList = entity.getImgUrlList();
                        imgIdList = entity.getImageList();

                        if (imgUrlList.size() == 0 || imgIdList.size() == 0) {
                            // This return leaves getData entirely, not just this entry.
                            return;
                        }

                        for (int j=0; j<imgUrlList.size(); j++) {
                            addPicView(imgUrlList.get(j), String.valueOf(imgIdList.get(j)));
                        }
                    }
                } else if (entity.getQuestionType() == 2) {
                    // The judgement layout is shown here as well, then the stored "1" or "0"
                    // selects the matching image.
                    setJudgementUI();

                    String optionValue = entity.getOptionList().get(0);
                    setJudgeCacheUI(optionValue);
                }
            }
        }

    }

    /**
     * TextUtils.equals also accepts null. Only the exact value "0" selects the wrong mark, and
     * anything else, null included, selects the right mark.
     */
    private void setJudgeCacheUI(String optionValue) {
        if (TextUtils.equals(optionValue,"0")) {
            mWrongJudgementIv.setImageResource(R.drawable.pig_judgement_wrong_selected);
            mRightJudgementIv.setImageResource(R.drawable.pig_judgement_right_normal);
        } else {
            mRightJudgementIv.setImageResource(R.drawable.pig_judgement_right_selected);
            mWrongJudgementIv.setImageResource(R.drawable.pig_judgement_wrong_normal);
        }
    }

    /**
     * The pager calls this with false when the page leaves view, and that triggers the save. It is
     * how answers reach cacheList before submitAnswers counts them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) { // not visible
            saveInCache();
        }
    }

    private int questionType, tid;

    /**
     * Runs each time the page is hidden. It stores this question's answer in the activity's shared
     * cacheList, with at most one entry per question id. A question with no options and no images
     * is not cached, and an entry saved for it before is dropped, so it counts as unanswered in
     * submitAnswers.
     */
    private void saveInCache() {
        mSingleAnswerEntity = new SingleAnswerEntity();

        if (optionList.size() == 0 && imgIdList.size() == 0 && imgUrlList.size() == 0){
            Log.e(TAG, "------->>此题未作答");
            for (int i = 0; i < mActivity.cacheList.size(); i++) {
                if (mActivity.cacheList.get(i).getQuestionId() == questionId) {
                    mActivity.cacheList.remove(i);
                    break;
                }
            }
            return;
        } else {
            mSingleAnswerEntity.setQuestionId(questionId);
            mSingleAnswerEntity.setQuestionType(questionType);
            mSingleAnswerEntity.setOptionList(optionList);
            mSingleAnswerEntity.setImageList(imgIdList);
            mSingleAnswerEntity.setImgUrlList(imgUrlList);
            mSingleAnswerEntity.setTrueAnswer(trueAnswerList);
            // The question's degree is stored with the answer and averaged across all entries in
            // submitAnswers.
            mSingleAnswerEntity.setDegree(entity.getDegree());

            // When the cache is empty the entry is added here first. The search below then finds
            // it at index 0, removes it and adds it again, so the list still ends with one entry.
            if (mActivity.cacheList.size() == 0) {

                mActivity.cacheList.add(mSingleAnswerEntity);
            }

            int cacheIndex = -1;
            for (int i = 0; i < mActivity.cacheList.size(); i++) {
                if (mActivity.cacheList.get(i).getQuestionId() == questionId) {
                    cacheIndex = i;
                    break;
                }
            }

            if (cacheIndex != -1) {
                // Removing and re-adding moves the entry to the end, so cacheList is ordered by
                // when pages were last hidden, not by page order.
                mActivity.cacheList.remove(cacheIndex);
                mActivity.cacheList.add(mSingleAnswerEntity);
            } else {
                mActivity.cacheList.add(mSingleAnswerEntity);
            }

            Log.e(TAG, "------>>cacheList.size is " + mActivity.cacheList.size());
            Log.e(TAG, "------>>cacheList.size is " + mActivity.cacheList.toString());
        }

    }

    /**
     * Renders the question HTML and the page counter. For position 0 of 10 questions the counter
     * reads "1" of "10".
     */
    private void setUI() {
        mLoadingRl.setVisibility(View.GONE);

        HtmlUtils.setWebViewByHardware(mContentWv, entity.getQuestionHtml(), true, false, false);

        mCurPagerTv.setText("" + (position + 1));
        mSumTv.setText(""+ mEntities.size());
        mQuestionTypeTv.setText("[" + entity.getTypeName() + "]");

        // The picture chooser appears only for types other than 2, 4 and 5, which are the types
        // assembleData counts as objective.
        if (entity.getQuestionType() != 2 && entity.getQuestionType() != 4 && entity.getQuestionType() != 5) {
            mChoosePicTv.setVisibility(View.VISIBLE);
        }

        if (entity.getQuestionType() == 2) {
            setJudgementUI();
        }

        // Called with null so no option starts highlighted. Questions without an option list get
        // the options area hidden.
        setOptionsUI(null);
    }

    private void setJudgementUI() {
        mJudgementLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the option rows from scratch. Each row has a 47dp label showing the option name and
     * a WebView with the option text inside a background layout. Both label and WebView get id i,
     * the option's index. The option whose name equals optionValue is drawn in the selected style.
     */
    private void setOptionsUI(String optionValue) {
        mOptionsLayout.setVisibility(View.VISIBLE);

        if (entity.getOptionList() == null || entity.getOptionList().size() < 1) {
            Log.e(TAG, "---------->>>>>entity.optionList is null");
            mOptionsLayout.setVisibility(View.GONE);
        } else {
            mOptionsTvList = new ArrayList<>();
            mOptionsWvList = new ArrayList<>();

            // Clearing first keeps rows from being duplicated, because getData can call this a
            // second time when it restores a cached choice.
            mOptionsLayout.removeAllViews();

            for (int i=0; i<entity.getOptionList().size(); i++) {//多少个选项

                LinearLayout optSingleLL = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) ScreenUtil.dp2px(10), 0, 0);
                optSingleLL.setLayoutParams(lp);
                optSingleLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(new LinearLayout.LayoutParams((int)ScreenUtil.dp2px(47), LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setId(i);
                final String name = entity.getOptionList().get(i).getOptionName();
                tv.setText(name);
                if (!TextUtils.equals(optionValue,name)) {
                    tv.setTextColor(getResources().getColor(R.color.qb_title_blue));
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_name_unselected));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_name_selected));
                }
                optSingleLL.addView(tv);

                final LinearLayout wvLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                wvLayout.setLayoutParams(lpLayout);

                WebView wv = new WebView(getActivity());
                LinearLayout.LayoutParams lpWV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpWV.setMargins(10,20,0,20);
                wv.setLayoutParams(lpWV);
                wv.setId(i);

                if (!TextUtils.equals(optionValue,name)) {
                    wvLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_content_bg));
                } else {
                    wvLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_content_selected_bg));
                }

                HtmlUtils.setWebViewByHardware(wv, entity.getOptionList().get(i).getText(), true, false, false);

                wvLayout.addView(wv);

                optSingleLL.addView(wvLayout);

                mOptionsLayout.addView(optSingleLL);

                mOptionsTvList.add(tv);
                mOptionsWvList.add(wvLayout);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Single choice: the tapped option becomes the only entry in optionList,
                        // the others are redrawn as unselected, and the activity moves to the next
                        // page. Leaving the page makes the pager save this answer.
                        if (entity.getQuestionType() == 4) {//选择：单选 选完自动跳转

                            for (int j=0; j<mOptionsTvList.size(); j++) {

                                // The label ids are option indices, so tapping the third option
                                // (id 2) selects j = 2 and resets every other index.
                                if (j == view.getId()) {
                                    optionList.clear();
                                    trueAnswerList.clear();
                                    mOptionsTvList.get(j).setTextColor(getResources().getColor(R.color.white));
                                    mOptionsTvList.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.option_name_selected));
                                    mOptionsWvList.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.option_content_selected_bg));

                                    optionList.add(tv.getText().toString());
                                    trueAnswerList.add(entity.getCorrectAnswer());

                                    mActivity.goNextPage();
                                } else {
                                    mOptionsTvList.get(j).setTextColor(getResources().getColor(R.color.qb_title_blue));
                                    mOptionsTvList.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.option_name_unselected));
                                    mOptionsWvList.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.option_content_bg));
                                }
                            }
                        } else if (entity.getQuestionType() == 5) {//选择：多选 选完手动跳转

                            // Multiple choice toggles the tapped option on whether it is already chosen.
                            // Duplicate names are never added twice.
                            if (optionList.contains(tv.getText().toString())) {

                                optionList.remove(tv.getText().toString());
                                if (trueAnswerList.contains(tv.getText().toString())) {
                                    trueAnswerList.remove(tv.getText().toString());
                                }
                            } else {

                                optionList.add(tv.getText().toString());
                                if (!trueAnswerList.contains(tv.getText().toString())) {
                                    trueAnswerList.add(tv.getText().toString());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks answered questions, switches the page from question mode to card mode, and fills the
     * objective grid and then the subjective grid. A section title is shown only when its list is
     * non-empty.
     */
    private void setCardUI() {
        setIsDone();

        mLoadingRl.setVisibility(View.GONE);
        mIndicateRl.setVisibility(View.GONE);
        mCardBottomRl.setVisibility(View.VISIBLE);
        mCardFl.setVisibility(View.VISIBLE);

        mCardLL.removeAllViews();

        if (mObjectiveList !=null && mObjectiveList.size() > 0) {
            mObjectiveTitleRl.setVisibility(View.VISIBLE);
            dynamicCardView(mCardLL, mObjectiveList,true);
        } else {
            mObjectiveTitleRl.setVisibility(View.GONE);
        }

        if (mSubjectiveList !=null && mSubjectiveList.size() > 0) {
            mSubjectiveTitleRl.setVisibility(View.VISIBLE);
            dynamicCardView(mCardSubjectiveLL, mSubjectiveList,false);
        } else {
            mSubjectiveTitleRl.setVisibility(View.GONE);
        }

        mSubmitTv.setText("提交");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void dynamicCardView(LinearLayout parentLayout, List<QuestionsByIdsEntity.DataBean> list, boolean isObjectiveTitle) {
        parentLayout.removeAllViews();

        int rowCount, colCount = 5;//每行5个，行数向上取整
        Log.e(TAG, "dynamicCardView: list.size is " + list.size());

        // Rounds up. 12 questions give 12 / 5 + 1 = 3 rows, 10 give exactly 2, and an empty list
        // gives 0 rows, so nothing is drawn.
        if (list.size() % 5 == 0) {
            rowCount = list.size() / 5;
        } else {
            rowCount = (list.size() / 5) + 1;
        }

        Log.e(TAG, "dynamicCardView: rowNum is " + rowCount);
        int count = 1;
        for (int i=0; i<rowCount; i++) {
            LinearLayout row = new LinearLayout(mActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ScreenUtil.dp2px(40));
            lp.setMargins(0, 10,0,0);
            row.setLayoutParams(lp);

            for (int j=0; j<colCount; j++) {
                LinearLayout ll = new LinearLayout(mActivity);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
                ll.setGravity(Gravity.CENTER);

                TextView tv = new TextView(mActivity);
                if (isObjectiveTitle) {
                    tv.setText("" + count);
                } else if (mObjectiveList != null) {
                    tv.setText("" + (mObjectiveList.size() + count));
                } else {
                    tv.setText("" + count);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(14);
                if (list.get(count-1).isDone()) {
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setBackground(getResources().getDrawable(R.drawable.circle_blue_bg));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.qb_title_blue));
                    tv.setBackground(getResources().getDrawable(R.drawable.circle_white_by));
                }
                tv.setLayoutParams(new LinearLayout.LayoutParams((int)ScreenUtil.dp2px(30), (int)ScreenUtil.dp2px(30)));
                // The view id is the question's position in mEntities plus one, and the click
                // handler opens page id - 1, the page of that question. The displayed number
                // counts the objective questions first, so it can differ from the page.
                tv.setId(mEntities.indexOf(list.get(count-1)) + 1);

                ll.addView(tv);
                row.addView(ll);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.mViewPager.setCurrentItem(view.getId()-1);
                    }
                });

                // On the last question, the row is padded with empty weighted views so the real
                // cells keep their width. With 12 questions the last row ends at j = 1, k runs 1
                // to 3, and 2 real cells plus 3 empty ones make 5.
                if (count == list.size()) {
                    for (int k=1; k<(colCount-j); k++) {
                        TextView tv1 = new TextView(mActivity);
                        tv1.setText("");
                        tv1.setGravity(Gravity.CENTER);
                        tv1.setTextColor(getResources().getColor(R.color.white));
                        tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));//设置权重

                        row.addView(tv1);
                    }
                    // The break stops count from passing the list size, so list.get(count - 1) is
                    // never asked for an index past the end.
                    break;
                }
                count++;
            }
            parentLayout.addView(row);
        }
    }

    /**
     * Binds every view from the inflated layout, sets the header to the homework name, and starts
     * with the answer and analysis views hidden.
     */
    private void initView(View view) {
        mSubjectTv = (TextView) view.findViewById(R.id.tv_subject);
        mSumTv = (TextView) view.findViewById(R.id.tv_sum);
        mCurPagerTv = (TextView) view.findViewById(R.id.tv_cur_num);
        mQuestionTypeTv = (TextView) view.findViewById(R.id.tv_type);
        mContentWv = (MaxHeightWebView) view.findViewById(R.id.wv_question_content);
        mCardLL = (LinearLayout) view.findViewById(R.id.ll_card);
        mCardFl = (FrameLayout) view.findViewById(R.id.fl_card);
        mCardBottomRl = (RelativeLayout) view.findViewById(R.id.rl_button_in_center);
        mIndicateRl = (RelativeLayout) view.findViewById(R.id.rl_title);
        mSubmitTv = (TextView) view.findViewById(R.id.tv_button_in_center);
        mChoosePicTv = (TextView) view.findViewById(R.id.tv_choose_pic);
        mPicLayout = (LinearLayout) view.findViewById(R.id.ll_pics);
        mLoadingRl = (RelativeLayout) view.findViewById(R.id.rl_loading);
        mOptionAnswerTv = (TextView) view.findViewById(R.id.tv_correct_answer);
        mAnswerLl = (LinearLayout) view.findViewById(R.id.ll_answer);
        mAnswerAnalysisWv = (WebView) view.findViewById(R.id.wv_answer_analysis);

        mCardSubjectiveLL = (LinearLayout) view.findViewById(R.id.ll_card_subjective);
        mSubjectiveTitleRl = (RelativeLayout) view.findViewById(R.id.rl_subjective_title);
        mObjectiveTitleRl = (RelativeLayout) view.findViewById(R.id.rl_objective_title);

        mOptionsLayout = (LinearLayout) view.findViewById(R.id.ll_options);
        mJudgementLayout = (LinearLayout) view.findViewById(R.id.ll_judgement);
        mRightJudgementIv = (ImageView) view.findViewById(R.id.tv_right);
        mWrongJudgementIv = (ImageView) view.findViewById(R.id.tv_wrong);

        mSubjectTv.setText(mActivity.mHomeworkName);

        showAnswerView(false);
    }

    /**
     * Shows or hides the correct answer text, the answer area and the analysis WebView together.
     */
    private void showAnswerView(boolean show) {
        if (show) {
            mOptionAnswerTv.setVisibility(View.VISIBLE);
            mAnswerLl.setVisibility(View.VISIBLE);
            mAnswerAnalysisWv.setVisibility(View.VISIBLE);
        } else {
            mOptionAnswerTv.setVisibility(View.GONE);
            mAnswerLl.setVisibility(View.GONE);
            mAnswerAnalysisWv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Splits the questions by type while keeping their order, then builds the card. Types 2, 4 and
     * 5 count as objective, and all other types count as subjective.
     */
    private void assembleData() {
        mObjectiveList = new ArrayList<>();
        mSubjectiveList = new ArrayList<>();

        if (mEntities == null) {
            ToastUtil.showShortToast(getResources().getString(R.string.network_or_server_error));
        } else {
            for (int j = 0; j < mEntities.size(); j++) {
                QuestionsByIdsEntity.DataBean bean = mEntities.get(j);
                if (bean.getQuestionType() == 2 || bean.getQuestionType() == 4 || bean.getQuestionType() == 5) {
                    mObjectiveList.add(bean);
                } else {
                    mSubjectiveList.add(bean);
                }
            }

            setCardUI();
        }
    }

    /**
     * Sets the done flag on every question whose id appears in cacheList. The flags are only ever
     * set to true here, never cleared, and dynamicCardView reads them to colour the cells.
     */
    private void setIsDone() {
        if (mEntities != null && mActivity.cacheList != null) {
            for (int i = 0; i < mEntities.size(); i++) {

                QuestionsByIdsEntity.DataBean bean = mEntities.get(i);
                for (int j = 0; j < mActivity.cacheList.size(); j++) {
                    SingleAnswerEntity cacheBean = mActivity.cacheList.get(j);
                    if (bean.getId() == cacheBean.getQuestionId()) {
                        bean.setDone(true);
                    }
                }
            }
        }
    }
}
