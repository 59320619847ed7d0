package com.belsatra.weixiao.controller.utils;

import android.widget.Toast;

import com.belsatra.weixiao.MainApplication;

public class ToastUtil {

    public static void showLongToast(String text) {
        Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
