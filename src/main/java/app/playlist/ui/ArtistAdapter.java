/*
 * Lists device artists as rows showing each artist's name and song count. The constructor fills
 * items once through loadArtists. loadArtists reads the external artist table and keeps only
 * artists for which MediaLibrary.queryMedia returns at least one file. getView draws each entry
 * through an ArtistViewHolder cached in the row tag.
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

public class ArtistAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	/**
	 * Populated by loadArtists in cursor order; all adapter methods index into it by position.
	 */
	public ArrayList<ArtistItem> items = new ArrayList<>();
	public class ArtistViewHolder {
		public TextView nameView;
		public TextView countView;
	}
	public class ArtistItem {
		public String name;
		public int songCount;
		/**
		 * Artist id parsed from the cursor's _ID column.
		 */
		public long artistId;
		public ArtistItem(String name, int songCount, long artistId) {
			this.name = name;
			this.songCount = songCount;
			this.artistId = artistId;
		}
	}
	public ArtistAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadArtists(context);
	}
	/**
	 * items is cleared only when the artist cursor has a first row, so a null or empty cursor
	 * keeps the previous list.
	 */
	public void loadArtists(Context context) {
		String[] projection = 
        {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST};
		Uri srcId = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		Cursor crs = context.getContentResolver().
                query(srcId, projection, null, null, null);
		if (crs == null){ return; }
        if (crs.moveToFirst())
        {
        	items.clear();
            do {
            	int idColumn = crs.getColumnIndex(MediaStore.Audio.Media._ID);
            	String artistName  = crs.getString(crs.getColumnIndex(
                        MediaStore.Audio.Media.ARTIST));
            	String artistId  = crs.getString(idColumn);
            	String where = MediaStore.Audio.Media.ARTIST_ID + "=?";
                String whereVal[] = {artistId};
                String orderBy = MediaStore.Audio.Media.ARTIST_ID;
                Cursor albumCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereVal, orderBy);
                // Code 12 with the artist id selects this artist's files; the array length becomes
                // songCount, and a non-numeric id makes Long.parseLong throw.
                FileItem[] fileItems = MediaLibrary.queryMedia(null, (byte) 12, Long.parseLong(artistId));
                // Artists with no files are left out; the per-artist cursor is closed before
                // continue and after adding, so neither path leaves it open.
                if(fileItems==null || fileItems.length<=0) {
                	albumCursor.close();
                	continue;
                }
                albumCursor.moveToFirst();
				ArtistItem artistItem = new ArtistItem(artistName, fileItems.length, Long.parseLong(artistId));
				items.add(artistItem);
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
		ArtistViewHolder holder;
		
		// New rows get a holder stored as their tag; recycled rows read it back, so setText below
		// always targets the row being returned.
		if(convertView==null) {
			holder = new ArtistViewHolder();
			view = inflater.inflate(R.layout.music_folder_item, null);
			holder.nameView = (TextView)view.findViewById(R.id.albumName);
			holder.countView = (TextView)view.findViewById(R.id.albumCnt);
			ImageView iv_thumbnail = (ImageView)view.findViewById(R.id.iv_thumbnail);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ArtistViewHolder)view.getTag();
		}
		holder.nameView.setText(items.get(position).name);
		// Rendered in parentheses, e.g. songCount 7 shows "(7)".
		holder.countView.setText("("+items.get(position).songCount+")");
		return view;
	}
}
