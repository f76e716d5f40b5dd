/*
 * Stores the city list in one SQLite table reached through the shared DBHelper. Both save methods
 * replace the whole table, one with plain statements and one inside a transaction. The readers
 * rebuild City objects by column position, so the column order in the create statement must match
 * the cursor indices used in loadAll and findByName. Every operation acquires a reference on the
 * database before using it.
 */
package com.mirazo.trainticket.city.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirazo.trainticket.city.bean.City;
import com.mirazo.trainticket.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CityDao {
	private static final String TABLE_NAME = "city";
	
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_SECTION = "section";
	private static final String COLUMN_ALPHA = "alpha";
	private static final String COLUMN_PY = "py";
	private static final String COLUMN_CODE = "code";

	private DBHelper dbHelper;
	
	public CityDao(Context context) {
		// The helper comes from DBHelper.getInstance; the database itself is fetched on each call.
		dbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * 获取创建表的sql语句
	 */
	public static String getCreateTableSql() {
		// Columns are declared in the order id, name, key, section, alpha, py, code, which SELECT
		// * returns and the readers read as indices 0 to 6.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE " + " IF NOT EXISTS ").append(TABLE_NAME)
			.append("(")
			.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ")
			.append("," + COLUMN_NAME + " VARCHAR(10)")
			.append("," + COLUMN_KEY + " VARCHAR(32)")
			.append("," + COLUMN_SECTION + " VARCHAR(8)")
			.append("," + COLUMN_ALPHA + " VARCHAR(1)")
			.append("," + COLUMN_PY + " VARCHAR(8)")
			.append("," + COLUMN_CODE + " VARCHAR(8)")
			.append(" )");
		return sb.toString();
	}

	/**
	 * 保存所有城市。保存前清空原城市数据
	 */
	public void saveAll(List<City> cities) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Each call holds its own reference, so its close() leaves the helper's shared handle
		// open for other threads.
		db.acquireReference();
		if (db.isOpen()) {
			db.execSQL("DELETE FROM " + "`" + TABLE_NAME + "`");
			// A null or empty list leaves the table empty after the delete.
			int cityCount = cities == null ? 0 : cities.size();
			for (int i = 0; i < cityCount; i++) {
				City city = cities.get(i);

				ContentValues cv = new ContentValues();
				// The id is written explicitly, so the caller's ids are kept rather than generated
				// by AUTOINCREMENT.
				cv.put(COLUMN_ID, city.getId());
				cv.put(COLUMN_NAME, city.getName());
				cv.put(COLUMN_KEY, city.getKey());
				cv.put(COLUMN_SECTION, city.getSection());
				cv.put(COLUMN_ALPHA, city.getAlpha());
				cv.put(COLUMN_PY, city.getPy());
				cv.put(COLUMN_CODE, city.getCode());
				db.insert(TABLE_NAME, null, cv);
			}
			db.close();
		}
	}

	/**
	 * 事务方式保存所有城市。保存前清空原城市数据
	 */
	public void saveAllInTransaction(List<City> cities) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		// The delete and the inserts commit together or not at all.
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				db.execSQL("DELETE FROM " + "`" + TABLE_NAME + "`");
				int cityCount = cities == null ? 0 : cities.size();
				for (int i = 0; i < cityCount; i++) {
					City city = cities.get(i);

					ContentValues cv = new ContentValues();
					cv.put(COLUMN_ID, city.getId());
					cv.put(COLUMN_NAME, city.getName());
					cv.put(COLUMN_KEY, city.getKey());
					cv.put(COLUMN_SECTION, city.getSection());
					cv.put(COLUMN_ALPHA, city.getAlpha());
					cv.put(COLUMN_PY, city.getPy());
					cv.put(COLUMN_CODE, city.getCode());
					db.insert(TABLE_NAME, null, cv);
				}
				// Any exception skips this call, so endTransaction rolls back the delete as well
				// and the old rows remain.
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public List<City> loadAll() {
		List<City> cities = new ArrayList<City>();
		/* 加载城市列表 */
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		if (db.isOpen()) {
			// WHERE 1 matches every row; an empty table gives an empty list, never null.
			Cursor cursor = db.rawQuery("SELECT * FROM " + "`" + TABLE_NAME
					+ "`" + " WHERE 1", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					City c = new City();
					c.setId(cursor.getInt(0));
					c.setName(cursor.getString(1));
					c.setKey(cursor.getString(2));
					c.setSection(cursor.getString(3));
					c.setAlpha(cursor.getString(4));
					c.setPy(cursor.getString(5));
					c.setCode(cursor.getString(6));
					
					cities.add(c);
				}
				cursor.close();
			}
			db.close();
		}

		return cities;
	}
	
	public City findByName(String name) {
		City city = null;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		if(db.isOpen()) {
			// The name is bound as a parameter, and String.valueOf turns a null name into the text
			// "null"; with LIMIT 1 at most one row is read, and null is returned when nothing
			// matches.
			Cursor cursor = db.rawQuery("SELECT * FROM `"
					+ TABLE_NAME + "` WHERE `name`=? LIMIT 1",
					new String[] { String.valueOf(name) });
			if(cursor != null) {
				while(cursor.moveToNext()) {
					city = new City();
					city.setId(cursor.getInt(0));
					city.setName(cursor.getString(1));
					city.setKey(cursor.getString(2));
					city.setSection(cursor.getString(3));
					city.setAlpha(cursor.getString(4));
					city.setPy(cursor.getString(5));
					city.setCode(cursor.getString(6));
				}
				cursor.close();
			}
			db.close();
		}
		
		return city;
	}
	
	public void deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		if (db.isOpen()) {
			// Removes every row but keeps the table.
			db.execSQL("DELETE FROM " + "`" + TABLE_NAME + "`");
			db.close();
		}
	}
}
