/*
 * Caches news items per part in one SQLite table, each row holding an item's id, photo, URL,
 * title, a short abstract of its content, its counters, its creation date and the moment it was
 * written. Every method here runs on the caller's thread. Each takes an extra reference on the
 * database that the helper shares and closes only that reference afterwards. getColumnNews reads a
 * part's items back in write order, insert adds one item, and the two delete methods remove rows
 * by part id or by news id.
 */
package com.jh.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.net.JHIOException;
import com.jh.news.NewsApplication;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.model.ReturnPartDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * table newslist
 *          <br/>--------------------------------------
 * 			<br/>| newsId | newsPhoto |newsUrl |title|time  | content|commentCount|favoriteCount| praisesCount |viewCount| partId | createDate |

 *
 */
public class NewsDBHelper extends SQLiteOpenHelper {
	private Context context;

	private static NewsDBHelper mInstance;

	/**
	 * Length of the content abstract kept in the content column.
	 */
	private static final int INSERTSUBSTRING = 20;

	private static final String DB_NAME = "newslist.db";

	private static final String TABLE_NEWS = "newslist";
	
	private static final String TAG = "sql";


	public NewsDBHelper(Context c) {
		// Schema version 2 with an empty onUpgrade, so a database created under another version
		// keeps its existing table.
		super(c, DB_NAME, null, 2);

		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS makes a repeated create harmless when the table is already there.
			db.execSQL("CREATE TABLE  IF NOT EXISTS newslist (newsId varchar(50),"
					+ "newsPhoto varchar(512),"
					+ "newsUrl varchar(50), "
					+ "title varchar(50),"
					+ "time bigint ,"
					+ "content varchar(50),"
					+ "commentCount int(10),"
					+ "favoriteCount int(10),"
					
					+ "praisesCount int(10),"
					+ "viewCount int(10),"
					
					+ "partId varchar(100),"
					+ "createDate bigint"
					+ ");");
		}  catch (android.database.SQLException e) {
			e.printStackTrace();

		} catch (IllegalStateException e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	public List<ReturnNewsDTO> getColumnNews(ReturnPartDTO column) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ReturnNewsDTO> proset = new ArrayList<ReturnNewsDTO>();
		// String.valueOf makes a null part id the text "null", which matches only rows that insert
		// stored with that same text.
		String partId = String.valueOf(column.getPartId());
		// Ordering by time, the write moment set by insert, returns items in the order they were
		// cached, ties aside.
		String sqlString = String.format("SELECT * FROM %s where partId=? order by time ;", TABLE_NEWS);

		try {
			db = getReadableDatabase();
			db.acquireReference(); // released by the close below; the shared database stays open
			cursor = db.rawQuery(sqlString, new String[] { partId });
			ReturnNewsDTO news;
			while (cursor.moveToNext()) {
				news = new ReturnNewsDTO();
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setNewsId(cursor.getString(cursor.getColumnIndex("newsId")));
				news.setNewsPhoto(cursor.getString(cursor.getColumnIndex("newsPhoto")));
				news.setNewsUrl(cursor.getString(cursor.getColumnIndex("newsUrl")));
				
				news.setFavoriteCount(cursor.getInt(cursor.getColumnIndex("favoriteCount")));
				
				news.setPraisesCount(cursor.getInt(cursor.getColumnIndex("praisesCount")));
				news.setViewCount(cursor.getInt(cursor.getColumnIndex("viewCount")));
				news.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
				news.setContent(cursor.getString(cursor.getColumnIndex("content")));
				
				// createDate holds epoch milliseconds and is turned back into a Date here.
				news.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("createDate"))));
				
