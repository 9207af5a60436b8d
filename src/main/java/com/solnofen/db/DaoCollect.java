/*
 * Maps Collect objects to rows of the collect table and back. Each method opens the database
 * through its MyDatabaseHelper and closes it before returning. One ContentValues buffer is reused
 * for every insert, so calls on one instance should not overlap across threads. Each row carries
 * two ids: the local _id (clientId), which the deletes use, and the server id, stored in serverid.
 */
package com.solnofen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solnofen.entity.Collect;

import java.util.ArrayList;
import java.util.List;

public class DaoCollect {

	private MyDatabaseHelper helper;
	/**
	 * This buffer is cleared before each row is filled, so no field from an earlier row leaks into
	 * the next one.
	 */
	private ContentValues values;

	public DaoCollect(Context context) {
		helper = new MyDatabaseHelper(context);
		values = new ContentValues();
	}

	/**
	 * Scans the whole table with no sort order. It returns null instead of an empty list when
	 * there are no rows, so callers must null-check the result.
	 */
	public List<Collect> queryAll() {
		List<Collect> list = new ArrayList<Collect>();

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DBConstant.Collect.TABLE_NAME, null, null, null, null,
				null, null);
		Collect collect = null;
		while (cursor.moveToNext()) {
			collect = new Collect();
			collect.setClientId(cursor.getInt(cursor
					.getColumnIndex(BaseColumns._ID)));
			collect.setId(cursor.getInt(cursor
					.getColumnIndex(DBConstant.Collect.SERVERID)));
			collect.setType(cursor.getInt(cursor
					.getColumnIndex(DBConstant.Collect.TYPE)));
			collect.setResult(cursor.getInt(cursor
					.getColumnIndex(DBConstant.Collect.RESULT)));
			collect.setFavTime(cursor.getLong(cursor
					.getColumnIndex(DBConstant.Collect.FAVE_TIME)));
			collect.setImage(cursor.getString(cursor
					.getColumnIndex(DBConstant.Collect.IMAGE)));
			collect.setTitle(cursor.getString(cursor
					.getColumnIndex(DBConstant.Collect.TITLE)));
			collect.setBriefContent(cursor.getString(cursor
					.getColumnIndex(DBConstant.Collect.BRIEF_CONTENT)));
			list.add(collect);
		}
		cursor.close();
		db.close();

		return list.isEmpty() ? null : list;
	}

	/**
	 * 插入一条新的数据
	 * 
	 * @param collect
	 * @return id为-1表示插入失败
	 */
	public int insert(Collect collect) {
		SQLiteDatabase db = helper.getWritableDatabase();
		values.clear();
		values.put(DBConstant.Collect.SERVERID, collect.getId());
		values.put(DBConstant.Collect.TYPE, collect.getType());
		values.put(DBConstant.Collect.RESULT, collect.getResult());
		values.put(DBConstant.Collect.FAVE_TIME, collect.getFavTime());
		values.put(DBConstant.Collect.IMAGE, collect.getImage());
		values.put(DBConstant.Collect.TITLE, collect.getTitle());
		values.put(DBConstant.Collect.BRIEF_CONTENT, collect.getBriefContent());
		
		// SQLiteDatabase.insert returns the new row id as a long, or -1 on failure. The int cast
		// keeps -1 unchanged.
		int id = (int) db.insert(DBConstant.Collect.TABLE_NAME, null, values);
		db.close();
		return id;
	}

	/**
	 * 事务插入多条数据
	 * 
	 * @param list
	 */
	public boolean insertSome(List<Collect> list) {
		// Null or empty input returns false without opening the database.
		if (list == null || list.isEmpty()) {
			return false;
		}
		boolean isSuccess;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Collect collect : list) {
				values.clear();
				values.put(DBConstant.Collect.SERVERID, collect.getId());
				values.put(DBConstant.Collect.TYPE, collect.getType());
				values.put(DBConstant.Collect.RESULT, collect.getResult());
				values.put(DBConstant.Collect.FAVE_TIME, collect.getFavTime());
				values.put(DBConstant.Collect.IMAGE, collect.getImage());
				values.put(DBConstant.Collect.TITLE, collect.getTitle());
				values.put(DBConstant.Collect.BRIEF_CONTENT, collect.getBriefContent());
				// insert reports a failed row by returning -1 rather than throwing, so such a row
				// neither aborts the loop nor changes isSuccess.
				db.insert(DBConstant.Collect.TABLE_NAME, null, values);
			}
			// Marking the transaction successful before endTransaction commits all rows together.
			// If an exception skips this line, endTransaction rolls back every insert.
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

	/**
	 * 按客户端数据库的id删除数据
	 * 
	 * @param id 客户端数据库的id
	 * @return 删除的条数
	 */
	public int deleteById(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches on the local _id, not on serverid. Returns the number of rows removed, which is
		// 0 when no row has that id.
		int count = db.delete(DBConstant.Collect.TABLE_NAME, BaseColumns._ID + "=?",
				new String[] { String.valueOf(id) });
		db.close();
		return count;
	}
	
	/**
	 * 按照客户端数据库端的id批量删除数据
	 * @param list
	 */
	public boolean deleteSome(List<Collect> list) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		boolean isSuccess;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Each item must carry the local id that queryAll filled in from _id; an item with any
			// other clientId deletes nothing.
			for (Collect c : list) {
				db.delete(DBConstant.Collect.TABLE_NAME, BaseColumns._ID + "=?",
						new String[] { String.valueOf(c.getClientId()) });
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
		// A null where clause deletes every row in the table.
		db.delete(DBConstant.Collect.TABLE_NAME, null, null);
		db.close();
	}

}
