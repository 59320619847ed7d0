package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * The check-in settings handed to the check-in screen: school-level check-in, card check-in and authority.
 */
public class CheckInStatusEntity implements Serializable {

    /**
     * Same three values as ClassFragmentProfileEntity.CheckIn, which is not Serializable and so
     * cannot be handed on itself.
     */
    public int school;
    public int card;
    public int authority;
}
