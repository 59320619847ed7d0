package com.belsatra.weixiao.controller.custom;

import android.app.Activity;
import android.widget.ImageView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.google.gson.Gson;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.AccountEntity;
import com.bumptech.glide.Glide;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import android.content.Context;

public class AccountController {

    /** Shows the signed-in account's avatar in the view. */
    public static void setAvatar(Activity activity, ImageView imageView) {
        // The same icon shows while loading and when the url fails or is absent.
        Glide.with(activity).load(ConfigDao.getInstance().getAvatarUrl())
                .placeholder(R.drawable.icon_common).error(R.drawable.icon_common).into(imageView);
    }

    /** Closes every screen of the program. */
    public static void finishAll() {
        // Walks a copy, so screens removed by finish() do not disturb the loop.
        for (Activity activity : MainApplication.getActivities()) {
            activity.finish();
        }
    }

    public static AccountEntity getAccount() {
        // Parsed anew from the stored json on each call, so edits to the returned entity are never
        // kept.
        return new Gson().fromJson(ConfigDao.getInstance().getAccountJson(), AccountEntity.class);
    }

    public static boolean isTeacher() {
        // User types: 1 teacher, 2 parent, 3 student. Any other value is none of these.
        return ConfigDao.getInstance().getUserType() == 1;
    }

    public static boolean isParent() {
        return ConfigDao.getInstance().getUserType() == 2;
    }

    public static boolean isStudent() {
        return ConfigDao.getInstance().getUserType() == 3;
    }

    public static boolean isParentOrStudent() {
        return isParent() || isStudent();
    }

    /** Whether the account may use the school's functions: an approved teacher, a parent or student in a class. */
    public static boolean hasPower() {
        // Only checked == 1 gives power.
        return getAccount().checked == 1;
    }

    /** Why the account has no power yet. */
    public static String getPowerMessage() {
        if (isParentOrStudent()) {
            return "请加入班级。";
        }
        // For a teacher, 0 means the application is waiting. Any other value except 1 means none
        // was sent.
        return getAccount().checked == 0 ? "请耐心等待审批。" : "您还未获得教师身份，请递交申请。";
    }

    public static boolean isLogin() {
        return ConfigDao.getInstance().getUID() > 0;
    }

    /** Takes the signed-in account on into the app: opens its start screen, and closes activity when finish is set. */
    public static void checkInfo(Activity activity, boolean finish) {
        // The package's launch intent, so the account always lands on the launcher screen.
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
        if (finish) {
            activity.finish();
        }
    }

    /** The account's role as its badge names it. */
    public static String getTitle() {
        // Bureau is tested first, so a bureau account gets this title whatever its user type.
        // Every type but student and parent is called a teacher.
        if (RegisterController.getInstance().isBureau()) {
            return "教育局";
        }
        if (isStudent()) {
            return "学生";
        }
        return isParent() ? "家长" : "老师";
    }

    /** Shows the avatar of that url in the view. */
    public static void setEduinAvatar(Activity activity, ImageView imageView, String url) {
        Glide.with(activity).load(url).placeholder(R.drawable.icon_common).error(R.drawable.icon_common).into(imageView);
    }

    public static void gotoReLoginActivity() {
        gotoReLoginActivity("请重新登录");
    }

    /** Signs the account out: forgets the stored account, says why and closes the program's screens. */
    public static void gotoReLoginActivity(String message) {
        // commit() writes at once, so both stores are empty before any screen closes.
        MainApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        MainApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE).edit().clear().commit();
        ToastUtil.showShortToast(message);
        finishAll();
    }
}
