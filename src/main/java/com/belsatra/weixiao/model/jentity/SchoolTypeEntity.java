package com.belsatra.weixiao.model.jentity;

/**
 * The school's type, as the login check answers it when the account may stay signed in.
 */
public class SchoolTypeEntity {

    public int type;
}
