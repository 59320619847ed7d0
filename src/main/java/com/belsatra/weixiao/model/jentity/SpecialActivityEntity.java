package com.belsatra.weixiao.model.jentity;

import java.util.List;

/**
 * The school's special activities, oldest first.
 */
public class SpecialActivityEntity {

    /**
     * Oldest first, so the newest is the last element.
     */
    public List<SpecialActivityDetailEntity> message;
}
