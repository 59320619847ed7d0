package com.belsatra.weixiao.model.jentity;

/**
 * The V-coin page of the light courses (getVInfo): its address for API 19 and later, and for older ones.
 */
public class WeiKeMoneyEntity {
    /**
     * Chosen by Build.VERSION.SDK_INT: url from 19 (KITKAT) on, urlAndFour below it.
     */
    public String url;
    public String urlAndFour;
}
