/*
 * Maintains per-user priced items in TAB_ITEM, with edit1 holding the name and edit2 the unit
 * price. Items carry a top flag: listNormalItems returns top = 0 rows by creation date, and
 * listTopItems returns top = 1 rows by topDate. updateItem sets the flag and, when a date is
 * given, the topDate used for that ordering. Read paths turn the numeric price into text with
 * priceFormat, and each method opens and closes its own handle.
 */
package com.PelbeVan.print.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.SmallTicketItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmallTicketItemDao extends BaseDao
{
	/**
	 * Prices are returned as two-decimal strings, so 3.5 becomes "3.50", with a point in every
	 * locale, because updateItem writes them back to the numeric column.
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	public SmallTicketItemDao(Context context)
	{
		super(context);
	}
	
	
	/**
	 * New rows get top 0 and the current local time as their date from the column defaults, while
	 * topDate stays NULL.
	 */
	public void insertItem(SmallTicketItem item)
	{
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		db.execSQL("insert into TAB_ITEM (userID,name,unitPrice,dataID) " +
				"values(?,?,?,?)", new Object[]{item.getUserID(),item.getEdit1(),item.getEdit2(),item.getDataID()});
		db.close();
	}
	
	/**
	 * The whole list goes in as one transaction. A failing insert skips setTransactionSuccessful,
	 * so endTransaction discards the rows already inserted in this batch.
	 */
	public void insertItems(List<SmallTicketItem> items)
	{
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		db.beginTransaction();  
		try {  
		    for (int i = 0; i < items.size(); i++)
		    {
		    	SmallTicketItem item = items.get(i);
		    	db.execSQL("insert into TAB_ITEM (userID,name,unitPrice,dataID) " +
						"values(?,?,?,?)", new Object[]{item.getUserID(),item.getEdit1(),item.getEdit2(),item.getDataID()});
		    }
		    db.setTransactionSuccessful(); 
		    
		} catch (Exception e) {  
		    throw e;  
		} finally {  
		    db.endTransaction(); 
		    db.close();
		}  
		
	}
	
	public void updateItem(SmallTicketItem item)
	{
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		try
		{
			// getDate is written to topDate only when it is non-null. Clearing top with a null
			// date therefore keeps the item's previous topDate.
			if(item.getDate() != null){
				db.execSQL("update TAB_ITEM set name = ?, unitPrice=? , top = ? , topDate = ?  where _id = ? ",
						new Object[]{item.getEdit1(),item.getEdit2(),item.getTop(),item.getDate(),item.getId()});
			}else{
				db.execSQL("update TAB_ITEM set name = ?, unitPrice=? , top = ? where _id = ? ",
						new Object[]{item.getEdit1(),item.getEdit2(),item.getTop(),item.getId()});
			}
			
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
	 * Returns the first match on user and exact name, including its top flag, or null when there
	 * is none. Neither date nor topDate is read.
	 */
	public SmallTicketItem findItemByUserAndName(int userID,String name)
	{
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT _id, userID, name,unitPrice,dataID,top  FROM TAB_ITEM WHERE userID = ? and name = ? ",
					new String[]{userID+"",name});
			if(cursor.moveToFirst()){
				SmallTicketItem item = new SmallTicketItem();
				
				item.setId(cursor.getInt(0));
				item.setUserID(cursor.getInt(1));
				item.setEdit1(cursor.getString(2));
				item.setEdit2(priceFormat.format(cursor.getDouble(3)));
				item.setDataID(cursor.getInt(4));
				item.setTop(cursor.getInt(5));
				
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
	 * 未置顶记录，按日期降序排列
	 */
	public List<SmallTicketItem> listNormalItems(int userID)
	{
	    SQLiteDatabase db =  dbHelper.getReadableDatabase();
	    Cursor cursor = null;
	    List<SmallTicketItem> items = new ArrayList<SmallTicketItem>();
	    try
	    {
		// The top column is not selected here, so each returned item keeps whatever top value a
		// new SmallTicketItem starts with.
		cursor = db.rawQuery(
			"SELECT _id, userID, name,unitPrice,dataID  FROM TAB_ITEM WHERE top = 0 and userID = ? order by date desc",
			new String[] { userID + "" });
		while(cursor.moveToNext()){
		    SmallTicketItem item = new SmallTicketItem();
		    item.setId(cursor.getInt(0));
		    item.setUserID(cursor.getInt(1));
		    item.setEdit1(cursor.getString(2));
		    item.setEdit2(priceFormat.format(cursor.getDouble(3)));
		    item.setDataID(cursor.getInt(4));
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
	 * 置顶记录，按置顶时间降序排列
	 */
	public List<SmallTicketItem> listTopItems(int userID)
	{
	    SQLiteDatabase db =  dbHelper.getReadableDatabase();
	    Cursor cursor = null;
	    List<SmallTicketItem> items = new ArrayList<SmallTicketItem>();
	    try
	    {
		cursor = db.rawQuery(
			"SELECT _id, userID, name,unitPrice,dataID,top  FROM TAB_ITEM WHERE top = 1 and userID = ? order by topDate desc",
			new String[] { userID + "" });
		while(cursor.moveToNext()){
		    SmallTicketItem item = new SmallTicketItem();
		    item.setId(cursor.getInt(0));
		    item.setUserID(cursor.getInt(1));
		    item.setEdit1(cursor.getString(2));
		    item.setEdit2(priceFormat.format(cursor.getDouble(3)));
		    item.setDataID(cursor.getInt(4));
		    item.setTop(cursor.getInt(5));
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
	 * Counts every item of the user, whether or not it is flagged top.
	 */
	public int countItems(int userID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT count(*)  FROM TAB_ITEM WHERE userID = ?",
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
	 * Null or empty input deletes nothing. Otherwise n ids yield n comma-joined placeholders, so
	 * two ids give '?,?'. The ids are bound as parameters.
	 */
	public void deleteItems(String... ids){
		if(ids == null || ids.length == 0)return;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length()-1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from TAB_ITEM where _id in( "+sb+" ) ", ids);
		db.close();
	}
	
	/**
	 * Removes all of the user's items, both flagged and unflagged.
	 */
	public void deleteItemsByUserId(int userID){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from TAB_ITEM where userID = ?", new Object[]{userID});
		db.close();
	}
}
