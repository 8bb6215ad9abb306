/*
 * Local storage for language rows in the TAB_Language table, reached through LanguageDbHelper.
 * Writes open a writable database, run one operation and close it. Reads map cursor rows to
 * MyLanguage via DbHelper.cursorToList.
 */
package com.mivonia.base.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.orm.DbHelper;

import java.util.List;

public class LanguageDao {
    protected Context context;

    protected LanguageDbHelper dbHelper;

    protected final String TAG = "dbBase";

    public LanguageDao(Context context) {
        this.context = context;
        this.dbHelper = new LanguageDbHelper(context);
    }

    /**
     * 批量插入
     */
    public void insertAll(List<MyLanguage> languages) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        DbHelper.insertAll(languages, db);
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from TAB_Language");
        db.close();
    }

    public List<MyLanguage> queryAll() {
        // Orders by the lan0 column.
        return queryOrdered("lan0");
    }

    public List<MyLanguage> queryOrdered(String field) {
        // The field is appended to the SQL unchanged, so callers must pass a column name.
        String sql = "select * from TAB_Language t order by " + field;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
        return DbHelper.cursorToList(cursor, MyLanguage.class);
    }

}
