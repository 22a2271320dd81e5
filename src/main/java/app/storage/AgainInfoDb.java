/*
 * Wraps a SQLite database named again_info at schema version 2, holding the table againinfo with
 * an integer id, a required integer again flag and a text update date. The constructor opens the
 * database for writing right away, so onCreate or onUpgrade runs at that moment. An upgrade drops
 * the table and recreates it empty, so existing rows are lost.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 「again」フラグと更新日付をデータベースに保管するためのDBインタフェース
 *
 */
public class AgainInfoDb {
	public AgainInfoOpenHelper	helper		= null;
	
	
	/**
	 * コンスタラクタ
	 * @param context	アプリケーションのコンテキスト
	 */
	public AgainInfoDb(Context context) {
		
		// Raising this version number makes the next open call onUpgrade.
		helper = new AgainInfoOpenHelper(context,
				"again_info",
				null,
				2);
	}
	


// データベースのヘルパー

	public class AgainInfoOpenHelper extends SQLiteOpenHelper {
		
		// コンストラクタ
		public AgainInfoOpenHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			// The factory argument is ignored; null is always passed on.
			super( context, name, null, version );
			// Opening the database here forces table creation or upgrade on the calling thread
			// during construction.
			this.getWritableDatabase();
		}
		
		// テーブルを削除し再作成（バージョンアップ時）

		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
			// テーブルを削除
			db.execSQL( "drop table if exists againinfo" );
			// テーブルを新規作成
			db.execSQL( "create table againinfo("
				+ "_id integer, "			// 整数（型）でIDを保存する列を作成
				+ "is_again integer not null, "	// 整数（型）でagainフラグを保存する列を作成
				+ "update_date text "				// 文字列（型）で最終更新日を保存する列を作成
				+ ")" );

		}
			
			// テーブルの作成

		@Override
		public void onCreate( SQLiteDatabase db )
		{
			// Same schema as in onUpgrade, so a fresh database and an upgraded one end up with the
			// same table.
			db.execSQL( "create table againinfo("
				+ "_id integer, "			// 整数（型）でIDを保存する列を作成
				+ "is_again integer not null, "	// 整数（型）でagainフラグを保存する列を作成
				+ "update_date text "				// 文字列（型）で最終更新日を保存する列を作成
				+ ")" );
		}
	}

}
