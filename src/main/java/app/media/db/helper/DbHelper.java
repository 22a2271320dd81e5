/*
 * Wraps a SQLiteOpenHelper for the file myphoto.db at schema version 1 and hands out readable or
 * writable databases from it; MediaDao closes each one after use. The inner helper creates the
 * myphoto table on first open. On a version upgrade it drops and recreates the table, so stored
 * rows are lost rather than migrated.
 */
package app.media.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper {
    public MediaOpenHelper openHelper;

    public DbHelper(Context context) {
        openHelper = new MediaOpenHelper(context, "myphoto.db", null, 1);
    }

    public SQLiteDatabase readDatabase() {
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase writeDatabase() {

        return openHelper.getWritableDatabase();
    }

    public class MediaOpenHelper extends SQLiteOpenHelper {
        public MediaOpenHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            // The factory parameter is ignored: null is always passed, which selects the default
            // cursor factory.
            super(context, name, null, version);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table myphoto(_id integer primary key autoincrement, filetype integer, mediaid integer, filename text, artistname text, parentpath text, filesize integer, filedate integer, description text)";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sql = "drop table if exists myphoto";
            db.execSQL(sql);

            sql = "create table myphoto(_id integer primary key autoincrement, filetype integer, mediaid integer, filename text, artistname text, parentpath text, filesize integer, filedate integer, description text)";
            db.execSQL(sql);

        }

    }
}
