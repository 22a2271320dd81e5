/*
 * Opens the mymusic.db SQLite file at schema version 2 through a nested SQLiteOpenHelper and hands
 * out readable or writable connections; MusicStore closes each one after its single use.
 */
package app.music.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDatabase {

	public MusicDbOpenHelper openHelper;

	public MusicDatabase(Context context) {
		this.openHelper = new MusicDbOpenHelper(context, "mymusic.db", null, 2);
	}
	
	public SQLiteDatabase openReadable() {
		return openHelper.getReadableDatabase();
	}
	
	public SQLiteDatabase openWritable() {
		return openHelper.getWritableDatabase();
	}

	public class MusicDbOpenHelper extends SQLiteOpenHelper {
		
		public MusicDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
        	// Columns line up one-to-one with the fields of MusicItem, and _id is filled by
        	// autoincrement.
        	db.execSQL("create table mymusic(_id integer primary key autoincrement, filetype integer, mediaid integer, filename text, artistname text, parentpath text, filesize integer, filedate integer, mymusicname text, playtime text, description text)");			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Any version change drops the table and recreates it empty, so every stored row is
        	// lost on upgrade.
        	db.execSQL("drop table if exists mymusic");
	        db.execSQL("create table mymusic(_id integer primary key autoincrement, filetype integer, mediaid integer, filename text, artistname text, parentpath text, filesize integer, filedate integer, mymusicname text, playtime text, description text)");
		}
		
	}

}
