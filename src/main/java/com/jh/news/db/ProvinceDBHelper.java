/*
 * Holds the province and city lists in a SQLite database that onCreate fills from a raw text
 * resource the first time the database is opened. Queries build ProvinceDTO and CityDTO from the
 * row's columns, ordered by row id, which follows the file's line order. The filtered queries keep
 * only the rows whose hasPaper flag the update methods have set. A city points at its province by
 * the province's row id stored as text, which is the value ProvinceDTO.getId returns and
 * getCityDTOs matches.
 */
package com.jh.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.CityDTO;
import com.jh.news.model.ProvinceDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provinces and cities with their codes and a has-paper flag, filled from res/raw/area when the
 * database is created. Every flag starts at 0; the codes QueryDemonstratePapers answers set them
 * to 1.
 *          <br/>--------------------------------------
 * 			<br/>table province |id|code|name|hasPaper|
 * 			<br/>table city     |id|code|name|provinceId|hasPaper|
 */
public class ProvinceDBHelper extends SQLiteOpenHelper {
	/**
	 * Kept for onCreate, which runs on the first database access after construction and needs
	 * resources to read the area file.
	 */
	private Context context;

	private static ProvinceDBHelper mInstance;
	/**
	 * Created by getmThreadPool, not by the constructor.
	 */
	private ExecutorService mThreadPool;

	private static final String DB_NAME = "area.db";

	/**
	 * The column order readProvince expects: 0 id, 1 code, 2 name.
	 */
	private static final String PROVINCE_COLUMNS = "id, code, name";
	/**
	 * The column order readCity expects: 0 id, 1 code, 2 name, 3 provinceId.
	 */
	private static final String CITY_COLUMNS = "id, code, name, provinceId";

	public ProvinceDBHelper(Context c) {
		super(c, DB_NAME, null, 1);

		context = c;
	}

