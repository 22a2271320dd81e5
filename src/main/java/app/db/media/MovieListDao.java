/*
 * Reads every row of mymovielist into MovieList objects, then fills each one's item count by
 * querying the movie item table. A new MovieItemDao, and with it a new database helper, is created
 * for every row.
 */
package app.db.media;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MovieListDao
{
    public MovieListDbHelper listHelper;
    public Context context;

    public MovieListDao(Context context)
    {
        this.context = context;
        this.listHelper = new MovieListDbHelper(this.context);
    }

    public List<MovieList> getAllLists()
    {
        SQLiteDatabase db = this.listHelper.openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from mymovielist;", null);
        ArrayList<MovieList> list = new ArrayList<MovieList>();
        int cnt = cursor.getCount();

        cursor.moveToFirst();
        for (int i = 0; i < cnt; i++)
        {
            MovieList movieList = new MovieList();

            // The row id is read but not kept in the MovieList.
            cursor.getInt(cursor.getColumnIndex("_id"));
            movieList.listId = cursor.getString(cursor.getColumnIndex("my_list_id"));
            movieList.name = cursor.getString(cursor.getColumnIndex("my_list_name"));
            // itemCount counts the item rows whose item_list_id equals this list's name. It opens
            // and closes the item database once for each list.
            movieList.itemCount = new MovieItemDao(this.context).countByListId(movieList.name);

            list.add(movieList);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return(list);
    }

}
