package com.belsatra.weixiao.model.jentity;

/**
 * The account's credit as the campus API gives it.
 */
public class CreditRulesEntity {

    public int credit;
}
