/*
 * Stores and reads park payment records in the park_history table, filtered by user name. The
 * constructor opens a writable database from DataBase into a static field that every method
 * shares, including the static queryTheCursor. An instance must therefore be constructed before
 * any query, and each new instance replaces the shared handle.
 */
package com.dralatec.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatec.my.ParkCashInfo;

import java.util.ArrayList;

/**
 * The manager for park payment history database operation.
 *
 */
public class ParkHistroyDBManager {
	
	private DataBase helper;
	private static SQLiteDatabase db;

	public ParkHistroyDBManager(Context context) {

		helper = new DataBase(context);
		db = helper.getWritableDatabase();

	}

	public void add( Context context , ParkCashInfo parkCashInfo , String user , String remark) {

		db.beginTransaction();

		try {
			// Values are positional, so the table's column order must match: user, park name, pay
			// type, in time, out time, spent time, spent money, remark.
			db.execSQL("INSERT INTO park_history VALUES(?,?,?,?,?,?,?,?)" ,
					new Object[] { user , parkCashInfo.park_name , 
					parkCashInfo.pay_type , parkCashInfo.in_time , 
					parkCashInfo.out_time , parkCashInfo.spent_time ,
					parkCashInfo.spent_money , remark }); 
					
					
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

		} finally {

			// If execSQL throws, setTransactionSuccessful is skipped and this rolls the insert
			// back.
			db.endTransaction(); // 处理完成
		}
	}

	public ArrayList<ParkCashInfo> queryAll(String user) {

		ArrayList<ParkCashInfo> parkCashInfos = new ArrayList<ParkCashInfo>();

		ParkCashInfo parkCashInfo = null;
		Cursor cursor = queryTheCursor(user);

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				// Only the six payment columns are copied back; the user and remark values are not
				// read.
				parkCashInfo = new ParkCashInfo();

				parkCashInfo.park_name = cursor.getString(cursor
						.getColumnIndex("park_name"));

				parkCashInfo.pay_type = cursor.getString(cursor
						.getColumnIndex("pay_type"));

				parkCashInfo.in_time = cursor.getString(cursor
						.getColumnIndex("in_time"));

				parkCashInfo.out_time = cursor.getString(cursor
						.getColumnIndex("out_time"));

				parkCashInfo.spent_time = cursor.getString(cursor
						.getColumnIndex("spent_time"));

				parkCashInfo.spent_money = cursor.getString(cursor
						.getColumnIndex("spent_money"));

				parkCashInfos.add(parkCashInfo);
			}
		}

		cursor.close();
		return parkCashInfos;
	}

	public int countForTest(String user) {

		int count = 0;
		Cursor cursor = queryTheCursor(user);

		if (cursor != null && cursor.getCount() > 0) {
			// Zero rows and a null cursor both give 0.
			count = cursor.getCount();

		}

		if (cursor != null) {
			cursor.close();
		}

		return count;
	}

	public static Cursor queryTheCursor(String user) {

		return db.rawQuery(
				"SELECT * FROM park_history WHERE user_name = ?", new String[] { user});	
	}

	public void clearTable() {

		db.execSQL("DELETE FROM park_history");
		// Resets the sqlite_sequence counter for park_history to 0; if that table has no row
		// there, the UPDATE changes nothing.
		db.execSQL("UPDATE sqlite_sequence SET seq = 0 where name = ?" ,
				new String[]{"park_history"});	
	}

}
