/*
 * Reads rows of the t_bookmark table that BookmarkDbHelper creates and turns each into a
 * PlaceInfo. The constructor builds the helper from the given context, and both queries open the
 * database through it. findBookmark looks for one row by exact X, Y and name and returns null when
 * none matches. getAllBookmarks returns every row, newest _id first. Column mapping is fixed: X to
 * latitude, Y to longitude, POI_ID to address, TEL to description, RP_FLAG to typeCode and
 * RP_ADDRESS to summary.
 */
package app.db.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.PlaceInfo;

import java.util.ArrayList;

/**
 * Reads bookmarks from bookmark.db; each row is mapped onto the shared PlaceInfo fields.
 */
public class BookmarkDao {
	
	public Context context;
	public BookmarkDbHelper bookmarkDbHelper;
	
	public BookmarkDao(Context context) {
		this.context = context;
		this.bookmarkDbHelper = new BookmarkDbHelper(this.context);
	}
	
	
	// 根据点的位置以及名称查找点
		public PlaceInfo findBookmark(double poiX, double poiY, String bookmarkName){
			// 得到一个只读的SQLiteDatabase对象
			SQLiteDatabase db = bookmarkDbHelper.getReadableDatabase();
			// 参数依次是：表名，查询的列，查询条件，查询条件的参数，分组条件，分组过滤条件，排序
			Cursor cursor = db.query(BookmarkDbHelper.BOOKMARK_TABLE, null, "BOOKMARK_POI_X=? AND BOOKMARK_POI_Y=? AND BOOKMARK_NAME=?",
					new String[] { String.valueOf(poiX), String.valueOf(poiY), bookmarkName }, null, null, null);
			// The boolean result is ignored; the count check below decides whether any field is
			// read, so an empty result leaves bookmarkInfo null.
			cursor.moveToFirst();
			PlaceInfo bookmarkInfo = null;
			if (cursor.getCount() != 0) {
				bookmarkInfo = new PlaceInfo();
				// rank carries the row's _id rather than a separate ranking value.
				bookmarkInfo.rank = cursor.getInt(cursor.getColumnIndex("_id"));
				bookmarkInfo.name = cursor.getString(cursor.getColumnIndex("BOOKMARK_NAME"));
				bookmarkInfo.address = cursor.getString(cursor.getColumnIndex("BOOKMARK_POI_ID"));
				bookmarkInfo.latitude = cursor.getDouble(cursor.getColumnIndex("BOOKMARK_POI_X"));
				bookmarkInfo.longitude = cursor.getDouble(cursor.getColumnIndex("BOOKMARK_POI_Y"));
				bookmarkInfo.description = cursor.getString(cursor.getColumnIndex("BOOKMARK_TEL"));
				// Narrowing to byte keeps only the low 8 bits, so a stored 200 comes back as -56.
				bookmarkInfo.typeCode = (byte) cursor.getInt(cursor.getColumnIndex("BOOKMARK_RP_FLAG"));
				bookmarkInfo.summary = cursor.getString(cursor.getColumnIndex("BOOKMARK_RP_ADDRESS"));
			}
			cursor.close();
			// After this close, the helper's next getReadableDatabase call opens the database
			// again.
			db.close();
			
			return bookmarkInfo;
		}
		
	// 得到所有的书签信息
	public ArrayList<PlaceInfo> getAllBookmarks() {
		// Because _id is autoincrement, descending order lists the most recently inserted
		// bookmarks first.
		String sql = "SELECT * FROM "+BookmarkDbHelper.BOOKMARK_TABLE+" order by _id desc";
		SQLiteDatabase db = bookmarkDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<PlaceInfo> bookmarks = new ArrayList<PlaceInfo>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PlaceInfo bookmarkInfo = new PlaceInfo();
					bookmarkInfo.rank = cursor.getInt(cursor.getColumnIndex("_id"));
					bookmarkInfo.name = cursor.getString(cursor.getColumnIndex("BOOKMARK_NAME"));
					bookmarkInfo.address = cursor.getString(cursor.getColumnIndex("BOOKMARK_POI_ID"));
					bookmarkInfo.latitude = cursor.getDouble(cursor.getColumnIndex("BOOKMARK_POI_X"));
					bookmarkInfo.longitude = cursor.getDouble(cursor.getColumnIndex("BOOKMARK_POI_Y"));
					bookmarkInfo.description = cursor.getString(cursor.getColumnIndex("BOOKMARK_TEL"));
					bookmarkInfo.typeCode = (byte) cursor.getInt(cursor.getColumnIndex("BOOKMARK_RP_FLAG"));
					bookmarkInfo.summary = cursor.getString(cursor.getColumnIndex("BOOKMARK_RP_ADDRESS"));
					bookmarks.add(bookmarkInfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// An empty table yields an empty list, never null.
		return bookmarks;
	}
}
