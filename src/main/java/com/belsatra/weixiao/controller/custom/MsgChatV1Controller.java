package com.belsatra.weixiao.controller.custom;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.MessageChatEntity;

import java.util.ArrayList;

/**
 * The device's store of the signed-in account's chat sessions, table "msg_chat" of the database
 * "msg_chat.db" (the conversations write their chats into it). Each change is told to the screens
 * with the local broadcast "ACTION_CHAT_CHANGED": with the extra "chat" when one chat changed,
 * without it when the list is to be read anew.
 */
public class MsgChatV1Controller extends BaseController {

    public static final String DB = "msg_chat.db";
    public static final String TABLE = "msg_chat";
    /**
     * The same columns as the primary key. cid is not part of it.
     */
    private static final String KEY = "owner=? AND friend=? AND gid=? AND sid=?";

    private static MsgChatV1Controller instance;

    public static synchronized MsgChatV1Controller getInstance() {
        if (instance == null) {
            instance = new MsgChatV1Controller();
        }
        return instance;
    }

    /**
     * Each call opens the database and creates the table when it is missing. Every caller closes
     * it after use.
     */
    private SQLiteDatabase open() {
        SQLiteDatabase db = MainApplication.getContext().openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);
        // One row per account and chat. Because cid is outside the key, a changed class updates
        // the row and never adds a new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (owner INTEGER, friend INTEGER, gid INTEGER,"
                + " cid INTEGER, sid INTEGER, top INTEGER DEFAULT 0, atMe INTEGER DEFAULT 0,"
                + " position INTEGER DEFAULT 0, unread INTEGER DEFAULT 0, content TEXT, time INTEGER DEFAULT 0,"
                + " PRIMARY KEY (owner, friend, gid, sid))");
        return db;
    }

    /**
     * The signed-in uid as text. Rows of other accounts on the device are never read or changed
     * here.
     */
    private static String owner() {
        return String.valueOf(ConfigDao.getInstance().getUID());
    }

    private static String[] key(long friend, long gid, long sid) {
        return new String[]{owner(), String.valueOf(friend), String.valueOf(gid), String.valueOf(sid)};
    }

    private void changed(MessageChatEntity chat) {
        Intent intent = new Intent("ACTION_CHAT_CHANGED");
        if (chat != null) {
            intent.putExtra("chat", chat);
        }
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
    }

    /** The account's chats, topped ones first (the last topped first), then the newest first. */
    public synchronized ArrayList<MessageChatEntity> getAll() {
        ArrayList<MessageChatEntity> list = new ArrayList<>();
        SQLiteDatabase db = open();
        // top holds when the chat was topped, and 0 when it is not, so topped chats come first and
        // the last topped leads. Ties are ordered by time.
        Cursor c = db.query(TABLE, null, "owner=?", new String[]{owner()}, null, null, "top DESC, time DESC");
        while (c.moveToNext()) {
            MessageChatEntity chat = new MessageChatEntity();
            chat.friend = c.getLong(c.getColumnIndex("friend"));
            chat.gid = c.getLong(c.getColumnIndex("gid"));
            chat.cid = c.getLong(c.getColumnIndex("cid"));
            chat.sid = c.getLong(c.getColumnIndex("sid"));
            chat.top = c.getLong(c.getColumnIndex("top"));
            chat.atMe = c.getInt(c.getColumnIndex("atMe"));
            chat.position = c.getInt(c.getColumnIndex("position"));
            chat.unread = c.getInt(c.getColumnIndex("unread"));
            chat.content = c.getString(c.getColumnIndex("content"));
            chat.time = c.getLong(c.getColumnIndex("time"));
            list.add(chat);
        }
        c.close();
        db.close();
        return list;
    }

    /** Writes the chat's state back to its row. */
    public synchronized void update(MessageChatEntity chat) {
        ContentValues values = new ContentValues();
        values.put("cid", chat.cid);
        values.put("top", chat.top);
        values.put("atMe", chat.atMe);
        values.put("position", chat.position);
        values.put("unread", chat.unread);
        values.put("content", chat.content);
        values.put("time", chat.time);
        SQLiteDatabase db = open();
        // Only an existing row changes. A chat with no row stays unstored, though the broadcast is
        // still sent.
        db.update(TABLE, values, KEY, key(chat.friend, chat.gid, chat.sid));
        db.close();
        changed(chat);
    }

    public synchronized void delete(MessageChatEntity chat) {
        SQLiteDatabase db = open();
        db.delete(TABLE, KEY, key(chat.friend, chat.gid, chat.sid));
        db.close();
        // Flagged, so receivers of the "chat" extra know to drop it from their list.
        chat.deleted = true;
        changed(chat);
    }

    public synchronized void delete(ArrayList<MessageChatEntity> chats) {
        SQLiteDatabase db = open();
        // One transaction for the batch, and one broadcast without a chat at the end, so screens
        // reload the list only once.
        db.beginTransaction();
        for (MessageChatEntity chat : chats) {
            db.delete(TABLE, KEY, key(chat.friend, chat.gid, chat.sid));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        changed(null);
    }

    /** Tops the chat (top: when, not 0) or takes it off the top (0). */
    public synchronized void makeTop(long friend, long gid, long top, long sid) {
        ContentValues values = new ContentValues();
        values.put("top", top);
        SQLiteDatabase db = open();
        db.update(TABLE, values, KEY, key(friend, gid, sid));
        db.close();
    }

    /** Marks the bureau channel type (the chat with friend -type) as read. */
    public synchronized void clearBureauMessage(int type) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        SQLiteDatabase db = open();
        // A bureau channel is stored as friend -type in group 0. For example, type 2 is friend -2.
        // Every sid of it is cleared.
        db.update(TABLE, values, "owner=? AND friend=? AND gid=0", new String[]{owner(), String.valueOf(-type)});
        db.close();
        changed(null);
    }

    /** The unread messages of all the account's chats. */
    public synchronized int getUnreadCount() {
        SQLiteDatabase db = open();
        Cursor c = db.rawQuery("SELECT SUM(unread) FROM " + TABLE + " WHERE owner=?", new String[]{owner()});
        // SUM over no rows is NULL, and getInt reads that as 0.
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        db.close();
        return count;
    }

    /** Deletes the group chats of class cid (when the account leaves it). */
    public synchronized void deleteAllClassChats(long cid) {
        SQLiteDatabase db = open();
        // gid<>0 keeps the one-to-one chats that carry this cid.
        db.delete(TABLE, "owner=? AND cid=? AND gid<>0", new String[]{owner(), String.valueOf(cid)});
        db.close();
        changed(null);
    }
}
