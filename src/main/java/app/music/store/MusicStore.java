/*
 * Keeps rows of the mymusic table: checks for a duplicate entry, pages through stored tracks as
 * MediaEntry objects, inserts a MusicItem, and deletes or lists rows by mymusicname. Each data
 * method opens its own connection through MusicDatabase. It closes what it opened before
 * returning, so no connection or cursor is held between calls. exists and findByName only look at
 * rows with filetype 1, while loadPage takes every row whose filetype is not 0 and deleteItem
 * ignores filetype.
 */
package app.music.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.MediaLibrary.MediaEntry;
import app.music.model.MusicItem;
import app.music.store.db.MusicDatabase;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicStore {
	
	public Context context;
	public MusicDatabase database;
	
	
	// 생성자
	public MusicStore(Context context) {
		this.context = context;
		this.database = new MusicDatabase(this.context);
	}
	
	/*
	 * return 값 설명
	 * false : 중복된 파일 없음
	 * true : 중복된 파일 있음
	 */
	public boolean exists(String mymusicname, String filename) {
		boolean flag = false;
		// Only the row count is used; the selected columns are never read. A null argument becomes
		// the text "null" through String.valueOf, so it only matches a row storing that literal.
		String query = "select _id, filetype, mediaid, filename, artistname, parentpath, filesize, filedate, mymusicname, playtime, description from mymusic where mymusicname == ? and filename == ? and filetype == 1;";
		SQLiteDatabase db = this.database.openReadable();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(mymusicname), String.valueOf(filename) });
		
		if(c.getCount()>0) {
			// 파일이 중복된 경우
			flag = true;
		}
		c.close();
		db.close();
		
		return flag;
	}

	// 페이징 처리된 음악 파일 목록을 가져온다.
	public MediaEntry[] loadPage(int offset, int pagesize) {
		ArrayList<MediaEntry> entries = new ArrayList<MediaEntry>();
		SQLiteDatabase db = this.database.openReadable();
		// Rows are sorted by mymusicname, then _id, then filename, so pages line up from call to
		// call: offset 20 with pagesize 10 yields the 21st to 30th such rows.
		String query = "select filetype, mediaid, filename, artistname, parentpath, filesize, filedate, mymusicname, playtime, description from mymusic where filetype <> 0 order by mymusicname, _id, filename limit " 
				+ pagesize+" offset "+offset+";";
		Cursor c = db.rawQuery(query, null);
		int count = c.getCount();
		c.moveToFirst();
		
		for (int i=0 ; i<count ; i++) {
			// file size
			long filesize = c.getLong(c.getColumnIndex("filesize"));
			// duration
			String playtime = c.getString(c.getColumnIndex("playtime"));
			// Stays 0 when playtime is null, so such a track reports zero duration.
			long duration = 0;
			
			if (playtime != null) {
				// Fields are weighted from the right by 60^j, so "3:25" gives 25 + 3*60 =
				// 205 before the *1000. A non-numeric field throws NumberFormatException.
				String[] times = playtime.split(":");
				if (times.length > 0) {
					for (int j=0 ; j<times.length ; j++) {
						// 뒤에서부터 각 값에 60의 j 거듭제곱을 곱해 더한다.
						duration = (long)(Math.pow(60, j)*Integer.parseInt(times[times.length-1-j]) + duration);
					}
				}
				
				// Seconds to milliseconds, so "3:25" ends as 205000.
				duration = duration*1000;
			} 
			
			// date
			long date = c.getInt(c.getColumnIndex("filedate"));
			// path name
			String pathname = c.getString(c.getColumnIndex("parentpath"));
			// Joins parentpath and filename with exactly one slash: "music/" with "a.mp3" and
			// "music" with "a.mp3" both give "music/a.mp3".
			if (pathname.charAt(pathname.length()-1) == '/') {
				pathname = new StringBuilder( pathname  ).append("")
						.append(c.getString(c.getColumnIndex("filename"))).toString();
			} else {
				pathname = new StringBuilder( pathname  ).append("/")
						.append(c.getString(c.getColumnIndex("filename"))).toString();
			}
			
			
			// A relative result is made absolute, so the example above becomes "/music/a.mp3".
			if (!pathname.startsWith("/")) {
				pathname = StringUtil.concat("/", pathname);
			}
			
			// display name
			String displayname = c.getString(c.getColumnIndex("mymusicname"));
			
			// Entries keep the query order, and the type byte is the same for every row.
			entries.add(new MediaEntry((byte)13, filesize, duration, date, pathname, displayname));
			c.moveToNext();
		}
		c.close();
		db.close();
		// An empty page gives an empty array, not null.
		return entries.toArray(new MediaEntry[0]);
	}

	// 음악 파일 항목을 DB에 insert한다.
	public long insertItem(MusicItem item){
		ContentValues values = new ContentValues();
		values.put("filetype", item.fileType);
		values.put("mediaid", item.mediaId);
		values.put("filename", item.fileName);
		values.put("artistname", item.artistName);
		values.put("parentpath", item.parentPath);
		values.put("filesize", item.fileSize);
		values.put("filedate", item.fileDate);
		values.put("mymusicname", item.musicName);
		values.put("playtime", item.playTime);
		values.put("description", item.description);
		
		SQLiteDatabase db = this.database.openWritable();
		// SQLiteDatabase.insert returns the new _id, or -1 if the insert fails.
		long id = db.insert("mymusic", null, values);
		db.close();
		return id;
	}
	
	// 이름과 파일명이 일치하는 row를 지우고, 지운 row 수를 반환한다.
	public int deleteItem(String mymusicname, String filename){
		int delete = 0;
		String where = "filename = ? and mymusicname = ?";
		SQLiteDatabase db = this.database.openWritable();
		// Any row holding both values matches, whatever its filetype; the result is 0 when nothing
		// matched.
		delete = db.delete("mymusic", where, new String[] { String.valueOf(filename), String.valueOf(mymusicname) });
		db.close();
		return delete;
	}
		
	
	/**
	 * Builds one MusicItem per filetype 1 row for the given mymusicname, in _id order, reading
	 * each column by name. Returns an empty list when nothing matches.
	 */
	public List<MusicItem> findByName(String mymusicname){
		String query = "select _id, filetype, mediaid, filename, artistname, parentpath, filesize, filedate, mymusicname, playtime, description from mymusic where mymusicname == ? and filetype == 1 order by mymusicname, _id, filename;";
		SQLiteDatabase db = this.database.openReadable();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(mymusicname) });

		List<MusicItem> items = new ArrayList<MusicItem>();
		int count = c.getCount();
		c.moveToFirst();
		
		for(int i = 0; i<count; i++) {
			MusicItem item = new MusicItem();
			item.rowId        = c.getInt(c.getColumnIndex("_id"));
			item.fileType     = c.getInt(c.getColumnIndex("filetype"));
			item.mediaId      = c.getInt(c.getColumnIndex("mediaid"));
			item.fileName     = c.getString(c.getColumnIndex("filename"));
			item.artistName   = c.getString(c.getColumnIndex("artistname"));
			item.parentPath   = c.getString(c.getColumnIndex("parentpath"));
			item.fileSize     = c.getLong(c.getColumnIndex("filesize"));
			item.fileDate     = c.getInt(c.getColumnIndex("filedate"));
			item.musicName    = c.getString(c.getColumnIndex("mymusicname"));
			item.playTime     = c.getString(c.getColumnIndex("playtime"));
			item.description  = c.getString(c.getColumnIndex("description"));
			
			items.add(item);
			c.moveToNext();
		}
		c.close();
		db.close();
		
		
		return items;
	}
	
}
