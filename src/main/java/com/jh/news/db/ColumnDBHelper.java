/*
 * Caches, per paper, that paper's parts in one SQLite table, one row per part with its name, logo,
 * write time and up to two default news ids and titles. Reads run on the caller's thread, while
 * each insert or delete is queued on a single-thread executor. Writes therefore run one at a time
 * in submission order, which lets insert(paper) queue the removal of a paper's old rows ahead of
 * its new ones. Each operation takes an extra reference on the shared database and closes only
 * that reference when done, and getInstance hands out one instance built on the application
 * context.
 */
package com.jh.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.net.JHIOException;
import com.jh.news.NewsApplication;
import com.jh.news.model.DefaultNewsDTO;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.ReturnPartDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * table column
 *          <br/>--------------------------------------
 * 			<br/>|partId|partName |logo|   time  |newsId1|  title1 |newsId2| title2| paperId|
 *
 */
public class ColumnDBHelper extends SQLiteOpenHelper {
	private Context context;

	/**
	 * Set on the first getInstance call and returned on every later call.
	 */
	private static ColumnDBHelper mInstance;
	 /**
	  * Created lazily by getmThreadPool and replaced once it has been shut down.
	  */
	 private ExecutorService mThreadPool;
	private static final String TABLE_COLUMNS = "column";

	private static final String TAG = "sql";
	private static final String DIAN = "'";

	private static final String DB_NAME = "column.db";

	private static final String NEWSID1 = "newsId1";

	private static final String NEWSID2 = "newsId2";

