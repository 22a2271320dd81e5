/*
 * Stores and queries rows of the myphoto table through a DbHelper the DAO creates for itself. Each
 * method opens a database from the helper, runs one statement and closes the database before
 * returning, so no connection or cursor outlives a call. Rows enter via insert from MediaItem
 * fields and leave via the delete methods. They come back either as MediaItem lists filtered by
 * description or as pages of MediaLibrary.MediaEntry with paths built from parentpath and
 * filename.
 */
package app.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.MediaLibrary;
import app.media.db.helper.DbHelper;
import app.media.model.MediaItem;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaDao {
    public Context context;
    public DbHelper helper;

    public MediaDao(Context context){
        this.context = context;
        helper = new DbHelper(context);
    }

    /**
     * Returns how many rows matched the name and were deleted, zero if none. String.valueOf turns
     * a null name into the text "null", so a null name never matches SQL NULL.
     */
    public int deleteByFileName(String filename){
        String whereCause = "filename = ?";
        SQLiteDatabase db = helper.writeDatabase();

        int rs = db.delete("myphoto", whereCause, new String[]{String.valueOf(filename)});
        db.close();
        return rs;
    }

    public int deleteByFileNameAndDescription(String filename, String description, int mediaId){
        // mediaId is compared with the _id primary key, not the mediaid column, so at most one row
        // is deleted, and only if its filename and description also match.
        String whereCause = "filename = ? and description = ? and _id = "
                + mediaId;
        SQLiteDatabase db = helper.writeDatabase();

        int rs = db.delete("myphoto", whereCause,
                new String[]{String.valueOf(filename), String.valueOf(description)});
        db.close();
        return rs;
    }

    /**
     * Every MediaItem field except id and rank is stored, and _id is assigned by autoincrement.
     * Returns the new row id, or -1 if SQLite reports a failure.
     */
    public long insert(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("filetype", item.fileType);
        values.put("mediaid", item.mediaId);
        values.put("filename", item.fileName);
        values.put("artistname", item.artistName);
        values.put("parentpath", item.parentPath);
        values.put("filesize", item.fileSize);
        values.put("filedate", item.fileDate);
        values.put("description", item.description);

        SQLiteDatabase db = helper.writeDatabase();

        long rs = db.insert("myphoto", null, values);
        db.close();
        return rs;
    }

    /**
     * Returns one MediaItem per distinct description, with only description set and other fields
     * at their defaults. An empty table gives an empty list because count is zero.
     */
    public List<MediaItem> listDescriptions() {
        SQLiteDatabase db = helper.readDatabase();
        String sql = "select distinct(description) from myphoto;";
        Cursor cursor = db.rawQuery(sql, null);

        ArrayList<MediaItem> list = new ArrayList<>();
        int count = cursor.getCount();
        cursor.moveToFirst();

        for (int i = 0; i < count; i++) {
            MediaItem item = new MediaItem();
            item.description = cursor.getString(cursor.getColumnIndex("description"));

            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;

    }

    /**
     * Runs the same query as findByDescription but keeps only the row count, so the result equals
     * the size of that method's list for the same description.
     */
    public int countByDescription(String description) {
        SQLiteDatabase db = helper.readDatabase();
        String sql = "select _id, filetype, mediaid, filename, artistname, parentpath, filesize, filedate, description from myphoto where description == ? and filetype == 1 order by description, _id, filename;";


        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(description)});

        int count = cursor.getCount();
        cursor.moveToFirst();
        cursor.close();
        db.close();
        return count;

    }

    public List<MediaItem> findByDescription(String description) {
        SQLiteDatabase db = helper.readDatabase();
        // Only filetype 1 rows match, and with description fixed by the filter the ordering
        // effectively follows _id.
        String sql = "select _id, filetype, mediaid, filename, artistname, parentpath, filesize, filedate, description from myphoto where description == ? and filetype == 1 order by description, _id, filename;";


        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(description)});

        ArrayList<MediaItem> list = new ArrayList<>();
        int count = cursor.getCount();
        cursor.moveToFirst();

        for (int i = 0; i < count; i++) {
            MediaItem item = new MediaItem();
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.fileType = cursor.getInt(cursor.getColumnIndex("filetype"));
            item.mediaId = cursor.getInt(cursor.getColumnIndex("mediaid"));
            item.fileName = cursor.getString(cursor.getColumnIndex("filename"));
            item.artistName = cursor.getString(cursor.getColumnIndex("artistname"));
            item.parentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
            item.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
            item.fileDate = cursor.getInt(cursor.getColumnIndex("filedate"));
            item.description = cursor.getString(cursor.getColumnIndex("description"));
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;

    }


    public MediaLibrary.MediaEntry[] queryPage(int offset, int count){
        ArrayList<MediaLibrary.MediaEntry> mediaEntries = new ArrayList<>();
        SQLiteDatabase db = helper.readDatabase();
        // Any filetype except 0 qualifies here, unlike the filetype 1 filter of the description
        // queries. For example, offset 20 with count 10 returns rows 21 to 30 of the sorted table.
        String sql = "select filetype, mediaid, filename, artistname, parentpath, filesize, filedate, description from myphoto where filetype <> 0 order by description, _id, filename limit " + String.valueOf(count)+" offset "+String.valueOf(offset)+";";

        Cursor cursor = db.rawQuery(sql, null);

        int idx = cursor.getCount();
        cursor.moveToFirst();

        for (int i = 0; i < idx; i++){
            long fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
            long fileModifiedDate = cursor.getInt(cursor.getColumnIndex("filedate"));
            String parentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
            StringBuilder sb = null;
            // parentpath must be non-empty because its last character is read. A separator is
            // added only when parentpath does not already end in '/'.
            if(parentPath.charAt(parentPath.length() - 1) == '/')
                sb = StringUtil.joinBuilder(parentPath, "");
            else
                sb = StringUtil.joinBuilder(parentPath, "/");

            String fp = sb.append(cursor.getString(cursor.getColumnIndex("filename"))).toString();
            // Example: parentpath "sdcard/DCIM" with filename "a.jpg" gives "sdcard/DCIM/a.jpg",
            // then "/sdcard/DCIM/a.jpg"; parentpath "/DCIM/" gives "/DCIM/a.jpg", which is left
            // unchanged here.
            if(!fp.startsWith("/"))
                fp = StringUtil.concat("/", fp);

            String description = cursor.getString(cursor.getColumnIndex("description"));

            MediaLibrary.MediaEntry entry = new MediaLibrary.MediaEntry((byte) 7, fileSize, 0L, fileModifiedDate,
                    fp, description);
            mediaEntries.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return mediaEntries.toArray(new MediaLibrary.MediaEntry[0]);

    }

}
