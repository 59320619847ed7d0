/*
 * Lets the user edit a class's profile. It loads the class settings for the cid passed in the
 * intent, shows them as six rows, and opens a separate edit screen for each row except the avatar.
 * Every successful return from those screens or from the photo steps reloads the settings, which
 * rebuilds the rows. Changing the avatar runs the gallery or camera, then a square crop, then a
 * background thread that decodes the image and saves it to a temporary file; the upload then runs
 * on the main thread through the handler. Local broadcasts tell other screens the class changed
 * when the user leaves through the title bar, or through Back after an edit.
 */
package com.belsatra.weixiao.view.activity.classes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.ClassController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.controller.utils.FileUtil;
import com.belsatra.weixiao.controller.utils.PictureTools;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.controller.utils.album.SendImageUtil;
import com.belsatra.weixiao.listener.PermissionListener;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.ClassSettingEntity;
import com.belsatra.weixiao.model.jentity.EditClassDetailEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.adapter.EditClassDetailAdapter;
import com.belsatra.weixiao.view.customview.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 编辑资料
 */
public class EditClassDetailActivity extends BaseActivity {

    /**
     * The avatar row's position and the request codes of the edit screens; the other rows are
     * matched by literal position, which differs from their request codes.
     */
    public static final int EDIT_AVATAR = 0;
    public static final int EDIT_JOIN = 1;
    public static final int EDIT_INTRO = 2;
    public static final int EDIT_NAME = 3;
    public static final int EDIT_YEAR = 4;
    public static final int EDIT_TYPE = 5;

    private static final String TAG = "EditClassDetailActivity";

