package mediastore;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * MediaStoreProvider plus the audio categories the music screen reads: .../audio/albums,
 * .../audio/artists, .../audio/genres, a song's genres (.../audio/media/<id>/genres) and a
 * genre's members (.../audio/genres/<id>/members).
 */
public class MediaStoreAudioProvider extends MediaStoreProvider {

    public static MediaStoreAudioProvider install() {
        return Robolectric.setupContentProvider(MediaStoreAudioProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        db.execSQL("create table genres (_id integer primary key, name text)");
        db.execSQL("create table genre_members (genre_id integer, audio_id integer)");
        return true;
    }

    /** A song file in its album, artist and genre; returns its _id. */
    public long addSong(File file, long durationMs, String artist, long artistId, String album, long albumId,
                        String genre, long genreId) throws IOException {
        Uri songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        long id = add(songs, file, durationMs);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        update(ContentUris.withAppendedId(songs, id), row, null, null);
        db.execSQL("insert or replace into genres (_id, name) values (?, ?)", new Object[]{genreId, genre});
        db.execSQL("insert into genre_members (genre_id, audio_id) values (?, ?)", new Object[]{genreId, id});
        return id;
    }

    /** The rows behind an audio category URI, else null. */
    static String category(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || !seg.get(1).equals("audio")) return null;
        String what = seg.get(2);
        if (seg.size() == 3 && what.equals("albums")) return "(select distinct album_id as _id, album from audio)";
        if (seg.size() == 3 && what.equals("artists")) return "(select distinct artist_id as _id, artist from audio)";
        if (seg.size() == 3 && what.equals("genres")) return "genres";
        if (seg.size() == 5 && what.equals("media") && seg.get(4).equals("genres")) {
            return "(select genres.* from genres join genre_members on genres._id = genre_id where audio_id = "
                    + Long.parseLong(seg.get(3)) + ")";
        }
        if (seg.size() == 5 && what.equals("genres") && seg.get(4).equals("members")) {
            return "(select audio.* from audio join genre_members on audio._id = audio_id where genre_id = "
                    + Long.parseLong(seg.get(3)) + ")";
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String rows = category(uri);
        if (rows == null) return super.query(uri, projection, selection, args, sortOrder);
        return db.query(rows, projection, selection, args, null, null, sortOrder);
    }
}
