package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * A chat of the messages list; cid is the class of a class chat.
 */
public class MessageChatEntity implements Serializable {

    public long cid;
}
