/*
 * Reads and writes print history rows in the SQLite table TAB_PRINT_HISTORY through dbHelper from
 * BaseDao. Each method that touches the table opens its own database handle, runs one statement
 * and closes the handle again, so no connection is held between calls. Query results map column by
 * column onto SmallTicketDB in the fixed order _id, userID, name, dataJson, remarks, date. Date
 * filters compare the date column with strings of the form yyyy-MM-dd HH:mm:ss built from
 * formatDateOffsetDays.
 */
package com.PelbeVan.print.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.SmallTicketDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印历史记录访问类
 */
public class PrintHistoryDao extends BaseDao {

	public PrintHistoryDao(Context context){
    	super(context);
    }
	
	/**
	 * 添加记录
	 */
	public void addRecord(SmallTicketDB smallTicketDB){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// date is left out of the column list, so the row gets whatever the table definition
		// supplies for it.
		database.execSQL("insert into TAB_PRINT_HISTORY (userID,name,dataJson,remarks) values(?,?,?,?)", new Object[]{
				smallTicketDB.getUserID(),
				smallTicketDB.getName(),
				smallTicketDB.getDataJson(),
				smallTicketDB.getRemarks()
		});
		database.close();
	}
	
	/**
	 * 更新数据json
	 */
	public void updateDataJson(SmallTicketDB smallTicketDB){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.execSQL("update TAB_PRINT_HISTORY set  dataJson=? where _id = ? ", new Object[]{
				smallTicketDB.getDataJson(),
				smallTicketDB.getId()
			});
		} catch (Exception e) {
			// Rethrown unchanged; the try exists so the finally closes the database even when the
			// update fails.
			throw e;
		}finally{
			database.close();
		}
	}
	
	/**
	 * 按用户和名称查询历史记录
	 * @param userID 用户ID
	 * @param name 名称
	 * @return 不存在时为null
	 */
	public SmallTicketDB findByUserAndName(int userID,String name){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT _id, userID, name,dataJson,remarks,date " +
					" FROM TAB_PRINT_HISTORY WHERE userID = ? and name = ? ", new String[]{""+userID,name});
			// Only the first matching row is read; if several rows share userID and name, which
			// one returns depends on SQLite's row order.
			if(!cursor.moveToFirst()){
				return null;
			}
			SmallTicketDB smallTicketDB = new SmallTicketDB();
			smallTicketDB.setId(cursor.getInt(0));
			smallTicketDB.setUserID(cursor.getInt(1));
			smallTicketDB.setName(cursor.getString(2));
			smallTicketDB.setDataJson(cursor.getString(3));
			smallTicketDB.setRemarks(cursor.getString(4));
			smallTicketDB.setDate(cursor.getString(5));
			
			return smallTicketDB;
		} catch (Exception e) {
			// Any failure is wrapped in RuntimeException, and the finally still closes the cursor
			// and the database.
			throw new RuntimeException(e);
		}finally{
			if (cursor != null) cursor.close();
			database.close();
		}
	}
	
	/**
	 * 查询用户的所有历史记录(按日期倒序)
	 */
	public List<SmallTicketDB> listByUser(int userID){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<SmallTicketDB> result = new ArrayList<SmallTicketDB>();
		try {
			cursor = database.rawQuery("SELECT _id, userID, name,dataJson,remarks,date " +
					" FROM TAB_PRINT_HISTORY WHERE userID = ? order by date desc", new String[]{""+userID});
			while(cursor.moveToNext()){
				SmallTicketDB smallTicketDB = new SmallTicketDB();
				smallTicketDB.setId(cursor.getInt(0));
				smallTicketDB.setUserID(cursor.getInt(1));
				smallTicketDB.setName(cursor.getString(2));
				smallTicketDB.setDataJson(cursor.getString(3));
				smallTicketDB.setRemarks(cursor.getString(4));
				smallTicketDB.setDate(cursor.getString(5));
				
				result.add(smallTicketDB);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}finally{
			if (cursor != null) cursor.close();
			database.close();
		}
	}
	
	/**
	 * 查询指定日期的历史记录
	 * @param userID 用户ID
	 * @param dateOffset 距离当前日期的天数偏移量
	 */
	public List<SmallTicketDB> listByUserAndDate(int userID, int dateOffset){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<SmallTicketDB> result = new ArrayList<SmallTicketDB>();
		
		// Both bounds use the same day and are inclusive, e.g. dateOffset -1 covers yesterday from
		// 00:00:00 through 23:59:59.
		String start = formatDateOffsetDays("yyyy-MM-dd", dateOffset) + " 00:00:00";
		String end = formatDateOffsetDays("yyyy-MM-dd", dateOffset) + " 23:59:59";
		
		try {
			cursor = database.rawQuery("SELECT _id, userID, name,dataJson,remarks,date " +
					" FROM TAB_PRINT_HISTORY WHERE userID = ? and date >=? and date <=? order by date desc", new String[]{""+userID,start,end});
			while(cursor.moveToNext()){
				SmallTicketDB smallTicketDB = new SmallTicketDB();
				smallTicketDB.setId(cursor.getInt(0));
				smallTicketDB.setUserID(cursor.getInt(1));
				smallTicketDB.setName(cursor.getString(2));
				smallTicketDB.setDataJson(cursor.getString(3));
				smallTicketDB.setRemarks(cursor.getString(4));
				smallTicketDB.setDate(cursor.getString(5));
				
				result.add(smallTicketDB);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}finally{
			if (cursor != null) cursor.close();
			database.close();
		}
	}
	
	/**
	 * 历史记录的总条数
	 */
	public int countByUser(int userID){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT count(*) " +
					" FROM TAB_PRINT_HISTORY WHERE userID = ? ", new String[]{""+userID});
			// count(*) returns exactly one row even when no rows match, so moveToFirst needs no
			// check and the result is 0 then.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}finally{
			if (cursor != null) cursor.close();
			database.close();
		}
	}
	
	/**
	 * 删除记录
	 */
	public void deleteByIds(String...ids){
		// Returning early here skips opening the database and avoids an empty IN list, which SQL
		// would reject.
		if(ids == null || ids.length == 0){
			return;
		}
		
		// One placeholder per id, e.g. three ids give "?,?,?," and the trailing comma is then
		// dropped.
		StringBuffer sqlIn = new StringBuffer();
		for(int i=0;i<ids.length;i++){
			sqlIn.append("?,");
		}
		sqlIn.deleteCharAt(sqlIn.length()-1);
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL("delete from TAB_PRINT_HISTORY where _id in( "+sqlIn+" ) ", ids);
		database.close();
	}
	
	/**
	 * 删除过期记录(只保留最近三天的记录)
	 */
	public void deleteExpiredByUser(int userID){
		// Cutoff is midnight three days back, e.g. run on day D it is D-3 00:00:00, so rows from
		// later on D-3 onward stay and older ones are deleted.
		String date = formatDateOffsetDays("yyyy-MM-dd", -3) + " 00:00:00";
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL("delete from TAB_PRINT_HISTORY where userID = ? and date <=? ", new Object[]{
				userID,
				date
		});
		database.close();
	}
	
	/**
	 * 删除某个用户的所有打印记录
	 */
	public void deleteByUser(int userID){
		// Removes every row for the user regardless of date.
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL("delete from TAB_PRINT_HISTORY where userID = ?", new Object[]{
				userID
		});
		database.close();
	}
}