	public ColumnDBHelper(Context c) {
		// Schema version 2; onUpgrade does nothing, so an existing table stays as it is when the
		// version rises.
		super(c, DB_NAME, null, 2);

		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// IF NOT EXISTS lets this statement run again without error on a database that already
			// has the table.
			db.execSQL("CREATE TABLE  IF NOT EXISTS column (partId varchar(100),"
					+ "partName varchar(100),"
					+ "logo varchar(512),"
					+ "time bigint ,"
					+ "newsId1 varchar(50), "
					+ "title1 varchar(50),"
					+ "newsId2 varchar(50), "
					+ "title2 varchar(50),"
					+ "paperId varchar(100)"
					+ ");");
		} catch (android.database.SQLException e) {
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

	public List<ReturnPartDTO> getColumnInfo(ReturnPaperDTO paper) {

		final SQLiteDatabase db = getReadableDatabase();
		db.acquireReference(); // released by the close below; the shared database stays open
		Cursor cursor = null;
		List<ReturnPartDTO> proset = new ArrayList<ReturnPartDTO>();
		// The paper id is bound as a parameter, and time holds the moment each row was written, so
		// rows come back in write order, ties aside.
		String sqlString = "SELECT * FROM column " + "where paperId" + "="
						+ "?" + " order by time ;";
		try {
			cursor = db.rawQuery(sqlString, new String[] { String.valueOf(paper.getPaperId()) });
			ReturnPartDTO column;
			while (cursor.moveToNext()) {
				column = new ReturnPartDTO();
				DefaultNewsDTO news1 = new DefaultNewsDTO();
				DefaultNewsDTO news2 = new DefaultNewsDTO();
				List<DefaultNewsDTO> newslist = new ArrayList<DefaultNewsDTO>();
			
				column.setPartId(cursor.getString(cursor.getColumnIndex("partId")));
				column.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
				column.setPartName(cursor.getString(cursor.getColumnIndex("partName")));
				// A null newsId1 or newsId2 means insert left that slot empty, so no news object
				// is built for it; e.g. a row with only newsId1 yields a list of one.
				if(cursor.getString(cursor.getColumnIndex(NEWSID1)) != null){
					news1.setNewsId(cursor.getString(cursor.getColumnIndex(NEWSID1)));
					news1.setNewsTitle(cursor.getString(cursor.getColumnIndex("title1")));
					newslist.add(news1);
				}
				if(cursor.getString(cursor.getColumnIndex(NEWSID2)) != null){
					news2.setNewsId(cursor.getString(cursor.getColumnIndex(NEWSID2)));
					news2.setNewsTitle(cursor.getString(cursor.getColumnIndex("title2")));
					newslist.add(news2);
				}
				// A part with no stored news gets no setDefaultNews call rather than an empty
				// list.
				if(newslist.size() != 0){
					column.setDefaultNews(newslist);
				}
				proset.add(column);
			}

		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			// Releases this read's reference only, so a write running on the executor keeps it open.
			db.close();
		}
		return proset;
	}

	public void insert(ReturnPaperDTO paper) {

		// The delete and each part insert go to the same single-thread executor, so this paper's
		// old rows are removed before any new row is added.
		delete(TABLE_COLUMNS, "paperId = ?",
				new String[] { String.valueOf(paper.getPaperId()) });
		// Needs getReturnPartListDTO() to be non-null; each part is queued as its own insert, in
		// list order.
		List<ReturnPartDTO> list = paper.getReturnPartListDTO().getPartList();
		for (int i = 0; i < list.size(); i++) {
			insert(list.get(i), paper.getPaperId());
		}
	}
	
	//在此处提交删除的版块
	public void delete(final ReturnPartDTO partDTO){

		// Queues a task that calls the three-argument delete, which queues a second task, so the
		// row removal runs after anything already queued when that inner call is made.
		getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ColumnDBHelper.this.delete(TABLE_COLUMNS, "partId = ?",
						new String[] { String.valueOf(partDTO.getPartId()) });
			}
		});
	}
	
	public void insert(final ReturnPartDTO column, final String paperId) {

		getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final SQLiteDatabase db = ColumnDBHelper.this.getWritableDatabase();
				db.acquireReference(); // released by the close below; the shared database stays open
				String sql;
				Object[] bindArgs;

				try {
					// Picks one of three statements by news count: null or empty writes only the
					// part columns, one fills the first slot, and two or more fill both slots;
					// e.g. three default news store news 0 and 1 only.
					if (column.getDefaultNews() != null
							&& !column.getDefaultNews().isEmpty()) {
						if (column.getDefaultNews().size() == 1) {
							sql = "insert into column (partId,"
									+ "partName," + "logo," + "time,"
									+ NEWSID1 + ", " + "title1," + "paperId"
									+ ") values (?,?,?,?,?,?,?) ;";
							// String.valueOf turns each value into text, so a null reference is
							// stored as the string "null".
							bindArgs = new Object[] {
									String.valueOf(column.getPartId()),
									String.valueOf(column.getPartName()),
									String.valueOf(column.getLogo()),
									String.valueOf(System.currentTimeMillis()),
									String.valueOf(column.getDefaultNews().get(0).getNewsId()),
									String.valueOf(column.getDefaultNews().get(0).getNewsTitle()),
									String.valueOf(paperId) };
						} else {
							sql = "insert into column (partId,"
									+ "partName," + "logo," + "time,"
									+ NEWSID1 + ", " + "title1 ,"

									+ NEWSID2 + " , " + "title2 ,"

									+ "paperId" + ") values (?,?,?,?,?,?,?,?,?) ;";
							bindArgs = new Object[] {
									String.valueOf(column.getPartId()),
									String.valueOf(column.getPartName()),
									String.valueOf(column.getLogo()),
									String.valueOf(System.currentTimeMillis()),
									String.valueOf(column.getDefaultNews().get(0).getNewsId()),
									String.valueOf(column.getDefaultNews().get(0).getNewsTitle()),
									String.valueOf(column.getDefaultNews().get(1).getNewsId()),
									String.valueOf(column.getDefaultNews().get(1).getNewsTitle()),
									String.valueOf(paperId) };
						}

					} else {

						sql = "insert into column (" + "partId," + "partName,"
								+ "logo," + "time," + "paperId"
								+ ") values (?,?,?,?,?) ;";
						bindArgs = new Object[] {
								String.valueOf(column.getPartId()),
								String.valueOf(column.getPartName()),
								String.valueOf(column.getLogo()),
								String.valueOf(System.currentTimeMillis()),
								String.valueOf(paperId) };

					}

					// An SQL, state or null-pointer failure is printed and the row is not written,
					// and the close after the try still runs.
					db.execSQL(sql, bindArgs);
				} catch (android.database.SQLException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
				// Releases this write's reference only, so a read on another thread keeps it open.
				db.close();
			}
		});

	}

	public void delete(final String tableName, final String deleteCondition,
			final String[] deleteArgs) {
		getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final SQLiteDatabase db = ColumnDBHelper.this.getWritableDatabase();
				db.acquireReference(); // released by the close below; the shared database stays open
				try {
					// Runs on the executor thread, so the caller returns before the rows are
					// removed and learns nothing of the outcome.
					db.delete(tableName, deleteCondition, deleteArgs);

				} 
				
					catch(NullPointerException e) {
				    	
				    	e.printStackTrace(); 
				    	
				    } catch(IndexOutOfBoundsException e) {
				    	
				    	e.printStackTrace(); 
				    	
				    } catch(RejectedExecutionException e) {
				    	
				    	e.printStackTrace(); 
				    	
				    } catch (JHIOException e) {

						e.printStackTrace();

					}catch (android.database.SQLException e) {
					
					e.printStackTrace();
				
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		});
		
	}
	
	public static ColumnDBHelper getInstance(){
		
		// Built on the first call from the application context, so the helper holds no activity.
		if(mInstance == null){
			
			mInstance = new ColumnDBHelper(NewsApplication.getInstance());
		}
		
		return mInstance;
	}
	
	public ExecutorService getmThreadPool() {
		
        // A single worker thread keeps queued writes in submission order, and a fresh executor
        // replaces a shut-down one so later writes are still accepted.
        if (mThreadPool == null) {
        	
            mThreadPool = Executors.newSingleThreadExecutor();
            
        } else if(mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
        	
            mThreadPool = Executors.newSingleThreadExecutor();
        }
       
        return mThreadPool;
    }
	
	public void shutdown() {
		if(mThreadPool != null) {

			// shutdownNow interrupts the running task and drops queued ones, so writes that have
			// not started are lost; the next getmThreadPool call builds a new executor.
			mThreadPool.shutdownNow();
			
    	}
    }

}
