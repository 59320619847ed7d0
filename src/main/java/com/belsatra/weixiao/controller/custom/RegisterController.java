package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.model.dao.ConfigDao;

public class RegisterController {

    private static RegisterController instance;

    public static synchronized RegisterController getInstance() {
        if (instance == null) {
            instance = new RegisterController();
        }
        return instance;
    }

    /** Whether the registered account belongs to an education bureau rather than a school. */
    public boolean isBureau() {
        return ConfigDao.getInstance().isBureau();
    }
}
