/*
 * Declares a second set of names and a CREATE TABLE string for the information table. It differs
 * from DBConstant.Information by having a tagsname column where that class has tags.
 * MyDatabaseHelper's onCreate runs DBConstant.Information.CREATE_TABLE, not this string.
 */
package com.solnofen.db;

public class DBInformation {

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
		public static final String TAGSNAME = "tagsname";
		public static final String BRIEFCONTENT = "briefcontent";
		/**
		 * The statement is concatenated from the constants above, so editing a column name also
		 * changes the SQL.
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
				+ IMAGE + " TEXT "
				+ SOURCE + " TEXT "
				+ TAGSNAME + " TEXT "
				+ BRIEFCONTENT + " TEXT "
				+ ")";
	}
}
