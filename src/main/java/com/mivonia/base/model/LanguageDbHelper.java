/*
 * Opens language.db and, on first creation, builds one table whose schema DbHelper.createTableSql
 * derives from MyLanguage. The version is 1 and onUpgrade does nothing, so no migration runs.
 */
package com.mivonia.base.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.orm.DbHelper;

public class LanguageDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "language.db";

    public static final int DB_VERSION = 1;

    private Context context;

    public LanguageDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = DbHelper.createTableSql(MyLanguage.class);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
