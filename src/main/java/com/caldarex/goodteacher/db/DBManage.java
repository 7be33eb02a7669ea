/*
 * Writes chat messages to one SQLite table and reads them back as per-partner summaries, unread
 * counts and full conversations, always filtered by the logged-in account's LoginPhone. Each
 * database call is wrapped in one static lock shared by all instances, so reads and writes from
 * different threads run one at a time. Messages are marked read per partner, and rows are removed
 * per partner or per account.
 */
package com.caldarex.goodteacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天记录本地数据库
 * Table XmppMessageHistory holds every chat message of every account that logged in on this
 * device; LoginPhone is the account, Phone the chat partner.
 */
public class DBManage {

	public static final String DB_NAME = "GoodTeacher.db";
	public static final String TABLE = "XmppMessageHistory";

	// Activities and the XMPP listener thread use their own DBManage at once
	private static final Object LOCK = new Object();

	/**
	 * Each instance has its own helper; the static lock is what serializes access across them.
	 */
	private DBHelper helper = null;

	public DBManage(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 插入一条消息；自己发出的消息记为已读，收到的记为未读
	 */
	public void insertMessage(String phone, String loginUserPhone, String sendFriendName, String head, String body, String time, boolean isSend) {
		ContentValues values = new ContentValues();
		values.put("LoginPhone", loginUserPhone);
		values.put("Phone", phone);
		values.put("SendFriendName", sendFriendName);
		values.put("Head", head);
		values.put("Body", body);
		values.put("Time", time);
		values.put("IsSend", isSend ? 1 : 0);
		// IsRead follows isSend: sent rows start read and received ones unread, so only received
		// messages ever count as unread.
		values.put("IsRead", isSend ? 1 : 0);
		synchronized (LOCK) {
			helper.getWritableDatabase().insert(TABLE, null, values);
		}
	}

	/**
	 * 会话列表：每个聊天对象一行，最后一条消息、时间和未读条数；最近的会话在前
	 */
	public List<Map<String, String>> queryUnreadMessage(String loginUserPhone) {
		// Keyed by partner phone. LinkedHashMap keeps the order in which partners are first seen,
		// which, with _id DESC, puts the newest conversation first.
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		synchronized (LOCK) {
			Cursor cursor = helper.getReadableDatabase().query(TABLE,
					new String[] { "Phone", "SendFriendName", "Head", "Body", "Time", "IsRead" },
					"LoginPhone=?", new String[] { loginUserPhone }, null, null, "_id DESC");
			while (cursor.moveToNext()) {
				String phone = cursor.getString(0);
				Map<String, String> map = rows.get(phone);
				// The first row seen for a partner is its newest, so the name, head, body and time
				// come from the latest message. For example, rows for A (id 5, unread), B (id 4,
				// read) and A (id 3, unread) give A with count 2, then B with count 0.
				if (map == null) {
					map = new HashMap<String, String>();
					map.put("Phone", phone);
					map.put("SendFriendName", cursor.getString(1));
					map.put("Head", cursor.getString(2));
					map.put("Body", cursor.getString(3));
					map.put("Time", cursor.getString(4));
					map.put("Count", "0");
					rows.put(phone, map);
				}
				// Every unread row of the partner, not only the first one, adds one to the count
				// text.
				if (cursor.getInt(5) == 0) {
					map.put("Count", String.valueOf(Integer.parseInt(map.get("Count")) + 1));
				}
			}
			cursor.close();
		}
		return new ArrayList<Map<String, String>>(rows.values());
	}

	/**
	 * 全部未读消息条数，没有时为 "0"
	 */
	public String queryAllUnreadMessage(String loginUserPhone) {
		String count = "0";
		synchronized (LOCK) {
			Cursor cursor = helper.getReadableDatabase().rawQuery(
					"SELECT COUNT(*) FROM " + TABLE + " WHERE LoginPhone=? AND IsRead=0",
					new String[] { loginUserPhone });
			// COUNT returns one row, so the check normally passes; without a row the 0 default
			// stays.
			if (cursor.moveToFirst()) {
				count = String.valueOf(cursor.getInt(0));
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * 与一个聊天对象的全部记录，先发的在前；IsSend "1" 为自己发出
	 */
	public List<Map<String, String>> queryHistory(String phone, String loginUserPhone) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (LOCK) {
			// Ordered oldest first by _id, so insertion order is display order. IsSend comes back
			// as the text 1 or 0.
			Cursor cursor = helper.getReadableDatabase().query(TABLE,
					new String[] { "Phone", "SendFriendName", "Head", "Body", "Time", "IsSend" },
					"LoginPhone=? AND Phone=?", new String[] { loginUserPhone, phone }, null, null, "_id ASC");
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Phone", cursor.getString(0));
				map.put("SendFriendName", cursor.getString(1));
				map.put("Head", cursor.getString(2));
				map.put("Body", cursor.getString(3));
				map.put("Time", cursor.getString(4));
				map.put("IsSend", cursor.getString(5));
				list.add(map);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 与一个聊天对象的消息全部标为已读
	 */
	public void updateRead(String phone, String loginUserPhone) {
		ContentValues values = new ContentValues();
		values.put("IsRead", 1);
		synchronized (LOCK) {
			helper.getWritableDatabase().update(TABLE, values, "LoginPhone=? AND Phone=?",
					new String[] { loginUserPhone, phone });
		}
	}

	/**
	 * 删除与一个聊天对象的会话
	 */
	public void delAll(String phone, String loginUserPhone) {
		synchronized (LOCK) {
			helper.getWritableDatabase().delete(TABLE, "LoginPhone=? AND Phone=?",
					new String[] { loginUserPhone, phone });
		}
	}

	/**
	 * 清空当前账号在表 table 中的全部记录
	 */
	public void delAllHistory(String table, String loginUserPhone) {
		synchronized (LOCK) {
			// Works on any table that has a LoginPhone column; with TABLE it clears every
			// conversation of the account.
			helper.getWritableDatabase().delete(table, "LoginPhone=?", new String[] { loginUserPhone });
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// Version 1. onCreate runs only when the database file does not exist yet, and
			// onUpgrade is not reached while the version stays 1.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " LoginPhone TEXT, Phone TEXT, SendFriendName TEXT, Head TEXT,"
					+ " Body TEXT, Time TEXT, IsSend INTEGER, IsRead INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
