/*
 * Stores one set of health-test answers per calendar day in the healthtest table, keyed by a
 * yyyy-MM-dd string taken from the device's current date. insertSome writes today's rows, and
 * todaySave checks whether today already has any. updateSome rewrites today's values item by item,
 * and the getByTime overloads read one day's rows back. Each HealthTest is stored as its id in
 * itemid, plus its value string.
 */
package com.solnofen.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnofen.healthtest.HealthTest;
import com.solnofen.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaoHealthTest {
	
	private MyDatabaseHelper helper;
	private ContentValues values;
	/**
	 * This formatter produces the day key. SimpleDateFormat is not thread-safe, so this instance
	 * must not be used from several threads at once.
	 */
	private SimpleDateFormat smf;
	
	@SuppressLint("SimpleDateFormat")
	public DaoHealthTest(Context context) {
		helper = new MyDatabaseHelper(context);
		values = new ContentValues();
		smf = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * 判断今天是否有保存
	 * @return true表示今天已保存
	 */
	public boolean todaySave() {
		// Returns true when at least one row has today's yyyy-MM-dd string as its TIME.
		String searchTime = smf.format(new Date());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DBConstant.HealthTest.TABLE_NAME, null, 
				DBConstant.HealthTest.TIME + "=?", new String[] {searchTime}, null, 
				null, null);
		return cursor.moveToNext();
	}
	
	public boolean insertSome (List<HealthTest> list) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		
		boolean result;
		// The date is computed once, so every row in a batch gets the same day even if the call
		// runs past midnight.
		String time = smf.format(new Date());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		try {
			for (HealthTest h : list) {
				values.clear();
				values.put(DBConstant.HealthTest.ITEMID, h.id);
				values.put(DBConstant.HealthTest.VALUE, h.getValue());
				values.put(DBConstant.HealthTest.TIME, time);
				db.insert(DBConstant.HealthTest.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Util.printStackTrace(e);
			result = false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return result;
	}
	
	public boolean updateSome(List<HealthTest> list) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		
		boolean result;
		// Only rows with today's date and a matching itemid change. An item that has no row for
		// today updates nothing and is not inserted.
		String time = smf.format(new Date());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (HealthTest h : list) {
				values.clear();
				values.put(DBConstant.HealthTest.VALUE, h.getValue());
				db.update(DBConstant.HealthTest.TABLE_NAME, values, DBConstant.HealthTest.TIME + 
						"=? and " + DBConstant.HealthTest.ITEMID + "=?", 
						new String[] {time, String.valueOf(h.id)});
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Util.printStackTrace(e);
			result = false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return result;
	}
	
	/**
	 * The millisecond timestamp is formatted down to its day, so any instant within a day finds
	 * that day's rows.
	 */
	public List<HealthTest> getByTime (long time) {
		List<HealthTest> list = new ArrayList<HealthTest>();		
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DBConstant.HealthTest.TABLE_NAME, null, 
				DBConstant.HealthTest.TIME + "=?", new String[] {smf.format(time)}, 
				null, null, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(
					DBConstant.HealthTest.ITEMID));
			String value = cursor.getString(cursor.getColumnIndex(
					DBConstant.HealthTest.VALUE));
			HealthTest hTest = new HealthTest(id, value);
			list.add(hTest);
		}
		cursor.close();
		db.close();
		return list.isEmpty() ? null : list;
	}
	
	/**
	 * The string must already be in yyyy-MM-dd form; any other format matches no rows.
	 */
	public List<HealthTest> getByTime (String time) {
		List<HealthTest> list = new ArrayList<HealthTest>();		
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DBConstant.HealthTest.TABLE_NAME, null, 
				DBConstant.HealthTest.TIME + "=?", new String[] {time}, 
				null, null, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(
					DBConstant.HealthTest.ITEMID));
			String value = cursor.getString(cursor.getColumnIndex(
					DBConstant.HealthTest.VALUE));
			HealthTest hTest = new HealthTest(id, value);
			list.add(hTest);
		}
		cursor.close();
		db.close();
		return list.isEmpty() ? null : list;
	}
	
	/**
	 * Removes every row stored under the given day string.
	 */
	public void deleteByTime(String time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(DBConstant.HealthTest.TABLE_NAME, DBConstant.HealthTest.TIME + "=?", 
				new String[] {time});
	}
	
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause clears results for every day.
		db.delete(DBConstant.HealthTest.TABLE_NAME, null, null);
	}
	

}
