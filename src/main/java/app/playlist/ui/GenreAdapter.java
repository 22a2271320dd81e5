/*
 * Builds a list of genres, each holding its own songs, in two passes. The first pass reads every
 * named genre from the external genre table into items. The second pass walks the external audio
 * rows, looks up each song's genres, and for every item whose name matches, appends a FileItem
 * built from the song's columns and updates songCount. getView shows the name and count through a
 * holder kept in the row tag.
 */
package app.playlist.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltara.slink.R;
import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GenreAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public ArrayList<GenreItem> items;
	public class GenreViewHolder {
		public TextView nameView;
		public TextView countView;
	}
	public class GenreItem {
		public String name;
		public int songCount;
		/**
		 * Songs gathered by loadGenres; songCount is set to this list's size after each add.
		 */
		public List<FileItem> songs = new ArrayList<FileItem>();
		public GenreItem(String name) {
			this.name = name;
		}
	}
	public GenreAdapter(Context context) {
		items = new ArrayList<>();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadGenres(context);
	}
	public void loadGenres(Context context) {
        final String[] ITEM_PROJECTION = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM };
		final String[] GENRES_PROJECTION = { 
				MediaStore.Audio.Genres.NAME,
				MediaStore.Audio.Genres._ID };
		Cursor crs = context.getContentResolver().
                query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, GENRES_PROJECTION, null, null, null);
		String szGenre, szID;
		GenreItem genreItem=null;
		// Genres with a null name are not added, so the later name comparison never meets a null
		// item name. items is not cleared here, so a second call appends to the existing list.
		if(crs.moveToFirst()) {
			do {
				szGenre = crs.getString(crs.getColumnIndexOrThrow(GENRES_PROJECTION[0]));
				if(szGenre==null) { continue; }
				genreItem = new GenreItem(szGenre);
				items.add(genreItem);
			} while (crs.moveToNext());
		}
		crs.close();
		crs = context.getContentResolver().
                query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ITEM_PROJECTION, null, null, null);
		// Column indexes are resolved once for the whole audio cursor; getColumnIndexOrThrow
		// throws if a projected column is absent.
		int iId = crs.getColumnIndexOrThrow(ITEM_PROJECTION[0]);
		int iDisp = crs.getColumnIndexOrThrow(ITEM_PROJECTION[1]);
		int iData = crs.getColumnIndexOrThrow(ITEM_PROJECTION[2]);
		int iDuration = crs.getColumnIndexOrThrow(ITEM_PROJECTION[3]);
        int iDate = crs.getColumnIndexOrThrow(ITEM_PROJECTION[4]);
        int iSize = crs.getColumnIndexOrThrow(ITEM_PROJECTION[5]);
        int iTitle = crs.getColumnIndexOrThrow(ITEM_PROJECTION[6]);
        int iArtist = crs.getColumnIndexOrThrow(ITEM_PROJECTION[7]);
        int iAlbum = crs.getColumnIndexOrThrow(ITEM_PROJECTION[8]);
		if(crs.moveToFirst()) {
			do {
				szID = crs.getString(iId);
				int itmpId = Integer.parseInt(szID);
				// Index 1 is the second projected column, DISPLAY_NAME, so rows whose display name
				// ends in "m4a" are skipped before any genre lookup.
				String szPath = crs.getString(1);
				if(szPath.endsWith("m4a")) { continue; }
				// Per-song genre lookup keyed by the parsed audio id; this cursor is closed after
				// its rows are scanned.
				final Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", itmpId);
				Cursor cur = context.getContentResolver().query(uri, GENRES_PROJECTION, null, null, null);
				int iGenre = cur.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
				if (cur.moveToFirst()) {
					do {
						String genre = cur.getString(iGenre);
						// Every item with a matching name receives the song, so duplicate genre
						// names in items each get their own copy.
						for(int i=0;i<items.size();i++) {
							if(items.get(i).name.equals(genre)) {
								// The cast applies to the long before division, giving whole
								// seconds; e.g. 3725000 ms gives 3725 s, then hours 1, minutes 2
								// and seconds 5.
								int durationSeconds = (int) crs.getLong(iDuration) / 1000;
								int hours = (durationSeconds / 3600);
								int minutes = (durationSeconds - hours * 3600) / 60;
								int seconds = durationSeconds % 60;
								// A zero hour adds no prefix, and minutes or seconds under 10 get
								// a leading zero, so 3725 s formats as "1:02:05" and 185 s as
								// "03:05".
								String szDurationBuffer = (new StringBuilder()).append(hours <= 0 ? "" : (hours + ":")).append(minutes >= 10 ? Integer.valueOf(minutes) : ("0"+minutes)).append(":").append(seconds >= 10 ? Integer.valueOf(seconds) : ("0"+seconds)).toString();
								MediaItem itm = new MediaItem(MediaItem.MediaType.LOCAL_AUDIO_TYPE, crs.getString(iData));
								String szSinger = crs.getString(iArtist);
								FileItem fileItem = null;
								File tmpFile = new File(crs.getString(iData));
								// The folder is the file's parent directory, or "/" when DATA has
								// none, and is given a leading slash when relative, so it always
								// starts with "/".
								String parent = tmpFile.getParent();
								if(parent==null) {
									parent = "/";
								}
								if(!parent.startsWith("/")) {
									parent = "/"+parent;
								}
								fileItem = new FileItem(10,
										crs.getLong(iId), crs.getString(iDisp),
										parent,
										szDurationBuffer, crs.getLong(iSize),
										crs.getLong(iDate), itm, false);
								// A null artist becomes an empty label, so the row's text is never
								// null.
								if(szSinger!=null) {
									fileItem.label = szSinger;
								} else {
									fileItem.label = "";
								}
								
								items.get(i).songs.add(fileItem);
								items.get(i).songCount = items.get(i).songs.size();
								
							}
						}
					} while (cur.moveToNext());
				}
				cur.close();
			} while (crs.moveToNext());
		}
		crs.close();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppLog.debug("test", "position = "+position);
		View view;
		GenreViewHolder holder;
		
		// A fresh row is inflated and tagged with its holder; a recycled row supplies the holder
		// from its tag.
		if(convertView==null) {
			holder = new GenreViewHolder();
			view = inflater.inflate(R.layout.music_folder_item, null);
			holder.nameView = (TextView)view.findViewById(R.id.albumName);
			holder.countView = (TextView)view.findViewById(R.id.albumCnt);
			ImageView iv_thumbnail = (ImageView)view.findViewById(R.id.iv_thumbnail);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GenreViewHolder)view.getTag();
		}
		holder.nameView.setText(items.get(position).name);
		// The song count is shown in parentheses, e.g. 4 songs show "(4)".
		holder.countView.setText("("+items.get(position).songCount+")");
		return view;
	}
}