				proset.add(news);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// The cursor and the database reference are closed after the try, whether or not the read
		// failed.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return proset;
	}

	public boolean insert(ReturnNewsDTO news, String partId) {
		String abstractContent;
		SQLiteDatabase db = null;
		String sql;

		try {
			// The abstract is the first INSERTSUBSTRING characters, or the whole content when it
			// is shorter. A null content stores an empty abstract.
			abstractContent = news.getContent().substring(0, INSERTSUBSTRING);
		} catch (NullPointerException e) {
			e.printStackTrace();
			abstractContent = "";
		} catch(IndexOutOfBoundsException e) {

			e.printStackTrace();
			// E.g. a 30-character content is cut to 20 characters by the substring above, while an
			// 8-character one lands here and is kept in full.
			abstractContent = news.getContent().substring(0, news.getContent().length());

		} catch(RejectedExecutionException e) {

		e.printStackTrace();
		abstractContent = news.getContent().substring(0, news.getContent().length());

		} catch (JHIOException e) {

		e.printStackTrace();
		abstractContent = news.getContent().substring(0, news.getContent().length());

		}
		try {
			db = getWritableDatabase();
			db.acquireReference(); // released by the close below; the shared database stays open

			// time is the moment of this insert and drives the order in getColumnNews, while
			// createDate is the item's own date in epoch milliseconds.
			sql = "insert into newslist (" + "newsId," + "newsUrl,"
					+ "newsPhoto," + "title," + "time," + "content," 
					+ "commentCount," + "favoriteCount," + "praisesCount," + "viewCount,"
					+ "partId," + "createDate"
					+ ") values (?,?,?,?,?,?,?,?,?,?,?,?) ;";
			// Every value, counters included, is bound as text through String.valueOf, so a null
			// reference becomes the string "null".
			Object[] bindArgs = new Object[] {
					String.valueOf(news.getNewsId()), String.valueOf(news.getNewsUrl()),
					String.valueOf(news.getNewsPhoto()), String.valueOf(news.getTitle()),
					String.valueOf(System.currentTimeMillis()), String.valueOf(abstractContent),
					String.valueOf(news.getCommentCount()), String.valueOf(news.getFavoriteCount()),
					String.valueOf(news.getPraisesCount()), String.valueOf(news.getViewCount()),
					String.valueOf(partId), String.valueOf(news.getCreatedDate().getTime()) };
			db.execSQL(sql, bindArgs);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} 
		if (db != null) {
			db.close();
		}
		return false;

	}

	public boolean delete(String partId,
			String[] deleteArgs) {

		try {
			final SQLiteDatabase db = getWritableDatabase();
			db.acquireReference(); // released by the close below; the shared database stays open

			// Only partId is bound: the clause has one placeholder, so deleteArgs cannot add to it.
			String[] whereArgs = new String[] { String.valueOf(partId) };

			// db.delete returns the number of rows removed, so the result is true when at least
			// one item of the part was cached.
			boolean result = db.delete(TABLE_NEWS,
					"partId = ?", whereArgs) > 0;

			db.close();
			return result;
		} 
		
		catch(NullPointerException e) {
	    	
	    	e.printStackTrace(); 
	    	
	    } catch(IndexOutOfBoundsException e) {
	    	
	    	e.printStackTrace(); 
	    	
	    } catch(RejectedExecutionException e) {
	    	
	    	e.printStackTrace(); 
	    	
	    } catch (JHIOException e) {

			e.printStackTrace();

		}

		return false;
	}
	
	/**
	 * Removes one cached item by its news id and returns true when a row matched; an SQL failure
	 * is printed and gives false.
	 */
	public boolean delete(final ReturnNewsDTO news){
		boolean result = false;
		
		try {
			final SQLiteDatabase db = getWritableDatabase();
			db.acquireReference(); // released by the close below; the shared database stays open

			result= db.delete(TABLE_NEWS,
					"newsId = ?", new String[] { String.valueOf(news.getNewsId()) }) > 0;

			db.close();
		} catch (android.database.SQLException e) {
			
			e.printStackTrace();
		}

		return result;
	}
	
	public static NewsDBHelper getInstance(){
		
		// Built on the first call from the application context and returned on every later call.
		if(mInstance == null){
			
			mInstance = new NewsDBHelper(NewsApplication.getInstance());
		}
		
		return mInstance;
	}

}
