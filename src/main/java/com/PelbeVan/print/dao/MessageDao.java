/*
 * Stores and reads messages in tab_message, where rows with receiveID 0 are included alongside
 * each receiver's own rows. Every method opens its own handle from the inherited helper.
 * markMessageRead and markMessagesReadByReceiver set the read flag, and that flag decides which
 * rows deleteReadMessages and deleteExpiredMessages remove.
 */
package com.PelbeVan.print.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.MyMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao {
	public MessageDao(Context context) {
		super(context);
	}
	
	/**
	 * Inserts one row and leaves _id, receiveTime and read to the column defaults: autoincrement,
	 * the current local time, and 0 for unread. The schema makes receiveID not null, so a message
	 * without one fails here. Any exception is rethrown after the handle is closed.
	 */
	public void insertMessage(MyMessage message)throws RuntimeException{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("insert into tab_message (title,content,description,receiveID,msgType,remarks,data) values(?,?,?,?,?,?,?)", 
					new Object[]{message.getTitle(),message.getContent(),message.getDescription(),message.getReceiveID(),message.getMsgType(),
					message.getRemarks(),message.getData()});
		} catch (Exception e) {
			throw e;  
		}finally{
			db.close();
		}
	}
	
	/**
	 * Only getReceiveID of the argument is used. Rows come back newest receiveTime first, with _id
	 * converted to a String and read kept as an int flag. An empty list is returned when nothing
	 * matches.
	 */
	public List<MyMessage> listMessages(MyMessage message)throws RuntimeException{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<MyMessage> messages = new ArrayList<MyMessage>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select _id,title,content,description,receiveTime,read,receiveID,msgType,remarks,data from tab_message where receiveID = ? or receiveID = 0 order by receiveTime desc "
					, new String[]{message.getReceiveID()});
			while(cursor.moveToNext()){
				MyMessage msg = new MyMessage();
				msg.set_id(String.valueOf(cursor.getInt(0)));
				msg.setTitle(cursor.getString(1));
				msg.setContent(cursor.getString(2));
				msg.setDescription(cursor.getString(3));
				msg.setReceiveTime(cursor.getString(4));
				msg.setRead(cursor.getInt(5));
				msg.setReceiveID(cursor.getString(6));
				msg.setMsgType(cursor.getInt(7));
				msg.setRemarks(cursor.getString(8));
				msg.setData(cursor.getString(9));
				messages.add(msg);
			}
		} catch (Exception e) {
			throw e;
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return messages;
	}
	
	/**
	 * Counts unread rows for the receiver plus the receiveID 0 rows. Any query failure yields 0
	 * instead of an exception.
	 */
	public int countUnreadMessages(MyMessage message){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*)  from tab_message where read = 0 and (receiveID = ? or receiveID = 0) ",
					new String[]{message.getReceiveID()});
			// count(*) always produces exactly one row, so the result of moveToFirst needs no
			// check.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			return 0;
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
	}
	
	public void deleteMessage(String id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from tab_message where _id = ? ", new String[]{id});
	}
	
	public void deleteReadMessages(String receiverID){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes read rows addressed to this receiver together with read rows addressed to '0'.
		db.execSQL("delete from tab_message where read = 1 and (receiveID = ? or receiveID = '0') ", new String[]{receiverID});
	}
	
	public void deleteExpiredMessages(){
		// The cutoff is midnight seven days ago, so a call made on day D builds 'D-7 00:00:00'.
		// Because receiveTime is stored as 'yyyy-MM-dd HH:mm:ss' text, the string comparison
		// deletes read rows received at or before that midnight, for every receiver.
		String stopDateStr = formatDateOffsetDays("yyyy-MM-dd", -7) +" 00:00:00"; 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from tab_message where read = 1 and  receiveTime <= ? ", new String[]{stopDateStr});
	}
	public void markMessageRead(String id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update tab_message set read = 1 where _id = ? ", new String[]{id});
	}
	
	/**
	 * Sets read = 1 on all rows for the receiver and on the rows addressed to '0'.
	 */
	public void markMessagesReadByReceiver(String receiverID){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update tab_message set read = 1 where receiveID = ?  or receiveID = '0' ", new String[]{receiverID});
	}
}
