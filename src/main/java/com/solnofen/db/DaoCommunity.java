/*
 * Saves and loads Community objects in the community table. It follows the same pattern as
 * DaoCollect: it opens and closes the database on each call and reuses one ContentValues buffer.
 * queryAll reads back fewer columns than insertSome writes: fansCount is stored but not loaded.
 * The subscribed and defaultcomm columns are neither written nor read here.
 */
package com.solnofen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solnofen.entity.Community;

import java.util.ArrayList;
import java.util.List;

public class DaoCommunity {

	private MyDatabaseHelper helper;
	private ContentValues values;

	public DaoCommunity(Context context) {
		helper = new MyDatabaseHelper(context);
		values = new ContentValues();
	}

	/**
	 * 本地已订阅的社区
	 */
	public List<Community> queryAll() {
		List<Community> list = new ArrayList<Community>();

		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows are sorted by server id, highest first. For example, server ids 3, 10 and 7 come
		// back as 10, 7, 3.
		Cursor cursor = db.query(DBConstant.Community.TABLE_NAME, null, null, null,
				null, null, DBConstant.Community.SERVERID + " desc");
		Community community = null;
		while (cursor.moveToNext()) {
			community = new Community();
			
			community.clientId = cursor.getInt(cursor.getColumnIndex(
					BaseColumns._ID));
			community.id = cursor.getInt(cursor.getColumnIndex(
					DBConstant.Community.SERVERID));
			community.name = cursor.getString(cursor.getColumnIndex(
					DBConstant.Community.NAME));
			community.mainpostCount = cursor.getInt(cursor.getColumnIndex(
					DBConstant.Community.MAINPOSTCOUNT));
			community.snapshot = cursor.getString(cursor.getColumnIndex(
					DBConstant.Community.SNAPSHOT));
			community.lastMainpost = cursor.getString(cursor.getColumnIndex(
					DBConstant.Community.LASTMAINPOST));

			list.add(community);
		}
		cursor.close();
		db.close();

		// Returns null, not an empty list, when the table has no rows.
		return list.isEmpty() ? null : list;
	}

	/**
	 * 事务插入多条数据
	 * 
	 * @param list
	 */
	public boolean insertSome(List<Community> list) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		boolean isSuccess;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Community c : list) {
				values.clear();
				// Rows are built from Community's public fields. Because subscribed and
				// defaultcomm are never put, they stay NULL in new rows.
				values.put(DBConstant.Community.SERVERID, c.id);
				values.put(DBConstant.Community.NAME, c.name);
				values.put(DBConstant.Community.FANSCOUNT, c.fansCount);
				values.put(DBConstant.Community.MAINPOSTCOUNT,
						c.mainpostCount);
				values.put(DBConstant.Community.SNAPSHOT, c.snapshot);
				values.put(DBConstant.Community.LASTMAINPOST, c.lastMainpost);
				db.insert(DBConstant.Community.TABLE_NAME, null, values);
			}
			// All inserts commit together here; an exception skips this line and rolls them all
			// back.
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return isSuccess;
	}

	public boolean deleteSome(List<Community> list) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		boolean isSuccess;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Community c : list) {
				// Deletes by the local clientId, which matches a row only if the object came from
				// queryAll.
				db.delete(DBConstant.Community.TABLE_NAME, 
						BaseColumns._ID + "=?",
						new String[] { String.valueOf(c.clientId) });
			}
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return isSuccess;
	}

	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause removes every row.
		db.delete(DBConstant.Community.TABLE_NAME, null, null);
		db.close();
	}

}
