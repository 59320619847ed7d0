/*
 * Keeps the chats in one list and binds each of them to a row. Callers load the list with
 * setmList, then push single chats through addOrUpdateChat, which also re-sorts, and drop them
 * with remove. Delete mode is a flag that getView reads. Selection lives in each chat's own
 * selected field, so setSelect, isSelectAll and getSelectedChats all read or write the same
 * entities that the rows display.
 */
package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.UserProfileController;
import com.belsatra.weixiao.model.jentity.MessageChatEntity;
import com.belsatra.weixiao.model.jentity.UserProfileMiniEntity;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The rows of the message list: the chat's avatar and name, its last message, time and unread
 * count; topped chats first. In delete mode each row shows whether it is chosen.
 */
public class ChatAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds the caller's list itself, not a copy, so the caller's later changes to it show at the
     * next refresh; it is never null.
     */
    private ArrayList<MessageChatEntity> mList = new ArrayList<>();
    /**
     * When true, every row shows its check mark; it changes only through setDeleteStatus.
     */
    private boolean deleteStatus;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    public void setmList(ArrayList<MessageChatEntity> list) {
        // A null list becomes an empty one, so getCount and the loops never meet null. Nothing is
        // sorted here, so the order stays as given until the next addOrUpdateChat.
        mList = list == null ? new ArrayList<MessageChatEntity>() : list;
        notifyDataSetChanged();
    }

    /** Puts the chat in place of the same chat, or adds it, and sorts the list again. */
    public void addOrUpdateChat(MessageChatEntity chat) {
        // Matches by the chat's equals, so what counts as the same chat is decided by
        // MessageChatEntity.
        int index = mList.indexOf(chat);
        if (index >= 0) {
            // Carries the old entry's selected flag over, so a chat ticked in delete mode stays
            // ticked when a newer copy of it replaces the old one.
            chat.selected = mList.get(index).selected;
            mList.set(index, chat);
        } else {
            mList.add(chat);
        }
        // Re-sorts the whole list after each change, so a new or updated chat lands in its proper
        // place rather than at the end.
        Collections.sort(mList, new Comparator<MessageChatEntity>() {
            @Override
            public int compare(MessageChatEntity a, MessageChatEntity b) {
                // Higher top values come first: top 1 against top 0 returns -1, which puts the
                // topped chat above.
                if (a.top != b.top) {
                    return a.top > b.top ? -1 : 1;
                }
                // Within the same top value the newer time comes first; the times are compared
                // without subtracting, so large long values cannot overflow the int result.
                return a.time == b.time ? 0 : (a.time > b.time ? -1 : 1);
            }
        });
        notifyDataSetChanged();
    }

    public void remove(MessageChatEntity chat) {
        // Also matches by equals; a chat that is not in the list changes nothing, though the rows
        // are still refreshed.
        mList.remove(chat);
        notifyDataSetChanged();
    }

    public void setDeleteStatus(boolean deleteStatus) {
        this.deleteStatus = deleteStatus;
        notifyDataSetChanged();
    }

    public boolean isDeleteStatus() {
        return deleteStatus;
    }

    /** Chooses every chat, or none. */
    public void setSelect(boolean select) {
        for (MessageChatEntity chat : mList) {
            chat.selected = select;
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        for (MessageChatEntity chat : mList) {
            if (!chat.selected) {
                return false;
            }
        }
        // Reaching here means no chat was unselected, but an empty list still reports false, so
        // select-all never shows as on when there are no chats.
        return !mList.isEmpty();
    }

    public boolean hasSelected() {
        return !getSelectedChats().isEmpty();
    }

    /**
     * Builds a new list on each call, but its entries are the adapter's own chats, so changing
     * them changes the rows.
     */
    public ArrayList<MessageChatEntity> getSelectedChats() {
        ArrayList<MessageChatEntity> selected = new ArrayList<>();
        for (MessageChatEntity chat : mList) {
            if (chat.selected) {
                selected.add(chat);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so a chat's id changes whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the row view; every field below is set on every call, both on and off, so
        // nothing from a previous chat is left showing.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_v3, parent, false);
        }
        MessageChatEntity chat = mList.get(position);
        // The name and avatar come from the profile looked up by the chat's friend, gid and sid,
        // not from the chat itself.
        UserProfileMiniEntity profile = UserProfileController.getInstance().getProfile(chat.friend, chat.gid, chat.sid);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_chat_avatar);
        // Shows the common icon while loading and on failure. The time below is left blank when it
        // is 0 or less, and otherwise shown as month-day and 24-hour time.
        Glide.with(context).load(profile.avatar).placeholder(R.drawable.icon_common).error(R.drawable.icon_common)
                .into(avatar);
        ((TextView) convertView.findViewById(R.id.tv_chat_name)).setText(profile.name);
        ((TextView) convertView.findViewById(R.id.tv_chat_content)).setText(chat.content);
        ((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(
                chat.time > 0 ? new SimpleDateFormat("MM-dd HH:mm").format(new Date(chat.time)) : "");
        TextView unread = (TextView) convertView.findViewById(R.id.tv_chat_unread);
        // Caps the badge text: 7 shows "7" and 150 shows "99+"; a count of 0 or less hides the
        // badge.
        unread.setText(chat.unread > 99 ? "99+" : String.valueOf(chat.unread));
        unread.setVisibility(chat.unread > 0 ? View.VISIBLE : View.GONE);
        // The at-me mark shows only when atMe is exactly 1.
        convertView.findViewById(R.id.tv_chat_at_me).setVisibility(chat.atMe == 1 ? View.VISIBLE : View.GONE);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_chat_check);
        // Only the check's visibility depends on delete mode; its selected state is always set
        // from the chat, so it is already right when delete mode turns on.
        check.setVisibility(deleteStatus ? View.VISIBLE : View.GONE);
        check.setSelected(chat.selected);
        // Rows with top above 0 get their own background, and all others are reset to white, which
        // matters for recycled rows.
        convertView.setBackgroundResource(chat.top > 0 ? R.color.chat_top_bg : R.color.white);
        return convertView;
    }
}
