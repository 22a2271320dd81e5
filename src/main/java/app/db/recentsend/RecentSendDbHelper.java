/*
 * Creates recentsend2car.db with one table, t_recent_send2car, whose column names RecentSendDao
 * reads back by name through getColumnIndex.
 */
package app.db.recentsend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentSendDbHelper extends SQLiteOpenHelper {
	
	public static final String RECENT_SEND_TABLE = "t_recent_send2car";

	public RecentSendDbHelper(Context context) {
		// Raising this version number makes onUpgrade drop and recreate the table, discarding all
		// stored rows.
		super(context, "recentsend2car.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table "+RECENT_SEND_TABLE+"(_id integer primary key autoincrement, RECENT_SEND2CAR_NAME text, RECENT_SEND2CAR_POI_ID text, RECENT_SEND2CAR_POI_X double, RECENT_SEND2CAR_POI_Y double, "
				+ "RECENT_SEND2CAR_TEL text, RECENT_SEND2CAR_RP_FLAG integer, RECENT_SEND2CAR_RP_ADDRESS text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// "if exists" keeps the drop from failing when the table does not exist, so the create
		// that follows always runs.
		String dropSql = "drop table if exists "+RECENT_SEND_TABLE;
		db.execSQL(dropSql);
		String sql = "create table "+RECENT_SEND_TABLE+"(_id integer primary key autoincrement, RECENT_SEND2CAR_NAME text, RECENT_SEND2CAR_POI_ID text, RECENT_SEND2CAR_POI_X double, RECENT_SEND2CAR_POI_Y double, "
				+ "RECENT_SEND2CAR_TEL text, RECENT_SEND2CAR_RP_FLAG integer, RECENT_SEND2CAR_RP_ADDRESS text)";
		db.execSQL(sql);
	}

}
