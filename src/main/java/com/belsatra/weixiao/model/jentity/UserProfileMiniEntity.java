package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * The name and avatar that a chat shows: of the user uid, or of the group gid when gid is not 0.
 */
public class UserProfileMiniEntity implements Serializable {

    public long uid;
    /**
     * 0 when name and avatar are those of the user uid rather than of a group.
     */
    public long gid;
    public long sid;
    public String name;
    public String avatar;
}
