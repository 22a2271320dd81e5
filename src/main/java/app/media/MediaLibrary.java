/*
 * Static helpers that read, list, thumbnail, scan and delete device media through Android's
 * MediaStore provider and the local file system. Callers must set the static context, resolver and
 * scanner first: most methods return null or false while resolver or scanner is unset. queryMedia
 * turns provider rows into FileItem arrays and queryEntries turns them into MediaEntry arrays,
 * both chosen by numeric type codes, with a category id or a second query picking genre, album,
 * artist or playlist songs. listDirectory lists one folder and looks up durations; loadThumbnail
 * returns PNG bytes; scanFile blocks until the scanner client sets scanDone. The synchronized
 * methods share the class lock, so they run one at a time.
 */
package app.media;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.media2.DeviceUtil;
import app.media2.Id3CoverLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public class MediaLibrary {
	/**
	 * Shared handles set from outside; the scan client reads context, and queryMedia and
	 * queryEntries also call through it.
	 */
	public static Context context;
	public static ContentResolver resolver;
	public static MediaScannerConnection scanner;
	/**
	 * Rows are read by column position, so the order here is a contract: 0 id, 1 display name, 2
	 * file path, 3 duration, 4 date modified (seconds), 5 size. In imageProjection, position 3
	 * holds the description instead of a duration.
	 */
	public static final String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE};
	/**
	 * Adds 6 title, 7 artist and 8 album after the six shared columns; queryEntries builds its
	 * packed label from these.
	 */
	public static final String[] audioProjection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};
	/**
	 * Same as audioProjection plus the playlist member's audio id at position 9, which queryMedia
	 * reads only for type 13.
	 */
	public static final String[] audioIdProjection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Playlists.Members.AUDIO_ID};
	public static final String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DESCRIPTION, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE};
	/**
	 * Receives scan results for scanFile, which polls the two volatile flags this client writes.
	 */
	public static MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient(){
		@Override
		public void onScanCompleted(String path, Uri uri) {
			if(uri != null){
				uri.toString();
				// A non-null Uri means the provider indexed the file; a null one counts as
				// failure.
				scanSucceeded = true;
			}else{
				scanSucceeded = false;
			}
			// Written after scanSucceeded, so once scanFile sees scanDone it also sees the final
			// result.
			scanDone = true;
		}

		@Override
		public void onMediaScannerConnected() {
			// Registration needs a Context; with none set, the connection still works but no
			// receiver is added.
			if(context != null){
				IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
				iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				iFilter.addDataScheme("file");
				context.registerReceiver(scanReceiver, iFilter);
			}
		}
	};
	/**
	 * Volatile because the scanner callback writes it on another thread while scanFile polls it.
	 */
	public static volatile boolean scanDone = false;
	public static volatile boolean scanSucceeded;
	public static final BroadcastReceiver scanReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)){
			}
			else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){
			}
		}
	};

	// type codes: 5 video, 6 music, 7 pictures, 10 genre, 11 album, 12 artist, 13 playlist, 14 all audio
	public static synchronized FileItem[] queryMedia(String _query, byte type, long category_id) {
		// Returns null when the resolver is unset, when the type code is unknown, or when no rows
		// match; otherwise returns an array, which is empty if every row was filtered out.
		if(resolver == null)return null;
		Cursor cursor = null;
		String query = _query;

		// For types 5, 6, 7 and 14, _query is passed as a raw selection with no bound arguments.
		if(type == 6){
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, query, null, MediaStore.Audio.Media.TITLE + " ASC");
		}else if(type == 5){
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, query, null, MediaStore.Video.Media.TITLE + " ASC");
		}else if(type == 7){
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, query, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		}
		else if(type == 10){
			String[] genreProjection = new String[] {
					MediaStore.Audio.Genres.NAME,
					MediaStore.Audio.Genres._ID
			};

			// Walks every genre looking for one whose id equals category_id; if none matches,
			// cursor stays null and the method returns null.
			Cursor genreCursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection, null, null, null);
			if (genreCursor.moveToFirst()) {
				do {
					genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
					long genreId = Long.parseLong(genreCursor.getString(genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)));

					if(genreId==category_id)
					{
						Uri uri =  MediaStore.Audio.Genres.Members.getContentUri("external", category_id);
						cursor = resolver.query(uri, audioProjection, null, null, null);
						break;
					}
				} while (genreCursor.moveToNext());
			}
			genreCursor.close();
		}
		else if(type == 11){
			String[] Album_Projection = new String[] {MediaStore.Audio.Albums._ID,MediaStore.Audio.AlbumColumns.ALBUM};

			// Scans all albums; on a match the songs are fetched with the album id bound as a
			// selection argument.
			Cursor cursor1=context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Album_Projection, null,null, null);

			if (cursor1.moveToFirst()) {
				do {
					long albumId = Long.parseLong(cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));

					if(albumId==category_id)
					{
						String album_id = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Albums._ID));
						// querying songs information
						cursor=resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, MediaStore.Audio.Media.ALBUM_ID+"=?", new String[]{album_id}, null);
					}
				} while (cursor1.moveToNext());
			}
			cursor1.close();

		}else if(type == 12){
			String[] Artist_Projection = new String[] {MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST};

			// Same lookup as for albums, but matching on artist id and fetching songs by
			// ARTIST_ID.
			Cursor cursor1=context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Artist_Projection, null,null, null);

			if (cursor1.moveToFirst()) {
				do {
					int artistIdx = cursor1.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
					if(Long.parseLong(cursor1.getString(artistIdx))==category_id)
					{
						cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Artists._ID));
						cursor=context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, MediaStore.Audio.Media.ARTIST_ID+"=?", new String[]{cursor1.getString(artistIdx)}, null);
					}
				} while (cursor1.moveToNext());
			}
			cursor1.close();
		}
		else if(type == 13){
			// Playlist members are read with audioIdProjection so each row also carries the
			// member's audio id at position 9.
			Uri uri =  MediaStore.Audio.Playlists.Members.getContentUri("external", category_id);
			cursor = context.getContentResolver().query(uri, audioIdProjection, null, null, null);
		}
		else if(type == 14){
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, query, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		}

		FileItem[] itemList = null;
		if(cursor == null)return null;
		// An empty result yields null, not an empty array.
		if(cursor.getCount()<1)return null;
		ArrayList<FileItem> vector = new ArrayList<FileItem>(16);
		if(!cursor.moveToFirst())return null;
		do{
			String detail = "";
			String lbl = null;
			MediaItem m = null;

			// Names ending in "m4a" are skipped before any item is built.
			if(!cursor.getString(1).endsWith("m4a")){
				// All audio-based types share one layout: the detail is the formatted duration and
				// the label is the artist column.
				if(type == 6 || type == 10 || type == 11 || type == 12 || type == 13 || type == 14){
					detail = formatDuration(cursor.getLong(3));
					m = new MediaItem(MediaItem.MediaType.LOCAL_AUDIO_TYPE, cursor.getString(2));
					lbl = cursor.getString(7);
				}
				else if(type == 5){
					// Video detail is the raw duration in milliseconds as text, e.g. "65000", not
					// the formatted "01:05".
					detail = "" + cursor.getLong(3);
					m = new MediaItem(MediaItem.MediaType.LOCAL_VIDEO_TYPE, resolver, cursor.getLong(0));
					m.applyPath(cursor.getString(2));
				}else if(type == 7){
					// For images, position 3 is the description column, which may be null.
					detail = cursor.getString(3);
					m = new MediaItem(MediaItem.MediaType.LOCAL_IMAGE_TYPE, resolver, cursor.getLong(0));
				}

				// Parent folder of the file path; a bare name such as "song.mp3" has no parent and
				// becomes "/", and "sdcard/a.mp3" becomes "/sdcard".
				String path = new File(cursor.getString(2)).getParent();
				if(path == null)path = "/";
				if(!path.startsWith("/"))path = "/" + path;
				// Arguments by position: type, row id, display name, folder, detail, size (column
				// 5), date modified in seconds (column 4), media item.
				FileItem file = new FileItem(type, cursor.getLong(0), cursor.getString(1), path, detail, cursor.getLong(5), cursor.getLong(4), m, false);
				if(lbl != null){
					file.label = lbl;
				}else{
					file.label = "";
				}
				if(type == 13)
				{
					file.audioId = cursor.getLong(9);
				}
				// Only names ending in mp3, mp4, jpg, bmp or png are kept; the match is
				// case-sensitive, so "SONG.MP3" is dropped.
				if(cursor.getString(1).endsWith("mp3") || cursor.getString(1).endsWith("m4a") || cursor.getString(1).endsWith("mp4") || cursor.getString(1).endsWith("jpg") || cursor.getString(1).endsWith("bmp") || cursor.getString(1).endsWith("png")){
					// mp4 only for videos, m4a never
					if((type == 5) || (!cursor.getString(1).endsWith("mp4"))){
						if(!cursor.getString(1).endsWith("m4a")){
							vector.add(file);
							cursor.getString(1);
							cursor.getLong(4);
							DeviceUtil.formatDate(cursor.getLong(4) * 1000);
						}
					}
				}
			}
		}while(cursor.moveToNext());
		if(!cursor.isClosed())cursor.close();
		// The list is filled in cursor order, so the provider's sort order carries through to the
		// array.
		itemList = vector.toArray(new FileItem[]{});
		return itemList;
	}

	/**
	 * Lists the direct children of one folder, without recursion, as MediaEntry values typed 4 for
	 * directories and 8 for files. A null or empty argument means the "Files/" folder under
	 * DeviceUtil.syncRoot(). Returns null when listFiles gives null, which File does for a missing
	 * path, a non-directory or an I/O error.
	 */
	public static synchronized MediaEntry[] listDirectory(String directory) {
		ArrayList<MediaEntry> list = new ArrayList<MediaEntry>(128);
		String dir = null;
		if(directory == null || directory.equals("")){
			dir = DeviceUtil.syncRoot() + "Files/";
		}else{
			dir = DeviceUtil.buildLocalPath(directory, (byte)5);
		}
		File root = new File(dir);
		File[] fileList = root.listFiles();
		if(fileList == null)return null;
		for(int i = 0; i < fileList.length; i++){
			boolean dirFlag = fileList[i].isDirectory();
			long size = fileList[i].length();
			// Milliseconds since the epoch, unlike the seconds stored in MediaStore rows.
			long dateModified = fileList[i].lastModified();
			String detail = "";
			String path = fileList[i].getAbsolutePath();

			// The extension is simply the last three characters of the path: "/x/a.mp3" gives
			// "mp3", but "/x/a.jpeg" gives "peg".
			String ext = path.substring(path.length() - 3);

			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
			Cursor mCursor = null;
			// Audio files look up their duration by exact path in the audio table; anything else
			// is tried as video, and other files keep an empty detail.
			if (mimeType != null && mimeType.contains("audio")) {
				final String[] audio_projection = {MediaStore.Audio.Media.DURATION};
				String where = MediaStore.Audio.Media.DATA+"=?";
				mCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio_projection, where, new String[]{path}, null);
			}else{
				ext = path.substring(path.length() - 3);
				String mimeType2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
				if (mimeType2 != null && mimeType2.contains("video")) {
					final String[] video_projection = {MediaStore.Video.Media.DURATION};
					String where = MediaStore.Video.Media.DATA+"=?";
					mCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_projection, where, new String[]{path}, null);
				}
			}
			try {
				// Only the first matching row is used. The formatted duration goes into the
				// entry's title slot, while its duration field stays 0.
				if(mCursor != null && mCursor.moveToNext()){
					detail = formatDuration(mCursor.getLong(0));
				}
			} finally {
				// Closing in finally releases the cursor even if reading the duration throws.
				if(mCursor != null)mCursor.close();
			}

			// 4 = directory, 8 = plain file
			list.add(new MediaEntry((dirFlag)?(byte)4:(byte)8, size, 0, dateModified, path, detail));
		}
		return list.toArray(new MediaEntry[]{});
	}

	/**
	 * Groups queryEntries' genre results by genre name; getEntries returns the live list, which
	 * queryEntries appends to directly.
	 */
	public static class GenreGroup {
		public List<MediaEntry> entries = new ArrayList<MediaEntry>();
		public String name;

		public GenreGroup(String gName) {
			name = gName;
		}

		public String getName() {
			return name;
		}

		public List<MediaEntry> getEntries() {
			return entries;
		}
	}

	// type codes: 1 video, 2 music, 4 pictures, 10 genre, 11 album, 12 artist, 13 playlist, 14 all audio
	public static synchronized MediaEntry[] queryEntries(String directory, byte type, long after, int start, int limit) {
		// Returns null for an unset resolver, an unknown type code, an empty cursor, a start past
		// the last row or a limit below 1.
		Cursor cursor = null;
		String query = null;
		String[] args = null;
		if(resolver == null)return null;
		DeviceUtil.formatTimestamp(after);
		// Without a directory, rows are filtered by date only when after is positive (strictly
		// newer). With a directory, the file path column must equal it exactly and the date must
		// be at least after. Only types 1, 2 and 4 use this filter.
		if(directory == null || directory.length() <= 0){
			if(after > 0){
				query = MediaStore.MediaColumns.DATE_MODIFIED + " > ?";
				args = new String[]{String.valueOf(after)};
			}
		}else{
			query = MediaStore.MediaColumns.DATA + " = ?" + " and " + MediaStore.MediaColumns.DATE_MODIFIED + " >= ?";
			args = new String[]{directory, String.valueOf(after)};
		}
		if(type == 2){
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, query, args, MediaStore.Audio.Media.TITLE + " ASC");
		}else if(type == 1){
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, query, args, MediaStore.Video.Media.TITLE + " ASC");
		}else if(type == 4){
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, query, args, MediaStore.Images.Media.TITLE + " ASC");
		}else if(type == 13){
			Uri playListUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			String[] playlistProjection = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
			cursor = resolver.query(playListUri, playlistProjection, null, null, null);
		}else if(type == 10){
			String[] genreProjection10 = new String[] {
					MediaStore.Audio.Genres.NAME,
					MediaStore.Audio.Genres._ID
			};
			cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection10, null, null, null);
		}else if(type == 11){
			String[] Album_Projection = new String[] {MediaStore.Audio.Albums._ID,MediaStore.Audio.AlbumColumns.ALBUM};
			cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Album_Projection, null, null, null);
		}else if(type == 12){
			String[] Artist_Projection = new String[] {MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST};
			cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Artist_Projection, null, null, null);
		}else if(type == 14){
			// Type 14 ignores the directory and date filter and lists all audio, newest added
			// first.
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,audioProjection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		}else{
			return null;
		}
		if(cursor == null)return null;
		if(cursor.getCount()<1)return null;
		if(!cursor.moveToFirst())return null;
		// Only playlist, genre and artist listings skip to start. For example, start = 3 with two
		// playlists makes moveToPosition fail, so null is returned; other types always begin at
		// the first row.
		if(start > 0){
			if(type == 13 || type == 10 || type == 12){
				if(!cursor.moveToPosition(start))return null;
			}
		}
		if(limit < 1)return null;
		ArrayList<MediaEntry> list = new ArrayList<MediaEntry>();
		long size = 0;
		long duration = 0;
		long lastModified = 0;
		String path = "";
		String label = "";
		// Genres take a separate path below, because songs are matched to genres one song at a
		// time rather than read from one outer cursor.
		if(type != 10)
		{
			// counts added entries
			int count = 0;
			// Result codes differ from request codes: request 2 or 14 gives 6, 1 gives 5 and 4
			// gives 7.
			int entryType = 0;
			do{
				if(type == 2 || type == 14){
					size = cursor.getLong(5);
					duration = cursor.getLong(3);
					lastModified = cursor.getLong(4);
					path = cursor.getString(2);
					if(!path.startsWith("/"))path = "/" + path;
					// Packs the metadata into one string, e.g. "title=Song;artist=Band;album=LP";
					// a null column shows up as "null".
					label = "title="+cursor.getString(6)+";artist="+cursor.getString(7)+";album="+cursor.getString(8);
					cursor.getLong(4);
					DeviceUtil.formatDate(cursor.getLong(4) * 1000);
					entryType = 6;
				}else if(type == 1){
					size = cursor.getLong(5);
					duration = cursor.getLong(3);
					lastModified = cursor.getLong(4);
					path = cursor.getString(2);
					if(!path.startsWith("/"))path = "/" + path;
					cursor.getLong(4);
					DeviceUtil.formatDate(cursor.getLong(4) * 1000);
					label = "";
					entryType = 5;
				}else if(type == 4){
					size = cursor.getLong(5);
					lastModified = cursor.getLong(4);
					path = cursor.getString(2);
					if(!path.startsWith("/"))path = "/" + path;
					cursor.getLong(4);
					DeviceUtil.formatDate(cursor.getLong(4) * 1000);
					label = "";
					duration = 0;
					entryType = 7;
				}else if(type == 13){
					int idIdx = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
					int nameIdx = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
					String playlistId = cursor.getString(idIdx);
					String playlistName = cursor.getString(nameIdx);
					Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId));
					Cursor cursor1 = resolver.query(membersUri, audioProjection, null, null, null);
					if(cursor1 == null)return null;
					cursor1.moveToFirst();
					if(cursor1.getCount() > 0){
						do{
							entryType = 13;
							size = cursor1.getLong(5);
							duration = cursor1.getLong(3);
							lastModified = cursor1.getLong(4);
							path = cursor1.getString(2);
							if(!path.startsWith("/"))path = "/" + path;
							cursor1.getLong(4);
							DeviceUtil.formatDate(cursor1.getLong(4) * 1000);
							// The limit counts songs but is checked only after a whole playlist
							// has been added: with limit 5 and a first playlist of 8 songs, all 8
							// are returned.
							count++;
							list.add(new MediaEntry((byte)13, size, duration, lastModified, path, playlistName));
						}while(cursor1.moveToNext());
						label = playlistName;
					}
					cursor1.close();
				}else if(type == 11){
					// Each album row expands into its songs, found by album id; only paths ending
					// in mp3, mp4, jpg, bmp or png are added, all with the album name as title.
					String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
					label = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
					Cursor cursor1 = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, MediaStore.Audio.Media.ALBUM_ID+"=?", new String[]{album_id}, MediaStore.Audio.Media.ALBUM_ID);
					if(cursor1 == null)return null;
					cursor1.moveToFirst();
					do {
						entryType = 11;
						size = cursor1.getLong(5);
						duration = cursor1.getLong(3);
						lastModified = cursor1.getLong(4);
						path = cursor1.getString(2);
						if(!path.startsWith("/"))path = "/" + path;
						cursor1.getLong(4);
						DeviceUtil.formatDate(cursor1.getLong(4) * 1000);
						if(path.endsWith("mp3") || path.endsWith("mp4") ||path.endsWith("jpg") || path.endsWith("bmp") || path.endsWith("png")){
							count++;
							list.add(new MediaEntry((byte)11, size, duration, lastModified, path, label));
						}
					} while (cursor1.moveToNext());
					cursor1.close();
				}else if(type == 12){
					// Like albums, but songs are found by artist id and titled with the artist
					// name.
					int artist_Id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
					label = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
					Cursor cursor1 = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection,MediaStore.Audio.Media.ARTIST_ID+"=?",new String[] {cursor.getString(artist_Id)},null);
					if(cursor1 == null)return null;
					cursor1.moveToFirst();
					do {
						entryType = 12;
						size = cursor1.getLong(5);
						duration = cursor1.getLong(3);
						lastModified = cursor1.getLong(4);
						path = cursor1.getString(2);
						if(!path.startsWith("/"))path = "/" + path;
						cursor1.getLong(4);
						DeviceUtil.formatDate(cursor1.getLong(4) * 1000);
						if(path.endsWith("mp3") || path.endsWith("mp4") ||path.endsWith("jpg") || path.endsWith("bmp") || path.endsWith("png")){
							count++;
							list.add(new MediaEntry((byte)12, size, duration, lastModified, path, label));
						}
					} while (cursor1.moveToNext());
					cursor1.close();
				}

				// playlist, album and artist entries are added above
				if (type != 13 && type != 10 && type != 11 && type != 12 && !path.endsWith("m4a"))
				{
					// For types 1, 2, 4 and 14, each row adds one entry unless its path ends in
					// "m4a". The loop ends when rows run out or count reaches limit, checked after
					// each outer row.
					count++;
					list.add(new MediaEntry((byte)entryType, size, duration, lastModified, path, label));
				}

			}while(cursor.moveToNext() && count < limit);
		}
		else
		{
			// Builds one group per genre name, then queries the genres of every non-m4a song and
			// adds the song to each group with the same name. Results are flattened in genre
			// order. This path uses its own cursors, so start and limit do not shape its output.
			ArrayList<GenreGroup> groups = new ArrayList<GenreGroup>();

			String[] songProjection = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.DATE_MODIFIED,MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM
			};
			String[] genreProjection20 = new String[] {
					MediaStore.Audio.Genres.NAME,
					MediaStore.Audio.Genres._ID
			};

			Cursor genreCursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection20, null, null, null);
			if (genreCursor.moveToFirst()) {
				do {
					String name = genreCursor.getString(genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
					// Genres with a null name get no group, so songs found only under them are
					// dropped; if two genres share a name, both groups receive the song.
					if (name != null) groups.add(new GenreGroup(name));
				} while (genreCursor.moveToNext());
			}
			genreCursor.close();

			Cursor songCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection, null, null, null);
			final int idx2 = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
			int songs_data_idx = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int song_duration = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int song_Date_modified = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
			final int size_idx = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
			songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
			songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			if (songCursor.moveToFirst()) {
				do {
					int id = Integer.parseInt(songCursor.getString(idx2));
					if(!songCursor.getString(1).endsWith("m4a")){
						// One provider query per song, so the cost grows with the size of the
						// audio library.
						Uri usrUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", id);
						Cursor songGenreCursor = resolver.query(usrUri, genreProjection20, null, null, null);
						int nameIdx = songGenreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
						if (songGenreCursor.moveToFirst()) {
							do {
								String genreName = songGenreCursor.getString(nameIdx);

								// Filling the genre group with songs on the basis of its genre name
								for (int i = 0; i < groups.size(); i++) {
									if (groups.get(i).getName().equals(genreName)) {
										long songSize = songCursor.getLong(size_idx);
										long songDuration = songCursor.getLong(song_duration);
										long lastModified1 = songCursor.getLong(song_Date_modified);
										String songPath = songCursor.getString(songs_data_idx);
										if(!songPath.startsWith("/"))songPath = "/" + songPath;
										String label1 = songGenreCursor.getString(nameIdx);
										groups.get(i).getEntries().add(new MediaEntry((byte)10, songSize, songDuration, lastModified1, songPath, label1));
									}
								}
							} while (songGenreCursor.moveToNext());
						}
						songGenreCursor.close();
					}
				} while (songCursor.moveToNext());
			}
			songCursor.close();

			// Flattening keeps genre order, and song order within each genre, so a song in two
			// genres appears twice.
			for (int i = 0; i < groups.size(); i++){
				for (int j = 0; j < groups.get(i).getEntries().size(); j++) {
					list.add(groups.get(i).getEntries().get(j));
				}
			}
		}
		// Nested cursors were closed inside the loops; only the outer listing cursor remains open
		// here.
		if(!cursor.isClosed())cursor.close();
		return list.toArray(new MediaEntry[]{});
	}

	// type codes: 1 video, 2 audio, 4 picture, 6 apk
	public static synchronized byte[] loadThumbnail(byte type, String path) {
		// Returns PNG-encoded bytes, or null when the resolver is unset, nothing matches or no
		// image can be produced. Type 2 reads embedded album art, types 1 and 4 use MediaStore
		// micro thumbnails, and type 6 uses an app icon.
		if(resolver == null)return null;
		Cursor cursor = null;
		String fullPath=path;
		// Stored paths are absolute, so a leading slash is added before the exact-match lookup.
		if(!fullPath.startsWith("/"))fullPath = "/" + fullPath;
		String query = null;
		String[] args = null;
		if(fullPath != null && fullPath.length() > 0){
			query = android.provider.MediaStore.MediaColumns.DATA + " = ?";
			// NUL characters are removed from the bound path.
			args = new String[]{fullPath.replace("\0", "")};
		}
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Used only for the retry after a non-null-pointer failure; a sample size of 2 decodes at
		// half width and height.
		opt.inSampleSize = 2;
		if(type == 2){
			bitmap = Id3CoverLoader.loadAlbumArt(fullPath);

		}else if(type == 1){
			// The first row whose path matches supplies the id for the micro thumbnail.
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, query, args, null);
			if(cursor == null)return null;
			if(!cursor.moveToFirst()){cursor.close();return null;}
			if(cursor.getCount()<1)return null;
			try{
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, cursor.getLong(0), MediaStore.Video.Thumbnails.MICRO_KIND, null);
			}catch(NullPointerException e){
				// no thumbnail available
			}catch(Exception e){
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, cursor.getLong(0), MediaStore.Video.Thumbnails.MICRO_KIND, opt);
			}
		}else if(type == 4){
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, query, args, null);
			if(cursor == null)return null;
			if(!cursor.moveToFirst()){cursor.close();return null;}
			if(cursor.getCount()<1)return null;
			try{
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, cursor.getLong(0), MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}catch(NullPointerException e){
				// no thumbnail available
			}catch(Exception e){
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, cursor.getLong(0), MediaStore.Images.Thumbnails.MICRO_KIND, opt);
			}
		}
		else if(type == 6){
			// For an archive, the icon comes from the installed app with the same package name. If
			// it is not installed, the icon comes from the archive's own application info. If
			// either lookup hits a null pointer, the default activity icon is used.
			File apkFile = new File(fullPath);
			if(!apkFile.exists()){
				return null;
			}
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension((apkFile.getName().substring(apkFile.getName().lastIndexOf(".") + 1)).toLowerCase(Locale.US));
			if(mimeType.equals("application/vnd.android.package-archive")){
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = null;
				try{
					packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
				}catch(Exception e){
					e.printStackTrace();
					packageInfo = null;
				}
				BitmapDrawable d = null;
				try{
					try{
						d = (BitmapDrawable)pm.getApplicationIcon(packageInfo.packageName);
					}catch(PackageManager.NameNotFoundException e){
						e.printStackTrace();
						d = (BitmapDrawable)pm.getApplicationIcon(packageInfo.applicationInfo);
					}catch(NullPointerException e){
						e.printStackTrace();
						d = null;
					}
					BitmapDrawable icon = (d == null)?(BitmapDrawable)pm.getDefaultActivityIcon():d;
					// Copying to an immutable ARGB_8888 bitmap means the recycle below frees only
					// the copy, not the package manager's icon bitmap.
					bitmap = icon.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
				}catch(NullPointerException | NoSuchElementException e){
					// icon not available, no thumbnail
				}
			}
		}
		// The cursor is closed only here on the success path, after the thumbnail id has been
		// read.
		if(cursor != null)cursor.close();
		if(bitmap == null)return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bitmap.recycle();
		return baos.toByteArray();
	}

	/**
	 * Needs a connected scanner. Resets both flags, starts the scan, then blocks the calling
	 * thread in one-second sleeps until onScanCompleted sets scanDone. Because this holds the
	 * class lock, other synchronized methods wait meanwhile. An interrupt is logged and polling
	 * continues. Returns true only if the scanner returned a Uri.
	 */
	public static synchronized boolean scanFile(String file) {
		if(scanner == null)return false;
		if(!scanner.isConnected())return false;
		String fullPath=file;
		if(!fullPath.startsWith("/")){
			fullPath = "/" + fullPath;
		}
		scanDone = false;
		scanSucceeded = false;
		scanner.scanFile(fullPath, null);
		// wait until the scanner client reports completion
		while(scanDone == false){
			try{
				java.lang.Thread.sleep(1000);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		return scanSucceeded;
	}

	/**
	 * Turns milliseconds into "mm:ss", with an hours prefix only when there is at least one hour:
	 * 65000 gives "01:05", and 3725000 gives d = 3725, hr = 1, mn = 2, sc = 5, so "1:02:05". The
	 * long is cast to int before dividing, so values above Integer.MAX_VALUE milliseconds wrap
	 * around.
	 */
	public static String formatDuration(long duration) {
		String text = "";
		int d = (int)duration / 1000;
		int hr = d / 3600;
		int mn = (d - (hr * 3600)) / 60;
		int sc = d % 60;
		if(hr > 0)text += hr + ":";
		if(mn < 10){
			text += "0" + mn;
		}else{
			text += mn;
		}
		text += ":";
		if(sc < 10){
			text += "0" + sc;
		}else{
			text += sc;
		}
		return text;
	}

	// type codes: 2/6 audio, 1/5 video, 4/7 picture
	public static boolean deleteMedia(byte type, String path) {
		// Returns false when the resolver is unset or when no provider row was removed, which
		// includes unknown type codes.
		if(resolver == null)return false;
		String args = path;
		if(!args.startsWith("/")){
			args = "/" + args;
		}
		// Collapses doubled slashes, e.g. "/sdcard//a.mp3" becomes "/sdcard/a.mp3".
		args = args.replace("//", "/");
		int rowsDeleted = 0;
		if(type == 6 || type == 2){
			rowsDeleted = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", new String[]{args});
			// Only audio also removes the file from disk, whether or not a row was deleted; video
			// and image requests remove just the provider row.
			new File(args).delete();
		}else if(type == 5 || type == 1){
			rowsDeleted = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", new String[]{args});
		}else if(type == 7 || type == 4){
			rowsDeleted = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", new String[]{args});
		}
		if(rowsDeleted < 1){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Plain value object built by listDirectory and queryEntries; the meaning of title depends on
	 * the builder (duration text, packed metadata, or playlist, album, artist or genre name).
	 */
	public static class MediaEntry {
		public byte type;
		public long size;
		public long duration;
		/**
		 * Seconds when built from MediaStore rows in queryEntries, milliseconds when built from
		 * File.lastModified in listDirectory.
		 */
		public long dateModified;
		public String path;
		public String title;

		public MediaEntry(byte _type, long _size, long _duration, long _dateModified, String _path, String _title) {
			type = _type;
			size = _size;
			duration = _duration;
			dateModified = _dateModified;
			// A null path is stored as "", so readers can call string methods on path without a
			// null check; title, in contrast, stays null when null is passed.
			if(_path == null){
				path = "";
			}else{
				path = _path;
			}
			if(_title != null)title = _title;
		}
	}

}
