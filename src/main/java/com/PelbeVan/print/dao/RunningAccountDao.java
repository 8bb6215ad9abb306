/*
 * Records per-user income and expenditure in TAB_RUNNING_ACCOUNT, keyed by user and a date string.
 * Rows can be read back one at a time or summed over a date range. findAccount returns the row's
 * _id, which updateAccount needs in order to target that row.
 */
package com.PelbeVan.print.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.RunningAccount;

public class RunningAccountDao extends BaseDao
{
	public RunningAccountDao(Context context)
	{
		super(context);
	}
	
	public void insertAccount(RunningAccount account)
	{
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		db.execSQL("insert into TAB_RUNNING_ACCOUNT (userID,income,expenditure,date) " +
				"values(?,?,?,?)", new Object[]{account.getUserID(),account.getIncome(),account.getExpenditure(),account.getDate()});
		db.close();
	}
	
	/**
	 * Changes only income and expenditure, on the row whose _id equals getId. The account must
	 * therefore carry an id, such as one returned by findAccount.
	 */
	public void updateAccount(RunningAccount account)
	{
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		
		try
		{
			
			db.execSQL("update TAB_RUNNING_ACCOUNT set income = ?, expenditure=? where _id = ? ", 
					new Object[]{account.getIncome(),account.getExpenditure(),account.getId()});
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
	 * Matches date by exact string equality, so the argument must use the same text form that is
	 * stored. It returns the first match, or null when there is none. The date is not copied into
	 * the result, and failures are wrapped in RuntimeException.
	 */
	public RunningAccount findAccount(int userID,String date)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT _id, userID, income,expenditure  FROM TAB_RUNNING_ACCOUNT WHERE userID = ?" +
					" and date = ? ", new String[]{userID+"",date});
			if(cursor.moveToFirst())
			{
			    RunningAccount account = new RunningAccount();
			    account.setId(cursor.getInt(0));
			    account.setUserID(cursor.getInt(1));
			    account.setIncome(cursor.getDouble(2));
			    account.setExpenditure(cursor.getDouble(3));
			    return account;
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
	 * Both bounds are inclusive and compared as strings. An aggregate query without grouping
	 * always yields one row, so the final null return is not reached. When no rows match, sum
	 * produces NULL for both columns.
	 */
	public RunningAccount sumAccounts(int userID,String startDate,String stopDate)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT sum(income),sum(expenditure)  FROM TAB_RUNNING_ACCOUNT WHERE userID = ?" +
					" and date >= ? and date <= ? ", new String[]{userID+"",startDate,stopDate});
			if(cursor.moveToFirst())
			{
			    RunningAccount account = new RunningAccount();
			    account.setIncome(cursor.getDouble(0));
			    account.setExpenditure(cursor.getDouble(1));
			    return account;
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
}
