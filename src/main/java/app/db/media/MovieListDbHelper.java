/*
 * Opens the SQLite database "p2c_mymovielist" holding the mymovielist table, following the same
 * pattern as the movie item helper. getDb always hands out a writable database, and the table is
 * created on first open and recreated when the version changes.
 */
package app.db.media;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieListDbHelper
{
    public MovieListOpenHelper openHelper;
    private static final String item = "mymovielist";

    public MovieListDbHelper(Context context)
    {
        this.openHelper = new MovieListOpenHelper(
                context, "p2c_" + this.item, null, 1);
    }

    public SQLiteDatabase getDb()
    {
        return(this.openHelper.getWritableDatabase());
    }

    public class MovieListOpenHelper extends SQLiteOpenHelper
    {
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table mymovielist(_id integer primary key, my_list_id text, my_list_name text not null, my_list_count integer )");
        }

        public MovieListOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, null, version);
            // Opening here creates the table during construction, before any caller asks for a
            // database.
            getWritableDatabase();
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // An upgrade deletes every stored list before the table is rebuilt.
            db.execSQL("drop table if exists mymovielist");
            onCreate(db);
        }
    }
}