	/**
	 * Creates both tables and loads the area file. A line reads "province code name" or
	 * "city code name provinceCode"; blank lines and lines starting with # are skipped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE province (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "code varchar(20),"
				+ "name varchar(50),"
				+ "hasPaper int(1) DEFAULT 0"
				+ ");");
		// provinceId is text because city rows are matched against the string id of a ProvinceDTO.
		db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "code varchar(20),"
				+ "name varchar(50),"
				+ "provinceId varchar(20),"
				+ "hasPaper int(1) DEFAULT 0"
				+ ");");

		// Maps each province code to the row id its insert returned, so later city lines can name
		// their province by code. A province line must therefore come before its cities in the
		// file.
		Map<String, Long> provinceIds = new HashMap<String, Long>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
				.openRawResource(R.raw.area), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// Fields are split on any run of whitespace, so a name cannot contain spaces. A
				// city line needs four fields and a province line three.
				String[] fields = line.split("\\s+");
				ContentValues values = new ContentValues();
				values.put("code", fields[1]);
				values.put("name", fields[2]);
				// Any first field other than province is taken as a city line.
				if ("province".equals(fields[0])) {
					provinceIds.put(fields[1], db.insert("province", null, values));
				} else {
					// For example, a city line naming a province whose insert returned row id 3
					// stores the text "3".
					values.put("provinceId", String.valueOf(provinceIds.get(fields[3])));
					db.insert("city", null, values);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * In file order; all = false keeps the provinces marked as having papers.
	 */
	public List<ProvinceDTO> getProvinceDTOs(boolean all) {
		List<ProvinceDTO> provinces = new ArrayList<ProvinceDTO>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT " + PROVINCE_COLUMNS
				+ " FROM province" + (all ? "" : " WHERE hasPaper = 1") + " ORDER BY id;", null);
		while (cursor.moveToNext()) {
			provinces.add(readProvince(cursor));
		}
		cursor.close();
		return provinces;
	}

	public List<CityDTO> getCityDTOs(ProvinceDTO province, boolean all) {
		// Passes the province's row id, the same value city rows store in provinceId.
		return getCityDTOs(province == null ? null : province.getId(), all);
	}

	/**
	 * The province's cities in file order; all = false keeps those marked as having papers. A
	 * null id gives an empty list.
	 */
	public List<CityDTO> getCityDTOs(String provinceId, boolean all) {
		List<CityDTO> cities = new ArrayList<CityDTO>();
		if (provinceId == null) {
			return cities;
		}
		// The id is bound as an argument, so it is compared as text against the stored provinceId.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT " + CITY_COLUMNS
				+ " FROM city WHERE provinceId = ?" + (all ? "" : " AND hasPaper = 1")
				+ " ORDER BY id;", new String[] { provinceId });
		while (cursor.moveToNext()) {
			cities.add(readCity(cursor));
		}
		cursor.close();
		return cities;
	}

	/**
	 * Null when the id is null or unknown.
	 */
	public ProvinceDTO getProvinceDTOByProvinceId(String provinceId) {
		return getProvince("id", provinceId);
	}

	/**
	 * Null when the code is null or unknown.
	 */
	public ProvinceDTO getProvinceDTOByProvinceCode(String provinceCode) {
		return getProvince("code", provinceCode);
	}

	/**
	 * Null when the code is null or unknown.
	 */
	public CityDTO getCityDTOByCityCode(String cityCode) {
		if (cityCode == null) {
			return null;
		}
		CityDTO city = null;
		Cursor cursor = getReadableDatabase().rawQuery("SELECT " + CITY_COLUMNS
				+ " FROM city WHERE code = ?;", new String[] { cityCode });
		// If a code appears more than once, only the first row is read.
		if (cursor.moveToFirst()) {
			city = readCity(cursor);
		}
		cursor.close();
		return city;
	}

	/**
	 * Marks the provinces whose codes are listed as having papers. The argument is a list of
	 * quoted SQL literals, e.g. '110000','120000', as DatabaseUtils.sqlEscapeString gives them.
	 */
	public void updateProvinceHasPaper(String inList) {
		getWritableDatabase().execSQL("UPDATE province SET hasPaper = 1 WHERE code IN ("
				+ inList + ");");
	}

	/**
	 * Marks the cities whose codes are listed as having papers; the argument as for
	 * updateProvinceHasPaper.
	 */
	public void updateCityHasPaper(String inList) {
		getWritableDatabase().execSQL("UPDATE city SET hasPaper = 1 WHERE code IN ("
				+ inList + ");");
	}

	/**
	 * column is pasted into the SQL text, so callers pass only the fixed names id and code; the
	 * value itself is bound.
	 */
	private ProvinceDTO getProvince(String column, String value) {
		if (value == null) {
			return null;
		}
		ProvinceDTO province = null;
		Cursor cursor = getReadableDatabase().rawQuery("SELECT " + PROVINCE_COLUMNS
				+ " FROM province WHERE " + column + " = ?;", new String[] { value });
		if (cursor.moveToFirst()) {
			province = readProvince(cursor);
		}
		cursor.close();
		return province;
	}

	private static ProvinceDTO readProvince(Cursor cursor) {
		return new ProvinceDTO(cursor.getString(0), cursor.getString(1), cursor.getString(2));
	}

	private static CityDTO readCity(Cursor cursor) {
		return new CityDTO(cursor.getString(0), cursor.getString(1), cursor.getString(2),
				cursor.getString(3));
	}

	/**
	 * Created lazily on first call, using the application instance as context.
	 */
	public static synchronized ProvinceDBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ProvinceDBHelper(NewsApplication.getInstance());
		}
		return mInstance;
	}

	/**
	 * A single-thread pool for work around the area data; a pool that was shut down is
	 * replaced on the next call.
	 */
	public ExecutorService getmThreadPool() {
		// Once a caller has shut the pool down, the next call gets a fresh single-thread pool
		// instead of one that rejects tasks.
		if (mThreadPool == null || mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
			mThreadPool = Executors.newSingleThreadExecutor();
		}
		return mThreadPool;
	}
}
