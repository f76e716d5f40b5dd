/*
 * Stores passenger records in a local SQLite table through the shared DBHelper, and reads them
 * back. createTableSql builds the table's DDL. queryAll reads every row and keeps those whose uid
 * matches. replaceAll empties the table, then inserts the given list. queryAll reads columns by
 * position, so it depends on the column order fixed in createTableSql. Each query method gets a
 * database from the helper and closes it before returning.
 */
package com.mirazo.trainticket.passenger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirazo.trainticket.db.DBHelper;
import com.mirazo.trainticket.passenger.bean.Passenger;

import java.util.ArrayList;
import java.util.List;

public class PassengerDao {

	/**
	 * Helper obtained once from DBHelper.getInstance in the constructor; each method asks it for a
	 * database and closes that database itself.
	 */
	private DBHelper dbHelper;

	private static final String tableName = "passenger";
	private static final String idColumn = "id";
	private static final String uidColumn = "uid";
	private static final String nameColumn = "name";
	private static final String mobileColumn = "mobile";
	private static final String addressColumn = "address";
	private static final String typeColumn = "type";
	private static final String delColumn = "del";
	private static final String birthdayColumn = "birthday";
	private static final String identifyColumn = "identify";
	private static final String identifyTypeColumn = "identify_type";

	public PassengerDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * The column order here fixes the indexes 0 to 9 that queryAll reads by position, so a new or
	 * moved column must be matched there. IF NOT EXISTS makes running this again on an existing
	 * table a no-op.
	 */
	public static String createTableSql() {
		StringBuffer sb = new StringBuffer("CREATE TABLE ");
		sb.append(" IF NOT EXISTS ").append(tableName).append("(");
		// AUTOINCREMENT only picks an id when none is given; replaceAll supplies the passenger's
		// own id.
		sb.append(idColumn).append(" INTEGER PRIMARY KEY AUTOINCREMENT ");
		sb.append(",").append(uidColumn).append(" VARCHAR(10)");
		sb.append(",").append(nameColumn).append(" VARCHAR(10)");
		sb.append(",").append(mobileColumn).append(" VARCHAR(11)");
		sb.append(",").append(addressColumn).append(" VARCHAR(32)");
		sb.append(",").append(typeColumn).append(" VARCHAR(8)");
		sb.append(",").append(delColumn).append(" TINYINT");
		sb.append(",").append(birthdayColumn).append(" VARCHAR(20)");
		sb.append(",").append(identifyColumn).append(" VARCHAR(32)");
		sb.append(",").append(identifyTypeColumn).append(" VARCHAR(8)");
		sb.append(" )");
		return sb.toString();
	}

	/**
	 * The stored passengers of the user uid (the table may still hold another account's rows).
	 */
	public List<Passenger> queryAll(String uid) {
		List<Passenger> plist = new ArrayList<Passenger>();
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			// WHERE 1 matches every row, so rows of all accounts are read and filtered by uid in
			// Java below.
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM `"
					+ tableName + "` WHERE 1", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// TextUtils.equals counts two nulls as equal, so a null uid matches rows whose
					// uid column is null.
					if (!TextUtils.equals(uid, cursor.getString(1))) continue;
					Passenger passenger = new Passenger();
					// The id is stored as an integer and handed to the bean as its decimal string.
					passenger.setId(String.valueOf(cursor.getInt(0)));
					passenger.setUid(cursor.getString(1));
					passenger.setName(cursor.getString(2));
					passenger.setMobile(cursor.getString(3));
					passenger.setAddress(cursor.getString(4));
					passenger.setTypeName(cursor.getString(5));
					passenger.setDelFlag(cursor.getInt(6));
					passenger.setBirthday(cursor.getString(7));
					passenger.setIdentifyNo(cursor.getString(8));
					passenger.setIdentifyTypeName(cursor.getString(9));
					plist.add(passenger);
				}

				cursor.close();
			}
			// If the database did not open, nothing is read and the empty list is returned.
			sqLiteDatabase.close();
		}
		return plist;
	}

	public void replaceAll(List<Passenger> plist) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {

			// Removes the rows of every uid, not only those of the passengers being written, so
			// the table afterwards holds exactly plist.
			sqLiteDatabase.execSQL("DELETE FROM `" + tableName + "`");

			// A null list is treated as empty, which leaves the table cleared.
			int len = plist == null ? 0 : plist.size();

			for (int i = 0; i < len; i++) {
				Passenger passenger = plist.get(i);
				ContentValues cv = new ContentValues();
				// The passenger's own id is kept as the primary key. A row whose id repeats an
				// earlier one is rejected by the key, and insert reports this only through its
				// return value.
				cv.put(idColumn, passenger.getId());
				cv.put(uidColumn, passenger.getUid());
				cv.put(nameColumn, passenger.getName());
				cv.put(mobileColumn, passenger.getMobile());
				cv.put(addressColumn, passenger.getAddress());
				cv.put(typeColumn, passenger.getTypeName());
				cv.put(delColumn, passenger.getDelFlag());
				cv.put(birthdayColumn, passenger.getBirthday());
				cv.put(identifyColumn, passenger.getIdentifyNo());
				cv.put(identifyTypeColumn, passenger.getIdentifyTypeName());
				sqLiteDatabase.insert(tableName, null, cv);
			}

			sqLiteDatabase.close();
		}
	}

}
