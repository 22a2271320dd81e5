/*
 * Opens the SQLite database that holds mymovieitem through a nested SQLiteOpenHelper. The table is
 * created on first use, and dropped and recreated when the version changes. Writes go through
 * getWritableDb, which rebuilds the open helper with the context kept by MovieItemDao if the first
 * attempt throws.
 */
package app.db.media;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieItemDbHelper
{
    public MovieItemOpenHelper openHelper;
    /**
     * Also names the database file, so the database is "p2c_mymovieitem".
     */
    private static final String item = "mymovieitem";

    public MovieItemDbHelper(Context context)
    {
        this.openHelper = new MovieItemOpenHelper(
                context, "p2c_" + this.item, null, 1);
    }

    public SQLiteDatabase getReadableDb()
    {
        return(this.openHelper.getReadableDatabase());
    }

    /**
     * If the first open throws, openHelper is replaced for this call and all later calls. A second
     * failure is not caught and reaches the caller.
     */
    public SQLiteDatabase getWritableDb()
    {
        try
        {
            return(this.openHelper.getWritableDatabase());
        }
        catch (Exception e)
        {
            // retry with the application context remembered by MovieItemDao
            this.openHelper = new MovieItemOpenHelper(
                    MovieItemDao.appContext, "p2c_" + this.item, null, 1);
        }

        return(this.openHelper.getWritableDatabase());
    }

    public class MovieItemOpenHelper extends SQLiteOpenHelper
    {
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table mymovieitem(_id integer primary key, item_list_id integer, item_movie_name text not null, item_movie_id integer, item_movie_path text, item_movie_size text, item_movie_duration text)");
        }

        public MovieItemOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, null, version);
            // Opening the database here runs onCreate or onUpgrade at construction time, so
            // constructing this helper fails whenever the database cannot be opened for writing.
            getWritableDatabase();
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // An upgrade keeps no data: every stored item is lost before the empty table is
            // recreated.
            db.execSQL("drop table if exists mymovieitem");

            onCreate(db);
        }

    }

}
