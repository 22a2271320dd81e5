/*
 * Reads every row of the t_recent_send2car table created by RecentSendDbHelper into PlaceInfo
 * objects, newest _id first. The constructor builds the helper, and getRecentSends opens a
 * readable database through it and closes only the cursor. The mapping follows the same pattern as
 * BookmarkDao: X to latitude, Y to longitude, POI_ID to address, TEL to description, RP_FLAG to
 * typeCode and RP_ADDRESS to summary.
 */
package app.db.recentsend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.PlaceInfo;

import java.util.ArrayList;

/**
 * Reads devices most recently sent to from recentsend2car.db into PlaceInfo.
 */
public class RecentSendDao {
	
	public Context context;
	public RecentSendDbHelper recentSendDbHelper;
	
	public RecentSendDao(Context context) {
		this.context = context;
		this.recentSendDbHelper = new RecentSendDbHelper(this.context);
	}
	
	// 得到所有的最近发送至车机设备信息
	public ArrayList<PlaceInfo> getRecentSends(){
		// With an autoincrement _id, descending order puts the latest sends first.
		String sql = "SELECT * FROM " + RecentSendDbHelper.RECENT_SEND_TABLE + " order by _id desc";
		SQLiteDatabase db = recentSendDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<PlaceInfo> recentSends = new ArrayList<PlaceInfo>();
		if(cursor != null){
			if(cursor.moveToFirst()){
				do {
					PlaceInfo recentSendInfo = new PlaceInfo();
					recentSendInfo.rank = cursor.getInt(cursor.getColumnIndex("_id"));
					recentSendInfo.name = cursor.getString(cursor.getColumnIndex("RECENT_SEND2CAR_NAME"));
					recentSendInfo.address = cursor.getString(cursor.getColumnIndex("RECENT_SEND2CAR_POI_ID"));
					recentSendInfo.latitude = cursor.getDouble(cursor.getColumnIndex("RECENT_SEND2CAR_POI_X"));
					recentSendInfo.longitude = cursor.getDouble(cursor.getColumnIndex("RECENT_SEND2CAR_POI_Y"));
					recentSendInfo.description = cursor.getString(cursor.getColumnIndex("RECENT_SEND2CAR_TEL"));
					// The byte cast keeps only the low 8 bits of the stored flag.
					recentSendInfo.typeCode = (byte) cursor.getInt(cursor.getColumnIndex("RECENT_SEND2CAR_RP_FLAG"));
					recentSendInfo.summary = cursor.getString(cursor.getColumnIndex("RECENT_SEND2CAR_RP_ADDRESS"));
					recentSends.add(recentSendInfo);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		// When the table has no rows, the list comes back empty, not null.
		return recentSends;
	}
}
