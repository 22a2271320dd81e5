package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's MediaStore (authority "media"), which Robolectric lacks. It keeps
 * image, audio and video rows in an in-memory SQLite database, so the app's selections, sort
 * orders and deletes on .../external/{images,audio,video}/media[/id] work as on a device. A
 * thumbnail of an image row is its own file, which the app decodes and scales; a video row has no
 * thumbnail (no video decoder here). Other MediaStore URIs (albums, ...) answer null, as an unknown
 * provider does.
 */
public class MediaStoreProvider extends ContentProvider {

    static final String COLUMNS = "_id integer primary key autoincrement, _display_name text, _data text,"
            + " title text, description text, duration integer, _size integer, date_modified integer,"
            + " date_added integer, artist text, album text, artist_id integer, album_id integer";

    SQLiteDatabase db;
    /** The URIs whose thumbnails the app asked for. */
    public final List<Uri> thumbnailsAsked = new CopyOnWriteArrayList<>();
    /** The cursors the queries returned, to see that the app closed them. */
    public final List<Cursor> cursors = new CopyOnWriteArrayList<>();

    /** Registers a new provider for authority "media" in the running Robolectric app. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Writes a small file at path (for an image row a 64x48 PNG) and adds its row under uri (e.g.
     * MediaStore.Images.Media.EXTERNAL_CONTENT_URI); returns the row's _id.
     */
    public long add(Uri uri, File file, long durationMs) throws IOException {
        file.getParentFile().mkdirs();
        if ("images".equals(table(uri))) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[1024]);
            }
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.DURATION, durationMs);
        return ContentUris.parseId(insert(uri, row));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "audio", "video"})
            db.execSQL("create table " + table + " (" + COLUMNS + ")");
        return true;
    }

    /** The table for .../external/<table>/media[/<id>], else null. */
    static String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || !seg.get(2).equals("media")) return null;
        String t = seg.get(1);
        return t.equals("images") || t.equals("audio") || t.equals("video") ? t : null;
    }

    static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 4) return selection;
        String byId = "_id = " + Long.parseLong(seg.get(3));
        return selection == null ? byId : "(" + selection + ") and " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (table == null) return null;
        Cursor cursor = db.query(table, projection, where(uri, selection), args, null, null, sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        return table == null ? 0 : db.delete(table, where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        return table == null ? 0 : db.update(table, values, where(uri, selection), args);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        thumbnailsAsked.add(uri);
        if (!"images".equals(table(uri))) throw new FileNotFoundException(uri.toString());
        try (Cursor row = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(row.getString(0));
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        }
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
