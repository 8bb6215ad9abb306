/*
 * Keeps named JSON records per user in TAB_SMALL_TICKET_DB. Records are inserted singly or in a
 * batch, looked up by user and name, listed newest first, counted, and deleted by _id or by user.
 * Each method opens a handle from the inherited helper and closes it on normal return, and read
 * failures are wrapped in RuntimeException.
 */
package com.PelbeVan.print.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.SmallTicketDB;

import java.util.ArrayList;
import java.util.List;

public class SmallTicketDbDao extends BaseDao
{
	public SmallTicketDbDao(Context context)
	{
		super(context);
	}
	
	/**
	 * The date column takes its default, the current local time, which is what listTickets later
	 * sorts by.
	 */
	public void insertTicket(SmallTicketDB item)
	{
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		db.execSQL("insert into TAB_SMALL_TICKET_DB (userID,name,dataJson,dataID) " +
				"values(?,?,?,?)", new Object[]{item.getUserID(),item.getName(),item.getDataJson(),item.getDataID()});
		db.close();
	}
	
	/**
	 * All inserts share one transaction. If any of them throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back every row of the batch. An empty list simply commits
	 * nothing.
	 */
	public void insertTickets(List<SmallTicketDB> items)
	{
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		db.beginTransaction();  
		try {  
		    for (int i = 0; i < items.size(); i++)
		    {
		    	SmallTicketDB item = items.get(i);
		    	db.execSQL("insert into TAB_SMALL_TICKET_DB (userID,name,dataID,dataJson) " +
						"values(?,?,?,?)", new Object[]{item.getUserID(),item.getName(),item.getDataID(),item.getDataJson()});
		    }
		    db.setTransactionSuccessful(); 
		    
		} catch (Exception e) {  
		    throw e;  
		} finally {  
		    db.endTransaction(); 
		    db.close();
		}  
		
	}
	
	/**
	 * Changes only dataJson on the row whose _id matches getId. The name, dataID and date stay as
	 * they were.
	 */
	public void updateTicketData(SmallTicketDB item)
	{
		
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		try
		{
			
			db.execSQL("update TAB_SMALL_TICKET_DB set  dataJson=? where _id = ? ", 
					new Object[]{item.getDataJson(),item.getId()});
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			 db.close();
		}
	}
	
	/**
	 * Returns the first row matching the user and the exact name, or null when there is none. The
	 * schema does not make name unique per user.
	 */
	public SmallTicketDB findTicketByUserAndName(int userID,String name)
	{
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT _id, userID, name,dataJson,dataID,date  FROM TAB_SMALL_TICKET_DB WHERE userID = ? and name = ? ",
					new String[]{userID+"",name});
			if(cursor.moveToFirst()){
				SmallTicketDB item = new SmallTicketDB();
				
				item.setId(cursor.getInt(0));
				item.setUserID(cursor.getInt(1));
				item.setName(cursor.getString(2));
				item.setDataJson(cursor.getString(3));
				item.setDataID(cursor.getInt(4));
				item.setDate(cursor.getString(5));
				
				return item;
			}
			
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (cursor != null) cursor.close();
			db.close();
		}
		
		return null;
	}
	
	/**
	 * 按日期降序排列
	 */
	public List<SmallTicketDB> listTickets(int userID)
	{
	    SQLiteDatabase db =  dbHelper.getReadableDatabase();
	    Cursor cursor = null;
	    List<SmallTicketDB> items = new ArrayList<SmallTicketDB>();
	    try
	    {
		cursor = db.rawQuery(
			"SELECT _id, userID, name,dataJson,dataID,date  FROM TAB_SMALL_TICKET_DB WHERE userID = ? order by date desc",
			new String[] { userID + "" });
		while(cursor.moveToNext()){
		    SmallTicketDB item = new SmallTicketDB();
		    item.setId(cursor.getInt(0));
		    item.setUserID(cursor.getInt(1));
		    item.setName(cursor.getString(2));
		    item.setDataJson(cursor.getString(3));
		    item.setDataID(cursor.getInt(4));
		    item.setDate(cursor.getString(5));
		    items.add(item);
		}
	    }
	    catch (Exception e)
	    {
		throw new RuntimeException(e);
	    }
	    finally
	    {
		if (cursor != null) cursor.close();
		db.close();
	    }

	    return items;
	}
	
	/**
	 * count(*) always returns one row, so a user with no records gets 0 instead of an error.
	 */
	public int countTickets(int userID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT count(*)  FROM TAB_SMALL_TICKET_DB WHERE userID = ? ",
					new String[]{userID+""});
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (cursor != null) cursor.close();
			db.close();
		}
	}
	
	/**
	 * Null or empty input deletes nothing. Otherwise one placeholder is appended per id, so three
	 * ids give '?,?,?,' before the trailing comma is trimmed.
	 */
	public void deleteTickets(String... ids){
		if(ids == null || ids.length == 0)return;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			sb.append("?,");
		}
		// The early return guarantees at least one '?,', so removing the last character cannot run
		// past the start of the buffer.
		sb.deleteCharAt(sb.length()-1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The ids are bound as parameters, and only the placeholder list is built into the SQL
		// text.
		db.execSQL("delete from TAB_SMALL_TICKET_DB where _id in( "+sb+" ) ", ids);
		db.close();
	}
	
	/**
	 * Removes every record belonging to the user.
	 */
	public void deleteTicketsByUserId(int userID){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from TAB_SMALL_TICKET_DB where userID = ?", new Object[]{userID});
		db.close();
	}
}
