/*
 * Holds the homework API's login answer: a result code, plus the token string inside data, which
 * callers reach through getData().getToken().
 */
package com.belsatra.weixiao.model.jentity;

/**
 * The homework API's answer to mobile/outsideLogin.
 */
public class TokenEntity {

    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
