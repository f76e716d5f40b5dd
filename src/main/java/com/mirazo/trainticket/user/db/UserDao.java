/*
 * Reads and writes rows of a SQLite user table holding an auto-increment id, a login name and a
 * password, using databases obtained from a shared DBHelper. createTableSql builds the table's DDL
 * as a static string, so it can run before any instance exists. queryAllUsers, addUser and
 * deleteUser each get a database from the helper, act only if it is open, and close it before
 * returning. addUser looks the name up first and inserts only when no row matches, while
 * deleteUser removes rows by name rather than by id.
 */
package com.mirazo.trainticket.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirazo.trainticket.db.DBHelper;
import com.mirazo.trainticket.user.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户表dao
 */
public class UserDao {

    /**
     * 表名
     */
    private static final String tableName = "user";

    /**
     * ID列名
     */
    private static final String idColumn = "id";

    /**
     * 登录用户名列名
     */
    private static final String userNameColumn = "user_name";

    /**
     * 密码列名
     */
    private static final String passwordColumn = "password";


    /**
     * Helper taken once in the constructor; each method asks it for a database and closes that
     * database itself.
     */
    private DBHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Column order here (id, user_name, password) is what queryAllUsers relies on when it reads
     * the cursor by index 0, 1 and 2.
     */
    public static String createTableSql() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE  IF NOT EXISTS ")
                .append(tableName)
                .append("(").append("id INTEGER PRIMARY KEY AUTOINCREMENT ")
                .append(",").append(userNameColumn)
                .append(" VARCHAR(32)")
                .append(",").append(passwordColumn)
                .append(" VARCHAR(32)")
                .append(" )");
        return buffer.toString();
    }

    /**
     * 获取所有的用户信息
     */
    public List<User>  queryAllUsers() {
        // Returned empty rather than null when the database isn't open or the cursor is null.
        List<User> users = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            String sql = "SELECT * FROM `" + tableName + "` WHERE 1";
            Cursor cursor = db.rawQuery(sql,null);
            if(cursor != null){
                while (cursor.moveToNext()){
                    User user = new User();
                    // The integer id is turned into text for User, so 7 becomes "7".
                    user.setId(String.valueOf(cursor.getInt(0)));
                    user.setUserName(cursor.getString(1));
                    user.setPassword(cursor.getString(2));
                    users.add(user);
                }
                cursor.close();
            }
            db.close();
        }
        return users;
    }

    /**
     * 添加用户（用户名已存在时不添加）
     */
    public void addUser(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            String querySql = "select * from user where user_name = ?";
            Cursor cursor = db.rawQuery(querySql,new String[]{user.getUserName()});
            // A first row means the name is already taken; the method returns without inserting,
            // and the caller gets no signal that nothing was added.
            if (cursor != null && cursor.moveToNext()) {
                cursor.close();
                db.close();
                return;
            }
            ContentValues values = new ContentValues();
            // The bean's id is stored as given; if it is null, SQLite's INTEGER PRIMARY KEY
            // assigns the next id.
            values.put(idColumn,user.getId());
            values.put(userNameColumn,user.getUserName());
            values.put(passwordColumn,user.getPassword());
            db.insert(tableName,null,values);
            db.close();
        }
    }

    /**
     * 删除指定用户
     * @param user 待删除用户信息
     */
    public void deleteUser(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            // Matches on user_name, so every row with that name is removed; rows added through
            // addUser keep names unique, leaving at most one.
            db.delete(tableName,userNameColumn + " = ?",new String[]{user.getUserName()});
            db.close();
        }
    }

}
