/*
 * Stores movie entries in the SQLite table mymovieitem and reads them back, with each row tied to
 * a list through item_list_id. Each method gets a database from MovieItemDbHelper, runs one
 * insert, query or delete, and closes the database before it returns. The constructor also keeps
 * the most recent non-null context in a static field, which the helper falls back on if opening
 * for writing throws. queryPage turns rows into MediaLibrary.MediaEntry objects whose path starts
 * with a slash.
 */
package app.db.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaLibrary;
import app.util.StringUtil;

public class MovieItemDao
{
    /**
     * Static, so every instance shares it. It holds the last non-null context given to any
     * constructor, and MovieItemDbHelper.getWritableDb reads it when its first open attempt fails.
     */
    public static Context appContext;
    public Context context;
    public MovieItemDbHelper dbHelper;

    public MovieItemDao(Context context)
    {
        this.context = context;
        if (context != null)
            appContext = context;

        // The helper is built even when context is null. Its open helper opens the database as
        // soon as it is constructed.
        this.dbHelper = new MovieItemDbHelper(context);
    }

    /**
     * Copies the six item fields into one new row, and SQLite assigns _id. Returns the new row id,
     * or -1 when SQLiteDatabase.insert reports a failure.
     */
    public long insert(MovieItem movieItem)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("item_list_id", movieItem.listId);
        contentValues.put("item_movie_id", movieItem.movieId);
        contentValues.put("item_movie_name", movieItem.name);
        contentValues.put("item_movie_path", movieItem.path);
        contentValues.put("item_movie_size", movieItem.size);
        contentValues.put("item_movie_duration", movieItem.duration);

        SQLiteDatabase db = this.dbHelper.getWritableDb();

        long rowId = db.insert("mymovieitem", null, contentValues);

        db.close();

        return(rowId);
    }

    /**
     * Returns one MovieItem for each row whose item_list_id matches listId, or an empty list when
     * none match. String.valueOf turns a null listId into the text "null", so binding the argument
     * does not fail.
     */
    public List<MovieItem> findByListId(String listId)
    {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        ArrayList<MovieItem> list = new ArrayList<MovieItem>();
        Cursor cursor = db.rawQuery("select * from mymovieitem where item_list_id=?;", new String[]{String.valueOf(listId)});
        // The loop runs exactly getCount() times instead of testing moveToNext, so a zero count
        // skips the body even though moveToFirst then has nothing to move to.
        int cnt = cursor.getCount();

        cursor.moveToFirst();
        for (int i=0; i < cnt; i++)
        {
            MovieItem movieItem = new MovieItem();

            // Columns are looked up by name, so the column order returned by select * does not
            // matter. Size and duration are kept as text, matching the table's text columns.
            movieItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
            movieItem.listId = cursor.getString(cursor.getColumnIndex("item_list_id"));
            movieItem.movieId = cursor.getInt(cursor.getColumnIndex("item_movie_id"));
            movieItem.name = cursor.getString(cursor.getColumnIndex("item_movie_name"));
            movieItem.path = cursor.getString(cursor.getColumnIndex("item_movie_path"));
            movieItem.size = cursor.getString(cursor.getColumnIndex("item_movie_size"));
            movieItem.duration = cursor.getString(cursor.getColumnIndex("item_movie_duration"));

            list.add(movieItem);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return(list);
    }

    /**
     * A count(*) query with no group by always yields exactly one row, so reading column 0 after
     * moveToFirst gives the count, which is 0 when nothing matches.
     */
    public int countByListId(String listId)
    {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        Cursor cursor = db.rawQuery("select count(*) from mymovieitem where item_list_id=?;", new String[]{String.valueOf(listId)});
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);

        cursor.close();
        db.close();

        return(cnt);
    }

    /**
     * Reads one page of items across all lists, ordered by list id and then name. It skips offset
     * rows and returns at most limit. For example, offset 20 and limit 10 give rows 21 to 30 of
     * that order. Both values are ints, so they are written straight into the SQL text.
     */
    public MediaLibrary.MediaEntry[] queryPage(int offset, int limit)
    {
        ArrayList<MediaLibrary.MediaEntry> list = new ArrayList<MediaLibrary.MediaEntry>();
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        Cursor cursor = db.rawQuery("select item_movie_id, item_movie_name, item_movie_path, item_movie_size, " +
                "item_movie_duration, item_list_id from mymovieitem order by item_list_id, item_movie_name "
                + "limit " + limit + " offset " + offset + ";", null);

        int cnt = cursor.getCount();

        cursor.moveToFirst();

        for (int i=0; i<cnt; i++)
        {
            // Text columns are read through getLong and getInt, so a non-numeric size or duration
            // reads as whatever SQLite coerces it to.
            long size = cursor.getLong(cursor.getColumnIndex("item_movie_size"));
            long duration = cursor.getInt(cursor.getColumnIndex("item_movie_duration"));
            // The stored directory must be non-empty, because its last character decides which
            // separator branch the next lines take.
            String path = cursor.getString(cursor.getColumnIndex("item_movie_path"));
            // join directory and file name with exactly one separator
            if(path.charAt(path.length()-1) == '/'){
                path = StringUtil.concat(path, "") + cursor.getString(cursor.getColumnIndex("item_movie_name"));
            }else{
                path = StringUtil.concat(path, "/") + cursor.getString(cursor.getColumnIndex("item_movie_name"));
            }
            if(!path.startsWith("/")){
                path = StringUtil.concat("/", path);
            }
            // Each entry gets type code 5, the row's size and duration, 0 for the fourth value,
            // the joined path, and the row's list id as text.
            list.add(new MediaLibrary.MediaEntry((byte) 5, size, duration, 0L, path, cursor.getString(cursor.getColumnIndex("item_list_id"))));

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        // Passing an array of exactly list.size() lets toArray fill it and return that same array.
        // An empty page gives a zero-length array.
        MediaLibrary.MediaEntry[] ret = new MediaLibrary.MediaEntry[list.size()];

        return(list.toArray(ret));
    }

    /**
     * Removes every item belonging to one list and returns how many rows went, which is 0 when the
     * list has none.
     */
    public int deleteByListId(String listId)
    {
        String selection = "item_list_id=?";
        String selectionArgs[] = {String.valueOf(listId)};

        SQLiteDatabase db = this.dbHelper.getWritableDb();

        int rowCnt = db.delete("mymovieitem", selection, selectionArgs);

        db.close();

        return(rowCnt);
    }

    /**
     * A row is deleted only when its name, its list id and its _id all match. The int id is
     * inlined into the where clause, while the two text values are bound as arguments. Returns 0
     * if any one of the three values differs.
     */
    public int deleteItem(String name, String listId, int id)
    {
        String selectionArgs[] = {String.valueOf(name), String.valueOf(listId)};
        String where;
        where = "item_movie_name = ? and item_list_id = ? and _id = " + id;
        SQLiteDatabase db = this.dbHelper.getWritableDb();

        int rowCnt = db.delete("mymovieitem", where, selectionArgs);
        db.close();

        return(rowCnt);
    }

    /**
     * Deletes rows with this name in every list, not only in one list, and returns how many were
     * removed.
     */
    public int deleteByName(String item_movie_name)
    {
        String whereClause = "item_movie_name = ?";
        String whereArgs[] = {String.valueOf(item_movie_name)};

        SQLiteDatabase db = this.dbHelper.getWritableDb();
        int rowCnt = db.delete("mymovieitem", whereClause, whereArgs);

        db.close();

        return(rowCnt);
    }
}
