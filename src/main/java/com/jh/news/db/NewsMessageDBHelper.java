/*
 * Stores pushed messages in a SQLite table and keeps a separate unread flag in shared preferences.
 * insert appends a message with the time it carries. getNewsMessage reads every row back as a
 * NewsMessage with its generated id, and delete removes one row by that id while clear removes all
 * of them. The flag methods are static and touch only preferences, so they never open the
 * database.
 */
package com.jh.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.model.NewsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed messages of the message centre, and the unread flag the settings badge shows.
 *          <br/>--------------------------------------
 * 			<br/>table message |id|content|time|
 */
public class NewsMessageDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "message.db";

	private static final String TABLE_MESSAGE = "message";

	private static final String PREFERENCE = "news_message";

	private static final String KEY_UNREAD = "unread";

	public NewsMessageDBHelper(Context c) {
		super(c, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids only grow, so an id read back still names one row even after other
		// rows were deleted.
		db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "content text,"
				+ "time bigint"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The message's own id is not written; the database assigns a new one, so inserting the same
	 * object twice gives two rows.
	 */
	public void insert(NewsMessage message) {
		ContentValues values = new ContentValues();
		values.put("content", message.getContent());
		values.put("time", message.getTime());
		getWritableDatabase().insert(TABLE_MESSAGE, null, values);
	}

	/**
	 * Newest first.
	 */
	public List<NewsMessage> getNewsMessage() {
		List<NewsMessage> messages = new ArrayList<NewsMessage>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT id, content, time FROM message ORDER BY time DESC, id DESC;", null);
		while (cursor.moveToNext()) {
			messages.add(new NewsMessage(cursor.getLong(0), cursor.getString(1),
					cursor.getLong(2)));
		}
		cursor.close();
		return messages;
	}

	/**
	 * Needs the id read back from the database. A message built from a JHMessage has id 0, which
	 * AUTOINCREMENT never assigns, so deleting it removes nothing.
	 */
	public void delete(NewsMessage message) {
		getWritableDatabase().delete(TABLE_MESSAGE, "id = ?",
				new String[] { String.valueOf(message.getId()) });
	}

	public void clear() {
		getWritableDatabase().delete(TABLE_MESSAGE, null, null);
	}

	/**
	 * The unread flag: 1 once a message has arrived, 0 after the message centre was opened.
	 */
	public static int getUserPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt(KEY_UNREAD, 0);
	}

	public static void setUserPreferences(Context context, int unread) {
		// commit writes synchronously, so a read right after it sees the new value.
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putInt(KEY_UNREAD, unread).commit();
	}
}