    /**
     * Set to this in initView before anything else uses it; used for intents, resources and the
     * adapter.
     */
    private Context context;
    /**
     * Class id from the intent extra "cid", -1 when the extra is absent; it is sent with every
     * load, every edit screen and the avatar upload.
     */
    private long cid;
    private RelativeLayout rl_loading;
    private ListView lv_edit;
    private List<EditClassDetailEntity> datalist;
    private EditClassDetailAdapter adapter;
    /**
     * Set by any successful onActivityResult. It only gates the broadcast on Back; the title-bar
     * button broadcasts regardless.
     */
    private boolean isEdit;//编辑过数据
    private boolean hasClassYear;// 是否有年级模块
    private boolean isBureau;//是不是教育局模式
    private Dialog loadingDialog;
    /**
     * Latest loaded settings, replaced on each successful reload and read by the row clicks and
     * the broadcast. Stays null until the first load succeeds.
     */
    private ClassSettingEntity entity;
    /**
     * Temp file of the cropped avatar. It is written on the worker thread in saveBitmap and read
     * by setLogo on the main thread, and is null until a crop has been saved.
     */
    private String path;
    /**
     * Crop destination from PictureTools.getUri; the REQUEST_CROP result reads the image from
     * here.
     */
    private Uri output;
    /**
     * Source image for the crop: the gallery pick, or the camera capture URI stored in
     * checkPermissions.
     */
    private Uri mUri;
    private Bitmap avatar;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Title-bar back always broadcasts, even if nothing was edited, unlike
                // onBackPressed.
                case R.id.sub_title_bar_ll_left:
                    sendChangedBroadCast();
                    finish();
                    break;
            }
        }
    };

    /**
     * The position-to-screen mapping must follow the order datalist is built in setMyClassUI; the
     * request codes here are what onActivityResult sees, and only EDIT_JOIN skips
     * setResult.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (position == EDIT_AVATAR) {//更改头像
                showDialog();
            } else if (position == 1) {//更改名字
                Intent intent = new Intent(context, EditClassIntroActivity.class);
                intent.putExtra("title", datalist.get(position).title);
                intent.putExtra("cid", cid);
                // Shares EditClassIntroActivity with the intro row; the type extra tells that
                // screen which field it edits.
                intent.putExtra("type", EDIT_NAME);
                intent.putExtra("name", entity.tagname);
                startActivityForResult(intent, EDIT_NAME);
            } else if (position == 2) {//设置年级
                Intent intent = new Intent(context, SetClassYearActivity.class);
                intent.putExtra("title", datalist.get(position).title);
                intent.putExtra("cid", cid);
                intent.putExtra("year", entity.class_year);
                startActivityForResult(intent, EDIT_YEAR);
            } else if (position == 3) {//设置类型
                Intent intent = new Intent(context, SetClassTypeActivity.class);
                intent.putExtra("title", datalist.get(position).title);
                intent.putExtra("cid", cid);
                // Sends class_type.key, while the row itself displays class_type.value.
                intent.putExtra("type", entity.class_type.key);
                startActivityForResult(intent, EDIT_TYPE);
            } else if (position == 4) {//设置加入权限
                Intent intent = new Intent(context, ChooseClassJoinPermActivity.class);
                intent.putExtra("title", datalist.get(position).title);
                intent.putExtra("cid", cid);
                intent.putExtra("joinPerm", entity.joinperm);
                startActivityForResult(intent, EDIT_JOIN);
            } else if (position == 5) {//班级简介
                Intent intent = new Intent(context, EditClassIntroActivity.class);
                intent.putExtra("title", datalist.get(position).title);
                intent.putExtra("cid", cid);
                intent.putExtra("type", EDIT_INTRO);
                intent.putExtra("intro", entity.note);
                startActivityForResult(intent, EDIT_INTRO);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化视图
        initView();
        // 初始化数据
        initData();
    }

    @Override
    protected void onResume() {
        // Redraws the rows each time the screen returns, before any reloaded data arrives. The
        // adapter is null until the first load succeeds.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        isEdit = false;
        // Read once per creation. isBureau picks the label array and hasClassYear is handed to the
        // adapter in setMyClassUI.
        isBureau = RegisterController.getInstance().isBureau();
        hasClassYear = RegisterController.getInstance().hasGrade();
        getClassDetail();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        context = this;
        // 初始化Activity界面
        View view = LayoutInflater.from(this).inflate(R.layout.activity_edit_class_detail, null);
        setContentView(view);

        cid = getIntent().getLongExtra("cid", -1);

        updateSubTitleBar("编辑资料", -1, null);
        RelativeLayout leftLL = (RelativeLayout) findViewById(R.id.sub_title_bar_ll_left);
        leftLL.setOnClickListener(clickListener);

        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        lv_edit = (ListView) findViewById(R.id.lv_edit);
        lv_edit.setOnItemClickListener(listener);

        // Created once here and shown only around the avatar upload.
        loadingDialog = CustomDialog.createCustomLoadingDialog(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取班级基本信息
     */
    private void getClassDetail() {
        // The callback hides the overlay whatever the outcome. A ResultEntity carries the server's
        // message; anything else, null included, gets the generic error.
        rl_loading.setVisibility(View.VISIBLE);
        ClassController.getInstance().getClassSetting(cid, ConfigDao.getInstance().getUID(), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                rl_loading.setVisibility(View.GONE);
                if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else if (data instanceof ClassSettingEntity) {
                    // Replacing entity means later row clicks send the freshly loaded values.
                    entity = (ClassSettingEntity) data;
                    setMyClassUI(entity);
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

    private void setMyClassUI(ClassSettingEntity entity) {
        String[] editClassList;
        // Either label array needs at least six entries, one per row built below.
        if (isBureau) {
            editClassList = context.getResources().getStringArray(R.array.edit_bureau_list);
        } else {
            editClassList = context.getResources().getStringArray(R.array.edit_class_list);
        }

        // Row order is what onItemClick's positions assume: 0 avatar, 1 name, 2 year, 3 type, 4
        // join permission, 5 intro.
        datalist = new ArrayList<EditClassDetailEntity>();
        datalist.add(0, new EditClassDetailEntity(editClassList[0], entity.pic));
        datalist.add(1, new EditClassDetailEntity(editClassList[1], entity.tagname));
        datalist.add(2, new EditClassDetailEntity(editClassList[2], entity.class_year));
        datalist.add(3, new EditClassDetailEntity(editClassList[3], entity.class_type.value));
        // joinperm is turned into text for display only; its edit screen receives the raw value.
        datalist.add(4, new EditClassDetailEntity(editClassList[4], entity.joinperm + ""));
        datalist.add(5, new EditClassDetailEntity(editClassList[5], entity.note));


        // The adapter is made once; later reloads hand it the new list instead of replacing it.
        if (adapter == null) {
            adapter = new EditClassDetailAdapter(datalist, context);
            lv_edit.setAdapter(adapter);
        } else {
            adapter.setData(datalist);
            adapter.notifyDataSetChanged();
        }

        // Applied after every rebuild, so the adapter always carries the hasClassYear read in
        // initData.
        adapter.setHasClassYear(hasClassYear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        // Every successful result except join permission (EDIT_JOIN) marks the parent screen for
        // refresh, including the photo steps.
        if (requestCode != EDIT_JOIN) {
            // 更新父组界面
            setResult(RESULT_OK);
        }

        // Both photo sources are cropped to a 500 x 500 square with a 1:1 aspect.
        int cropSize = 500;
        switch (requestCode) {
            case PictureTools.REQUEST_GALLERY:
                // Gallery: the picked image's URI comes from the result intent, and a fresh output
                // URI is made for the crop.
                mUri = SendImageUtil.getUri(data);
                output = PictureTools.getUri();
                Bundle bundle = new Bundle();
                bundle.putInt("outputX", cropSize); // 裁剪框宽度
                bundle.putInt("outputY", cropSize); // 裁剪框高度
                bundle.putInt("aspectX", 1);
                bundle.putInt("aspectY", 1);
                bundle.putInt("crop_type", PictureTools.currentType);

                PictureTools.doCropPhoto(mUri, this, bundle, output);
                break;
            case PictureTools.REQUEST_CAMERA:// 通过裁剪
                // Camera: nothing is read from the result intent; the crop reads the mUri kept by
                // checkPermissions.
                bundle = new Bundle();
                bundle.putInt("outputX", cropSize); // 裁剪框宽度
                bundle.putInt("outputY", cropSize); // 裁剪框高度
                bundle.putInt("aspectX", 1);
                bundle.putInt("aspectY", 1);
                bundle.putInt("crop_type", PictureTools.currentType);
                output = PictureTools.getUri();
                PictureTools.doCropPhoto(mUri, this, bundle, output);

                break;
            case PictureTools.REQUEST_CROP:// 选中的图片进行编辑
                // The cropped image is read from output, not from data; decoding and upload
                // continue in handleBitmap.
                handleBitmap(output);
                break;
        }
        // Reached for every successful request code, including the gallery and camera steps, so
        // those steps also reload the settings before the crop completes.
        isEdit = true;
        // 刷新显示数据
        getClassDetail();
    }

    /*------------------------------------更换头像开始-------------------------------------*/
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 0 (take a photo) asks for camera permission first; index 1 opens the gallery
        // picker directly.
        String[] items = {"拍照", "从相册中选择"};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                if (index == 0) {
                    checkPermissions();
                } else if (index == 1) {
                    PictureTools.customGallery(EditClassDetailActivity.this);
                }
            }
        });

        builder.create().show();
    }

    private void checkPermissions() {
        requestRunPermission(new PermissionListener() {
            @Override
            public void onGranted() {
                Log.e(TAG, "onGranted: all is granted");
                // Keeps the capture URI because the camera result (REQUEST_CAMERA) carries no URI
                // of its own.
                mUri = PictureTools.taskCameraPhoto2(EditClassDetailActivity.this, 12);

            }

            @Override
            public void onDenied(List<String> deniedList) {
                Toast.makeText(EditClassDetailActivity.this, "摄像头权限被拒绝，请到设置中开启相关权限", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * 处理bitmap
     *
     * @param uri uri
     */
    private void handleBitmap(final Uri uri) {
        // Reading and decoding run off the main thread; UI work goes back through handler or
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any failure here, a null uri or an unreadable stream included, lands in the
                    // catch below.
                    byte[] mContent = PictureTools.streamToByteArray(getContentResolver().openInputStream(Uri.parse(uri.toString())));
                    bitmap = PictureTools.bytesToBitmap(mContent);
                    // Runs before the message is sent, so setLogo sees the new path; if it throws,
                    // nothing is posted and no upload happens, and the user is asked for a picture.
                    saveBitmap(bitmap);

                    Message msg = new Message();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    com.belsatra.weixiao.controller.utils.Log.d("Exception", e.toString());
                    runOnUiThread(() -> ToastUtil.showShortToast(R.string.tip_please_set_logo));
                }
            }
        }).start();
    }

    private void saveBitmap(Bitmap bitmap) {
        // Overwrites path on the worker thread, replacing the path from any earlier crop.
        path = saveAvatarTempBitmap(bitmap);
    }

    /**
     * The file name depends only on MainConfig.sid and the user id, so each save for the same user
     * overwrites the same temp file. The returned path is fileDir and fileName joined with nothing
     * between them.
     */
    public static String saveAvatarTempBitmap(Bitmap bitmap) {
        String fileDir = FileUtil.getCommonFileDir();
        String fileName = MainConfig.sid + "_" + ConfigDao.getInstance().getUID() + "_class_avatar" + "_temp" + ".et";
        PictureTools.saveBitmap(bitmap, fileDir, fileName);
        return fileDir + fileName;
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper. Each message triggers one upload through setLogo after normal dispatch.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            setLogo();
        }
    };

    private void setLogo() {
        // Covers the case where no cropped image has been saved yet.
        if (path == null) {
            ToastUtil.showShortToast(R.string.tip_please_set_logo);
            return;
        }

        // 提交进度框
        loadingDialog.show();

        // On success it records usage hit 8006, sets the result so the caller refreshes, and
        // reloads to show the new picture. A failed ResultEntity shows its message, and a null
        // result shows the generic error.
        ClassController.getInstance().setClassAvatar(cid, ConfigDao.getInstance().getUID(), path, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                loadingDialog.dismiss();
                if (data != null) {
                    ResultEntity entity = (ResultEntity) data;
                    if (entity.isResult()) {
                        UsageReportManager.getInstance().putHit(8006);
                        setResult(RESULT_OK);
                        ToastUtil.showShortToast(R.string.tip_set_avatar_ok);
                        getClassDetail();
                    } else {
                        ToastUtil.showShortToast(entity.getMessage());
                    }
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

	/*------------------------------------更换头像结束-------------------------------------*/

    @Override
    public void onBackPressed() {
        // super runs first and finishes the screen; the broadcast is then sent only if something
        // was edited.
        super.onBackPressed();
        if (isEdit) {

            sendChangedBroadCast();

        }
    }

    private void sendChangedBroadCast() {

        // DEPARTMENT_DATA_CHANGE carries the name and picture, so it needs loaded settings.
        // CLASS_CHANGED is sent in every case, with no extras.
        if (entity != null) {
            Intent intent = new Intent("DEPARTMENT_DATA_CHANGE");
            intent.putExtra("title", entity.tagname);
            intent.putExtra("pic", entity.pic);
            LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
        }

        Intent intent = new Intent("CLASS_CHANGED");
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
    }
}
