/*
 * Shows the details of a class the user has joined by handing its layout to a ClassDetailView,
 * which does the loading and drawing. onCreate inflates the layout, reads the class id and name
 * from the intent and records a usage hit. It then wires the view and loads the class, and resume
 * and destroy are forwarded to the view. Results from screens it launches decide whether this
 * screen reloads, passes a result up or closes.
 */
package com.belsatra.weixiao.view.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.fragment.ClassDetailView;

/**
 * desc   : 个人的我已加入的班级详情界面
 */
public class MyClassDetailActivity extends BaseActivity {

    private ClassDetailView classDetailView;
    private long cid;
    private String className;
    private View contextView;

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
        if (classDetailView != null) {
            classDetailView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (classDetailView != null) {
            classDetailView.onDestroy();
        }
        super.onDestroy();
    }

    private void initView() {
        // 初始化Activity界面
        contextView = LayoutInflater.from(this).inflate(R.layout.activity_my_class_detail, null);
        setContentView(contextView);

        Intent intent = getIntent();
        className = intent.getStringExtra("className");
        // Defaults to -1 when the extra is missing and is passed unchanged to ClassDetailView.
        cid = intent.getLongExtra("cid", -1L);

        UsageReportManager.getInstance().putHit(8005);
    }

    private void initData() {
        classDetailView = new ClassDetailView();
        // The view receives the inflated layout before it is initialised, created and asked to
        // load, in that order.
        classDetailView.setContextView(contextView);
        // 初始化View
        classDetailView.initClassDetailView(this, false, cid, className);
        classDetailView.onCreate();

        // 重画布局
        classDetailView.getMyClassDetail(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        // EDIT_PROFILE passes the change up and reloads; APPLY_JOIN_CLASS means the user joined, so
        // it returns TYPE_SEND_JOIN_OK and closes without reloading; other codes only reload.
        if (requestCode == ClassDetailView.EDIT_PROFILE) {
            setResult(RESULT_OK);
        } else if (requestCode == ClassDetailView.APPLY_JOIN_CLASS) {
            Intent intent = new Intent();
            intent.putExtra(ClassDetailView.TYPE_JOIN, ClassDetailView.TYPE_SEND_JOIN_OK);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // 重画布局
        classDetailView.getMyClassDetail(false);
    }
}
