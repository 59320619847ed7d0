package com.belsatra.weixiao.model.jentity;

/**
 * The signed-in account as the campus API gives it. checked: 1 approved (a teacher) or in a class
 * (a parent or student), 0 waiting for approval, 2 not yet applied.
 */
public class AccountEntity {

    /**
     * The checked codes 0, 1 and 2 cover this account in every class, not one.
     */
    public long uid;
    public String realName;
    public String tel;
    public int sex;
    /**
     * Compare against each code, not as a boolean: 2, not 0, means not yet applied.
     */
    public int checked;
    public String whatsUp;
    public String student_number;
    public int student_sex;
}
