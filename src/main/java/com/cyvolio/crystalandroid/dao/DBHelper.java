/*
 * SQLite store for system messages in one table keyed by server id. getInstance hands out a single
 * helper per application context. insertMsgs upserts a batch in one transaction, getMaxServId
 * gives the highest server id kept, and queryAllMsg reads every row back with the newest server id
 * first.
 */
package com.cyvolio.crystalandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvolio.crystalandroid.bean.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：系统消息
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "crystal.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_MSG = "sys_msg";

	private static DBHelper mInstance;
	private final Context mContext;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * One helper per application context (a new application gets a new helper).
	 */
	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The helper is rebuilt only if the application context differs from the one it holds;
		// synchronized keeps two threads from building two helpers at once.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new DBHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE serv_id is what lets insertMsgs replace a message instead of storing it
		// twice; _id is only a local row number.
		db.execSQL("CREATE TABLE " + TABLE_MSG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, serv_id INTEGER UNIQUE, "
				+ "title TEXT, content TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored message.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG);
		onCreate(db);
	}

	/**
	 * 本地系统消息的最大服务端id，没有消息时为0
	 */
	public long getMaxServId() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(serv_id) FROM " + TABLE_MSG, null);
		try {
			// MAX over an empty table still returns one row holding NULL, which getLong reads as
			// 0.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * A message already kept (same server id) is replaced.
	 */
	public void insertMsgs(List<Msg> msgs) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Msg msg : msgs) {
				ContentValues values = new ContentValues();
				values.put("serv_id", msg.getServId());
				values.put("title", msg.getTitle());
				values.put("content", msg.getContent());
				values.put("time", msg.getTime());
				// On a serv_id that already exists, REPLACE deletes the old row and inserts the
				// new one, e.g. inserting serv_id 7 twice leaves one row with the later title.
				db.insertWithOnConflict(TABLE_MSG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Without this call endTransaction rolls back, so an exception partway through leaves
			// none of the batch stored.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 所有系统消息，新的在前
	 */
	public List<Msg> queryAllMsg() {
		List<Msg> msgs = new ArrayList<Msg>();
		Cursor cursor = getReadableDatabase().query(TABLE_MSG, new String[] { "serv_id", "title", "content", "time" },
				null, null, null, null, "serv_id DESC");
		try {
			while (cursor.moveToNext()) {
				Msg msg = new Msg();
				// Indexes 0 to 3 follow the column order given in the projection.
				msg.setServId(cursor.getLong(0));
				msg.setTitle(cursor.getString(1));
				msg.setContent(cursor.getString(2));
				msg.setTime(cursor.getString(3));
				msgs.add(msg);
			}
		} finally {
			cursor.close();
		}
		return msgs;
	}
}
