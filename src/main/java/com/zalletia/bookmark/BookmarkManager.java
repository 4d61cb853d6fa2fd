/*
 * Reads and writes rows in either bookmark table through one shared BookmarkDbHelper, and the
 * caller names the table on each call. getInstance lazily builds a single instance from the first
 * Context it receives and ignores later ones. Each operation opens the database, runs one
 * statement and closes it. Most of them rerun the helper's table creation first, so the named
 * table exists before use.
 */
package com.zalletia.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class BookmarkManager {
	private static BookmarkManager instance;
	private BookmarkDbHelper dbHelper;
	private BookmarkManager(Context context)
	{
		dbHelper= new BookmarkDbHelper(context);
	}
	
	public static BookmarkManager getInstance(Context context)
	{
		if (instance==null)
		{
			instance=new BookmarkManager(context);
		}
		return instance;
	}
	
	/**
	 * 删除收藏信息
	 * @param url
	 * @param dbTable
	 * @return
	 */
	public int deleteBookmark(String url,String  dbTable)
	{
		// Stays 0 when any step throws, so a 0 result means either no matching row or a failure.
		int result=0;
		try{
		String []whereArgs={url};
		String where="weburl=?";
		SQLiteDatabase db=dbHelper.getWritableDatabase();//SQLite数据库
		dbHelper.onCreate(db);
		// Removes every row whose weburl equals url exactly and returns how many went, e.g. 2 if
		// the same url was saved twice.
		result=db.delete(dbTable, where, whereArgs);
		db.close();
		}catch(Exception e)
		{
			
		}
		return result;
	}
	
	public long insertBookmark(BookmarkItem bookitem,String dbTable)
	{
		// Stays 0 if an exception is thrown; SQLiteDatabase.insert itself returns -1 on failure,
		// so both 0 and -1 mean no row was added.
		long _ID=0;
		try{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("weburl", bookitem.getUrl());
		values.put("webtitle", bookitem.getTitle());
		_ID=db.insert(dbTable, null, values);
		db.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return _ID;
	}
	
	/**
	 * Returns a raw list of BookmarkItem in cursor order; if an error occurs partway through, the
	 * rows already added are still returned.
	 */
	public ArrayList queryBookmarks(String dbTable)
	{
		// This open sits outside the try, so a failure to open the database reaches the caller
		// instead of being caught.
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		dbHelper.onCreate(db);
		ArrayList items=new ArrayList();
		try{
		Cursor cursor = db.query(dbTable,null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			BookmarkItem bookitem=new BookmarkItem();
			String  weburl=cursor.getString(cursor.getColumnIndex("weburl"));
		    String webtitle=cursor.getString(cursor.getColumnIndex("webtitle"));
		    bookitem.setUrl(weburl);
		    bookitem.setTitle(webtitle);
		    items.add(bookitem);
			}
		cursor.close();
		db.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return items;
	}
	/**
	 * 判断是否收藏
	 * @param url
	 * @param dbTable
	 * @return
	 */
	public boolean isBookmarked(String url,String dbTable)
	{
		try
		{
			SQLiteDatabase db=dbHelper.getWritableDatabase();//SQLite数据库
			dbHelper.onCreate(db);
			String sel="weburl=?";
		    String []selargs={url};
		    // Matches weburl exactly; any exception makes the method fall through and return
		    // false.
		    Cursor c = db.query(dbTable, null,sel, selargs, null, null, null);
		    c.moveToFirst();
		    // Any count above zero means bookmarked, so duplicate rows still give true.
		    int count=c.getCount();
		    db.close();
		    if(count>0)
		    {
		    	c.close();
		    	return true;}
		    c.close();
		}catch(Exception e)
		{
			
		}
		return false;
	}
}
