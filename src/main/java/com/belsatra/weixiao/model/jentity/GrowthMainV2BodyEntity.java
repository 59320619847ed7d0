package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * The student's figure and body record: sex (1 boy, 2 girl), the chosen figure style image_num
 * (0 to 4), height (cm), weight (kg) and the left and right eyesight; "--" for a value not recorded.
 */
public class GrowthMainV2BodyEntity implements Serializable {

    public int sex;
    public long image_num;
    /**
     * Strings, not numbers, since an unrecorded value comes as "--"; check for it before parsing.
     */
    public String height;
    public String weight;
    public String left;
    public String right;
}
