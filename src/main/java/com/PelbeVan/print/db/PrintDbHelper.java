/*
 * Defines the SQLite schema of print.db used by the DAO classes. onCreate builds three core tables
 * and then the two tables from createExtraTables. onUpgrade takes a version 1 database to version
 * 2 by adding top and topDate to TAB_ITEM and creating those same two tables. Date columns default
 * to local time as 'yyyy-MM-dd HH:mm:ss' text, the form the DAOs compare and sort as strings.
 */
package com.PelbeVan.print.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrintDbHelper extends SQLiteOpenHelper{
	/**
	 * When a database stored under a lower version is opened, SQLiteOpenHelper calls onUpgrade
	 * with the old and new numbers.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "print.db";
	private Context context;
	public PrintDbHelper(Context context) {
		super(context, DATABASE_NAME, null , DATABASE_VERSION);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS TAB_RUNNING_ACCOUNT(_id integer primary key autoincrement," +
				"userID integer , income decimal(8,2), expenditure decimal(8,2)," +
				" date DATETIME default(datetime('now', 'localtime')));");
		db.execSQL("CREATE TABLE IF NOT EXISTS TAB_ITEM(_id integer primary key autoincrement,userID integer , " +
				"name varchar2(15) , unitPrice decimal(8,2), dataID integer, date DATETIME default(datetime('now', 'localtime')),topDate DATETIME, top integer default(0));");
		db.execSQL("CREATE TABLE IF NOT EXISTS TAB_SMALL_TICKET_DB(_id integer primary key autoincrement,userID integer , " +
				"name varchar2(25) , dataJson text, dataID integer, date DATETIME default(datetime('now', 'localtime')));");
		
		createExtraTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact step from version 1 to version 2 runs statements. Any other pair leaves
		// the schema unchanged.
		if(oldVersion == 1 && newVersion == 2){
			// SQLite adds only one column per ALTER TABLE statement
			db.execSQL("ALTER TABLE TAB_ITEM ADD top integer default(0)");
			db.execSQL("ALTER TABLE TAB_ITEM ADD topDate DATETIME");
			createExtraTables(db);
		}
	}
	
   /**
    * IF NOT EXISTS lets both onCreate and onUpgrade call this without failing when the tables are
    * already present.
    */
   private void createExtraTables(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS TAB_PRINT_HISTORY(_id integer primary key autoincrement,"
				+ "userID integer , name varchar2(50) , dataJson text, remarks varchar2(50), date DATETIME default(datetime('now', 'localtime')));");
		db.execSQL("CREATE table if not exists tab_message(_id integer primary key autoincrement, title VARCHAR2(50), description  VARCHAR2(100), content" +
				"  VARCHAR2(200), receiveTime DATETIME default(datetime('now', 'localtime')),read integer default(0), receiveID VARCHAR2(30) not null , msgType integer," +
				" remarks VARCHAR2(100), data VARCHAR2(500));");
    }

}
