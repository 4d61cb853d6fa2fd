/*
 * Shared names for the bookmark database, its two tables and its schema version, read by
 * BookmarkDbHelper.
 */
package com.zalletia.bookmark;

public class BookmarkConfig {
 static public String dbName="WebBookMarkDB";
 static public String bookmarkTable="WebBookMark";
 static public String urlAddTable="WebUrlAdd";
 static public int dbVersion=1;
}
