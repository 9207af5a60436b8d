/*
 * Opens the local solnofen.db SQLite file, or creates it, and builds all six tables from
 * DBConstant on first creation. Each Dao creates its own helper pointing at the same file.
 */
package com.solnofen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "solnofen.db";
	/**
	 * onCreate runs only when the file does not exist yet. Because onUpgrade is empty, raising
	 * VERSION would not change the tables in an existing file.
	 */
	private static final int VERSION = 1;

	public MyDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement runs once, inside the helper's creation step, and any SQL error in one of
		// them stops the database from being created.
		db.execSQL(DBConstant.Collect.CREATE_TABLE);
		db.execSQL(DBConstant.Information.CREATE_TABLE);
		db.execSQL(DBConstant.FirstTop.CREATE_TABLE);
		db.execSQL(DBConstant.HealthTest.CREATE_TABLE);
		db.execSQL(DBConstant.CommunityTop.CREATE_TABLE);
		db.execSQL(DBConstant.Community.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
