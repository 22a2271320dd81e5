/*
 * Lists device albums as rows showing each album's name and song count. The constructor fills
 * items once through loadAlbums. loadAlbums walks the external album table and keeps only albums
 * for which MediaLibrary.queryMedia returns at least one file. The BaseAdapter methods then read
 * that list by position, and getView reuses recycled rows through the AlbumViewHolder stored in
 * each row's tag.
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
import app.media.MediaLibrary;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	/**
	 * Filled by loadAlbums; getCount, getItem and getView index into it, so positions follow the
	 * order of the album cursor.
	 */
	public ArrayList<AlbumItem> items = new ArrayList<>();
	public class AlbumViewHolder {
		public TextView nameView;
		public TextView countView;
	}
	public class AlbumItem {
		public String name;
		public int songCount;
		/**
		 * Album id parsed from the cursor's _ID string.
		 */
		public long albumId;
		public AlbumItem(String name, int songCount, long albumId) {
			this.name = name;
			this.songCount = songCount;
			this.albumId = albumId;
		}
	}
	public AlbumAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadAlbums(context);
	}
	/**
	 * The list is cleared only after the album cursor yields a first row, so a null or empty
	 * cursor leaves any earlier items in place.
	 */
	public void loadAlbums(Context context) {
		String[] projection = 
        {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM};
		Uri srcId = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		Cursor crs = context.getContentResolver().
                query(srcId, projection, null, null, null);
		if (crs == null){ return; }
        if (crs.moveToFirst())
        {
        	items.clear();
            do {
            	String albumId  = crs.getString(crs.getColumnIndex(
                        MediaStore.Audio.Media._ID));
            	String albumName  = crs.getString(crs.getColumnIndex(
                        MediaStore.Audio.Media.ALBUM));
            	String where = MediaStore.Audio.Media.ALBUM_ID + "=?";
                String whereVal[] = {albumId};
                String orderBy = MediaStore.Audio.Media.ALBUM_ID;
                Cursor albumCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereVal, orderBy);
                // The song count is the length of this result, queried with code 11 and the album
                // id; Long.parseLong throws if the id string is not numeric.
                FileItem[] fileItems = MediaLibrary.queryMedia(null, (byte) 11, Long.parseLong(albumId));
                // Albums with no files are skipped. The per-album cursor is closed on this path as
                // well as after adding, so it is closed whichever way the iteration ends.
                if(fileItems==null || fileItems.length<=0) {
                	albumCursor.close();
                	continue;
                }
                albumCursor.moveToFirst();
				AlbumItem albumItem = new AlbumItem(albumName, fileItems.length, Long.parseLong(albumId));
				items.add(albumItem);
                albumCursor.close();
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
		View view;
		AlbumViewHolder holder;
		
		// Only a fresh row is inflated and given a holder; a recycled row brings its holder in its
		// tag, so both branches leave holder pointing at this row's text views.
		if(convertView==null) {
			holder = new AlbumViewHolder();
			view = inflater.inflate(R.layout.music_folder_item, null);
			holder.nameView = (TextView)view.findViewById(R.id.albumName);
			holder.countView = (TextView)view.findViewById(R.id.albumCnt);
			ImageView iv_thumbnail = (ImageView)view.findViewById(R.id.iv_thumbnail);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AlbumViewHolder)view.getTag();
		}
		holder.nameView.setText(items.get(position).name);
		// The count is shown in parentheses, e.g. a songCount of 12 gives "(12)".
		holder.countView.setText("("+items.get(position).songCount+")");
		return view;
	}
}
