package com.dralatec.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralatec.my.PinYin;
import com.dralatec.park.RegionData;
import com.dralatec.park.TradeCircleData;

import java.util.ArrayList;
import java.util.List;

/** The app's local database: regions, trade circles, push messages, park names and park history. */
public class DataBase extends SQLiteOpenHelper {

	public DataBase(Context context) {
		super(context, "data.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE region (name TEXT, code TEXT)");
		db.execSQL("CREATE TABLE tradecircle (tradecircle_id TEXT, tradecircle_belong TEXT, tradecircle_name TEXT)");
		db.execSQL("CREATE TABLE push_notice (id INTEGER, title TEXT, content TEXT, time TEXT, state INTEGER)");
		db.execSQL("CREATE TABLE drug_pinyin (pinyin TEXT, parkname TEXT)");
		db.execSQL("CREATE TABLE park_history (user_name TEXT, park_name TEXT, pay_type TEXT, in_time TEXT,"
				+ " out_time TEXT, spent_time TEXT, spent_money TEXT, remark TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Deletes every row of table. */
	public static void cleartable(Context context, String table) {
		DataBase database = new DataBase(context);
		database.getWritableDatabase().delete(table, null, null);
		database.close();
	}

	/** Inserts one row: cols[i] = vals[i]. */
	public static void inserttable(Context context, String table, String[] cols, String[] vals) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < cols.length; i++) {
			values.put(cols[i], vals[i]);
		}
		DataBase database = new DataBase(context);
		database.getWritableDatabase().insert(table, null, values);
		database.close();
	}

	/** The number of rows of table. */
	public static int query(Context context, String table) {
		DataBase database = new DataBase(context);
		int count = (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), table);
		database.close();
		return count;
	}

	/** The regions in the order they were stored (the first one is the city). */
	public static List<RegionData> find_region(Context context) {
		List<RegionData> regions = new ArrayList<RegionData>();
		DataBase database = new DataBase(context);
		Cursor cursor = database.getReadableDatabase().query("region", new String[] { "name", "code" },
				null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			regions.add(new RegionData(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		database.close();
		return regions;
	}

	/** The trade circles of region, after a first entry (id "0") that stands for the whole region. */
	public static List<TradeCircleData> find_trade_circle(Context context, RegionData region) {
		List<TradeCircleData> circles = new ArrayList<TradeCircleData>();
		circles.add(new TradeCircleData("0", region.getCode(), "全部"));
		DataBase database = new DataBase(context);
		Cursor cursor = database.getReadableDatabase().query("tradecircle",
				new String[] { "tradecircle_id", "tradecircle_belong", "tradecircle_name" },
				"tradecircle_belong=?", new String[] { region.getCode() }, null, null, "rowid");
		while (cursor.moveToNext()) {
			circles.add(new TradeCircleData(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		database.close();
		return circles;
	}

	/** Stores a park name with its pinyin for the search box's suggestions. */
	public static void insertParkYin(Context context, String parkname) {
		inserttable(context, "drug_pinyin", new String[] { "pinyin", "parkname" },
				new String[] { PinYin.getPinYin(parkname), parkname });
	}

	/**
	 * Updates the trade circle with the same tradecircle_id, or adds it. The given context opens the
	 * database: Region_TradeCircle builds this helper before it has its own context.
	 */
	public void updatetradecircle(Context context, ContentValues values) {
		upsert(context, "tradecircle", "tradecircle_id", values);
	}

	/** Updates the region with the same code, or adds it. */
	public void updateregion(Context context, ContentValues values) {
		upsert(context, "region", "code", values);
	}

	private static void upsert(Context context, String table, String key, ContentValues values) {
		DataBase database = new DataBase(context);
		SQLiteDatabase db = database.getWritableDatabase();
		if (db.update(table, values, key + "=?", new String[] { values.getAsString(key) }) == 0) {
			db.insert(table, null, values);
		}
		database.close();
	}
}
