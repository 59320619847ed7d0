package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * The account's own part of the circle: how many new messages (replies to its posts) wait, and the
 * avatar of the latest sender.
 */
public class SpaceProfileEntity implements Serializable {

    public int messageCount;
    public String messageAvatar;
}
