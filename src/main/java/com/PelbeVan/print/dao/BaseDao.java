/*
 * Base for the data-access classes. Each instance builds its own PrintDbHelper from the given
 * Context, and subclasses use that helper to open the database on every call. It also offers two
 * static date-string helpers, one of which MessageDao uses to compute its expiry cutoff.
 */
package com.PelbeVan.print.dao;

import android.content.Context;

import com.PelbeVan.print.db.PrintDbHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseDao
{
	protected final String dbName = "dbBase";
	protected PrintDbHelper dbHelper;
	protected Context context;
	
	public BaseDao(Context context)
	{
		this.dbHelper = new PrintDbHelper(context);
		this.context = context;
	}

	/**
	 * Turns 'yyyy-MM-dd HH:mm:ss' text into the same fields with the separators removed, 14 digits
	 * in year-to-second order. If parsing fails, the stack trace is printed and the current time
	 * is formatted instead.
	 */
	public static String toCompactTimestamp(String dbTime)
	{
	    SimpleDateFormat standardFormat = new SimpleDateFormat(
	        "yyyy-MM-dd HH:mm:ss");
	    Date date = new Date();
	    try
	    {
	        date = standardFormat.parse(dbTime);
	    }
	    catch (ParseException e)
	    {
	        e.printStackTrace();
	    }
	    SimpleDateFormat longFormat = new SimpleDateFormat(
	        "yyyyMMddHHmmss");
	    return longFormat.format(date);
	}
	
	 /**
	  * Shifts the current local time by the given number of days, going backwards when negative,
	  * and then formats it. For example, -7 with 'yyyy-MM-dd' gives the calendar day a week ago,
	  * and adding to DAY_OF_YEAR rolls over month and year boundaries.
	  */
	 public static String formatDateOffsetDays(String format, int days){
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, days); 
			SimpleDateFormat f = new SimpleDateFormat(format);
			return f.format(calendar.getTime()); 
	 }
}
