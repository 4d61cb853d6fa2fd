/*
 * Opens the SQLite database named in BookmarkConfig at its configured version and creates its two
 * tables, which share one layout: an autoincrement _ID plus non-null weburl and webtitle text.
 */
package com.zalletia.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper{

	public BookmarkDbHelper(Context context)
	{
    super(context,BookmarkConfig.dbName,null,BookmarkConfig.dbVersion);
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS lets BookmarkManager call this method again on an already populated
		// database without an error.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+BookmarkConfig.bookmarkTable+"(_ID INTEGER PRIMARY KEY autoincrement,weburl varchar not null,webtitle varchar not null)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+BookmarkConfig.urlAddTable+"(_ID INTEGER PRIMARY KEY autoincrement,weburl varchar not null,webtitle varchar not null)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
