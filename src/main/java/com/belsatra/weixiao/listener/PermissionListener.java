/*
 * Two callbacks report a permission request's outcome; denial lists the refused permissions.
 */
package com.belsatra.weixiao.listener;

import java.util.List;

/**
 * 运行时权限申请的结果
 */
public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
