package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * One chat session of the message list, as the chat store keeps it: a one-to-one chat with
 * friend (gid 0; friend -11/-12/-13 are the bureau's channels) or the group chat gid of class cid.
 * A chat is the same chat when friend, gid and sid match.
 */
public class MessageChatEntity implements Serializable {

    public long friend;
    public long gid;
    public long cid;
    public long sid;
    /** When the chat was topped; 0 when it is not. */
    public long top;
    /** 1 when someone @-ed the account in the chat. */
    public int atMe;
    public int position;
    public int unread;
    public String content;
    public long time;
    /** Set in the store's change broadcast when the chat was deleted. */
    public boolean deleted;
    /** Chosen in the list's delete mode. */
    public boolean selected;

    /**
     * Only friend, gid and sid count: two entries that differ in unread, content or time are the
     * same chat. Null and other types never match.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageChatEntity)) {
            return false;
        }
        MessageChatEntity other = (MessageChatEntity) o;
        return friend == other.friend && gid == other.gid && sid == other.sid;
    }

    /**
     * Uses the same three fields as equals, so equal chats hash alike. The long sum is cut to 32
     * bits, e.g. friend 2, gid 0, sid 5 gives 67.
     */
    @Override
    public int hashCode() {
        return (int) (friend * 31 + gid * 17 + sid);
    }
}
