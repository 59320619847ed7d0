package com.belsatra.weixiao.controller.custom;

import android.app.Activity;
import android.widget.ImageView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.bumptech.glide.Glide;

public class AccountController {

    /** Shows the signed-in account's avatar in the view. */
    public static void setAvatar(Activity activity, ImageView imageView) {
        Glide.with(activity).load(ConfigDao.getInstance().getAvatarUrl())
                .placeholder(R.drawable.icon_common).error(R.drawable.icon_common).into(imageView);
    }

    /** Closes every screen of the program. */
    public static void finishAll() {
        for (Activity activity : MainApplication.getActivities()) {
            activity.finish();
        }
    }
}
