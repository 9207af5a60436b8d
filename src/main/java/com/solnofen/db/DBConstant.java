/*
 * Defines the table names, column names and CREATE TABLE statements for the app's local SQLite
 * database, with one nested class per table. MyDatabaseHelper runs each CREATE_TABLE string once,
 * when the database file is first created. The Dao classes use the same column constants for their
 * queries, inserts and deletes. Every table has an autoincrementing _id key that is separate from
 * any serverid column. Category is not a table; it only holds int codes.
 */
package com.solnofen.db;

public class DBConstant {
	
	public static class Information {
		public static final String TABLE_NAME = "information";
		public static final String SERVERID = "serverid";
		public static final String CATEGORY = "category";
		public static final String TITLE = "title";
		public static final String UPDATETIME = "updatetime";
		public static final String CREATETIME = "createtime";
		public static final String STATE = "state";
		public static final String AUTHOR = "author";
		public static final String IMAGE = "image";
		public static final String SOURCE = "source";
		public static final String TAGS = "tags";
		public static final String BRIEFCONTENT = "briefcontent";
		/**
		 * The column names are concatenated from the constants above, so the schema and the DAO
		 * lookups stay in step. The _id column is the BaseColumns._ID name that the DAOs read back
		 * as a client id.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE information ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SERVERID + " INTEGER,"
				+ CATEGORY + " INTEGER,"
				+ TITLE + " TEXT,"
				+ UPDATETIME + " VARCHAR(10),"
				+ CREATETIME + " VARCHAR(10),"
				+ STATE + " INTEGER,"
				+ AUTHOR + " TEXT,"
				+ IMAGE + " TEXT,"
				+ SOURCE + " TEXT,"
				+ TAGS + " TEXT,"
				+ BRIEFCONTENT + " TEXT "
				+ ")";
	}
	
	public static class Collect {
		public static final String TABLE_NAME = "collect";
		public static final String SERVERID = "serverid";
		public static final String TYPE = "type";
		public static final String RESULT = "result";
		/**
		 * The column is named "favtime". DaoCollect writes a long into this VARCHAR(10) column and
		 * reads it back with getLong, and SQLite converts the stored value on read.
		 */
		public static final String FAVE_TIME = "favtime";
		public static final String IMAGE = "image";
		public static final String TITLE = "title";
		public static final String BRIEF_CONTENT = "briefcontent";
		public static final String CREATE_TABLE = "CREATE TABLE collect ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SERVERID + " INTEGER,"
				+ TYPE + " INTEGER,"
				+ RESULT + " INTEGER,"
				+ FAVE_TIME + " VARCHAR(10),"
				+ IMAGE + " TEXT,"
				+ TITLE + " TEXT,"
				+ BRIEF_CONTENT + " TEXT "
				+ ")";
	}
	
	public static class FirstTop {
		public static final String TABLE_NAME = "firsttop";
		public static final String SERVERID = "serverid";
		public static final String IMAGE = "image";
		/**
		 * Unlike Information and Collect, this statement and the ones after it build the table
		 * name from TABLE_NAME, so renaming the constant also renames the table.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SERVERID + " INTEGER,"
				+ IMAGE + " TEXT)"; 
	}
	
	public static class HealthTest {
		public static final String TABLE_NAME = "healthtest";
		public static final String ITEMID = "itemid";
		public static final String VALUE = "value";
		public static final String TIME = "time";
		/**
		 * DaoHealthTest fills TIME with a yyyy-MM-dd date string and matches rows on it, so all
		 * results for one day share one TIME value.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ITEMID + " INTEGER," 
				+ VALUE + " TEXT,"
				+ TIME + " TEXT)";
	}
	
	public static class CommunityTop {
		public static final String TABLE_NAME = "communitytop";
		public static final String SERVERID = "serverid";
		public static final String TYPE = "type";
		public static final String IMAGE = "image";
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SERVERID + " INTEGER," 
				+ TYPE + " INTEGER," 
				+ IMAGE + " TEXT)";
	}
	
	/**
	 * 存储的是订阅的社区数据
	 */
	public static class Community {
		public static final String TABLE_NAME = "community";
		public static final String SERVERID = "serverid";
		public static final String NAME = "name";
		public static final String FANSCOUNT = "fans";//粉丝数
		public static final String MAINPOSTCOUNT = "mainpost";//主帖数量
		public static final String SNAPSHOT = "snapshot";
		public static final String SUBSCRIBED = "subscribed";
		public static final String DEFAULTCOMMUNITY = "defaultcomm";
		public static final String LASTMAINPOST = "lastmainpost";
		/**
		 * Column order here does not matter to the DAOs, because they look up every column by name
		 * through getColumnIndex.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SERVERID + " INTEGER," 
				+ NAME + " TEXT," 
				+ FANSCOUNT + " INTEGER,"
				+ MAINPOSTCOUNT + " INTEGER,"
				+ SNAPSHOT + " TEXT,"
				+ SUBSCRIBED + " INTEGER,"
				+ DEFAULTCOMMUNITY + " INTEGER,"
				+ LASTMAINPOST + " TEXT"
				+ ")";
	}
	
	/**
	 * 资讯类别
	 */
	public static class Category {
		/**
		 * These are integer codes meant for the information table's category column. The schema
		 * itself does not restrict that column to these values.
		 */
		public static final int TODAY_RECOMMEND = 1;
		public static final int EVERYDAY = 2;
		public static final int SPECIAL = 3;
	}
	
}
