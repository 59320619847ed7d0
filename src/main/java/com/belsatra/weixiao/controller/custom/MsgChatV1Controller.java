package com.belsatra.weixiao.controller.custom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belsatra.weixiao.MainApplication;

/**
 * The account's chats kept on the device (the "chat" table of chats.db, one row per chat, by class cid).
 */
public class MsgChatV1Controller {

    private static MsgChatV1Controller instance;

    public static synchronized MsgChatV1Controller getInstance() {
        if (instance == null) {
            instance = new MsgChatV1Controller();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = MainApplication.getContext().openOrCreateDatabase("chats.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS chat (id INTEGER PRIMARY KEY, cid INTEGER, json TEXT)");
        return db;
    }

    /** Drops the chats of class cid (after leaving it). */
    public void deleteAllClassChats(long cid) {
        db().delete("chat", "cid = ?", new String[]{String.valueOf(cid)});
    }
}
