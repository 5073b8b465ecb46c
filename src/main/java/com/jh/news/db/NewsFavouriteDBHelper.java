/*
 * Keeps one favourite flag per news and user in a SQLite table keyed by the pair (newsId, userId),
 * so each pair has at most one row. add and setGoodState write through replace, which overwrites
 * that pair's earlier row, and isFavourite reads goodState back. Callers share one instance
 * through getInstance.
 */
package com.jh.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.NewsApplication;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.model.User;

import java.util.List;

/**
 * Per user, whether a news is among the favourites: goodState 1 after the favourites list
 * showed it or the article added it, 0 after it was removed. The article reads it.
 *          <br/>--------------------------------------
 * 			<br/>table favourite |newsId|userId|goodState|
 */
public class NewsFavouriteDBHelper extends SQLiteOpenHelper {

	/**
	 * The shared helper that getInstance creates on its first call.
	 */
	private static NewsFavouriteDBHelper mInstance;

	private static final String DB_NAME = "favourite.db";

	private static final String TABLE_FAVOURITE = "favourite";

	public NewsFavouriteDBHelper(Context c) {
		super(c, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key is what lets replace overwrite the earlier row of the same
		// news and user instead of adding a second one.
		db.execSQL("CREATE TABLE favourite (newsId varchar(50),"
				+ "userId varchar(50),"
				+ "goodState int(1),"
				+ "PRIMARY KEY (newsId, userId)"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Marks the news as favourites of the current user.
	 */
	public void add(List<ReturnNewsDTO> newsList) {
		// Read once, so every news in the batch is stored for the same user.
		String userId = User.getUserPreferenceId();
		SQLiteDatabase db = getWritableDatabase();
		// The rows are committed together only when the loop finishes. An exception skips
		// setTransactionSuccessful, so endTransaction rolls back every row of the batch.
		db.beginTransaction();
		try {
			for (ReturnNewsDTO news : newsList) {
				db.replace(TABLE_FAVOURITE, null, values(1, news.getNewsId(), userId));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void setGoodState(int state, String newsId, String userId) {
		// The state is stored as given. isFavourite counts only 1, so 0 or any other value reads
		// as not favourite.
		getWritableDatabase().replace(TABLE_FAVOURITE, null, values(state, newsId, userId));
	}

	/**
	 * Whether goodState is 1 for this news and user; false for a null id.
	 */
	public boolean isFavourite(String newsId, String userId) {
		if (newsId == null || userId == null) {
			return false;
		}
		Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[] { "goodState" },
				"newsId = ? AND userId = ?", new String[] { newsId, userId }, null, null, null);
		// A pair with no row (moveToFirst false) also gives false.
		boolean favourite = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return favourite;
	}

	private static ContentValues values(int state, String newsId, String userId) {
		ContentValues values = new ContentValues();
		values.put("newsId", newsId);
		values.put("userId", userId);
		values.put("goodState", state);
		return values;
	}

	/**
	 * Created lazily on first call, using the application instance as context.
	 */
	public static synchronized NewsFavouriteDBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new NewsFavouriteDBHelper(NewsApplication.getInstance());
		}
		return mInstance;
	}
}
