/*
 * Creates bookmark.db with the single t_bookmark table read by BookmarkDao. Its column names must
 * match the strings that BookmarkDao passes to getColumnIndex.
 */
package app.db.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper{
	
	public static final String BOOKMARK_TABLE = "t_bookmark";

	public BookmarkDbHelper(Context context) {
		// Raising this version makes onUpgrade run, which drops t_bookmark and recreates it, so
		// every stored bookmark is lost.
		super(context, "bookmark.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table t_bookmark(_id integer primary key autoincrement, BOOKMARK_NAME text, BOOKMARK_POI_ID text, BOOKMARK_POI_X double, BOOKMARK_POI_Y double, BOOKMARK_TEL text, "
				+ "BOOKMARK_RP_FLAG integer, BOOKMARK_RP_ADDRESS text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// "if exists" lets the drop succeed even when the table is missing.
		String dropSql = "drop table if exists t_bookmark";
		db.execSQL(dropSql);
		String sql = "create table t_bookmark(_id integer primary key autoincrement, BOOKMARK_NAME text, BOOKMARK_POI_ID text, BOOKMARK_POI_X double, BOOKMARK_POI_Y double, BOOKMARK_TEL text, "
				+ "BOOKMARK_RP_FLAG integer, BOOKMARK_RP_ADDRESS text)";
		db.execSQL(sql);
	}

}
