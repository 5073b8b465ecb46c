/*
 * Opens the collection database with OrmLite, creating the five behaviour tables on first use.
 * When the stored version is older than DATABASE_VERSION, it drops and recreates them all, so rows
 * kept before an upgrade are lost. getInstance hands out one shared helper, built from the first
 * context passed, and getDao4class gives a DAO for one of the table classes.
 */
package com.jh.common.collect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CollectDataOrmUtil extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "jhcs.db";
	private static final int DATABASE_VERSION = 2;
	private static CollectDataOrmUtil instance = null;
	protected Dao dao = null; // OrmLite的数据库访问对象Dao
	public SQLiteDatabase temp_db = null;
	
	public CollectDataOrmUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static CollectDataOrmUtil getInstance(Context context) {
		if (instance == null)
			instance = new CollectDataOrmUtil(context);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db,
			ConnectionSource connectionSource) {
		System.out.println("开始创建了吗？");
		// Keeps the database handed to onCreate; it stays null unless this helper created the
		// tables.
		temp_db = db;
		try {
			TableUtils.createTable(connectionSource, BehaviourLocationDTO.class);
			TableUtils.createTable(connectionSource, BehaviourOperateDTO.class);
			TableUtils.createTable(connectionSource, BehaviourSessionDTO.class);
			TableUtils.createTable(connectionSource, BehaviourAppInfoDTO.class);
			TableUtils.createTable(connectionSource, BehaviourEquipmentInfoDTO.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Each drop has its own try, so a failure on one table does not stop the others;
		// ignoreErrors true also lets a missing table pass.
		try {
			TableUtils.dropTable(connectionSource, BehaviourLocationDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourOperateDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourSessionDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourAppInfoDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourEquipmentInfoDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		onCreate(db, connectionSource);
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Stores the DAO in the shared dao field before returning it; if getDao throws, the value from
	 * the last successful call (or null) is returned.
	 */
	public Dao getDao4class(Class clazz) {
        try {  
            dao = getDao(clazz);
        } catch (Exception e) {  
            e.printStackTrace();  
        }
		return dao;
	}
}
