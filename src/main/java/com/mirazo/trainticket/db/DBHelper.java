/*
 * Opens the app's SQLite database "trainticket.db" through one shared helper instance. On creation
 * it builds the city, passenger and user tables from SQL supplied by their DAO classes.
 */
package com.mirazo.trainticket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirazo.trainticket.city.db.CityDao;
import com.mirazo.trainticket.passenger.db.PassengerDao;
import com.mirazo.trainticket.user.db.UserDao;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "trainticket.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that hold an older
     * version.
     */
    public static final int DATABASE_VERSION = 4;

    public static DBHelper instance;

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private DBHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DBHelper getInstance(Context context) {
        // The helper keeps the first caller's context; later calls return the same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the passenger and user statements run here; the city table is left as it is.
        db.execSQL(PassengerDao.createTableSql());
        db.execSQL(UserDao.createTableSql());
    }

    /**
     * 创建表
     *
     * @param db SQLiteDatabase instance
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(CityDao.getCreateTableSql());
        db.execSQL(PassengerDao.createTableSql());
        db.execSQL(UserDao.createTableSql());
    }
}
