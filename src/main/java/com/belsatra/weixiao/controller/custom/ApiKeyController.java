package com.belsatra.weixiao.controller.custom;

/**
 * Checks the push service's key once the network is back. The push service (Baidu's) is a device
 * service that this build does not hold: there is no key to bind, so the check finds nothing to do.
 */
public class ApiKeyController {

    private static ApiKeyController instance;

    /**
     * Synchronized, so threads asking at the same moment share one instance.
     */
    public static synchronized ApiKeyController getInstance() {
        if (instance == null) {
            instance = new ApiKeyController();
        }
        return instance;
    }

    /**
     * Does nothing, so it may be called at any time.
     */
    public void checkBaiduApiKey() {
    }
}
