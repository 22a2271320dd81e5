/*
 * Lists the user playlists stored in the mymusic table of MusicStore's database, with a song count
 * for each. loadItems first reads the distinct playlist names into playlistNames. Then, for each
 * name, it runs a second query counting rows of filetype 1 and adds a PlaylistItem. refresh reruns
 * this load, and getView shows the name and count through a holder kept in the row tag.
 */
package app.playlist.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltara.slink.R;
import app.music.model.MusicItem;
import app.music.store.MusicStore;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
	/**
	 * Names in the order returned by the distinct query; items is built from this list in the same
	 * order.
	 */
	public List<MusicItem> playlistNames;
	public ArrayList<PlaylistItem> items = new ArrayList<>();
	public LayoutInflater inflater;
	public MusicStore store;
	public class PlaylistViewHolder {
		public TextView nameView;
		public TextView countView;
	}
	public class PlaylistItem {
		public String name;
		public int count;
		public PlaylistItem(String name, int count) {
			this.name = name;
			this.count = count;
		}
		
	}
	public PlaylistAdapter(Context context) {
		this.inflater =
				(LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		store = new MusicStore(context);
		loadItems();
	}
	public void loadItems() {
		SQLiteDatabase db = null;
		// Each query opens its own readable database and closes it right after its cursor is
		// closed.
		db = store.database.openReadable();
		Cursor cursor =
				db.rawQuery("select distinct(mymusicname) " + 
						"from mymusic;", null);
		ArrayList<MusicItem> musics = new ArrayList<>();
		MusicItem music = null;
		// Reads exactly getCount rows after moveToFirst, so an empty table adds no names.
		int size = cursor.getCount();
		cursor.moveToFirst();
		for (int i = 0; i < size; i++) {
			music = new MusicItem();
			music.musicName =
			cursor.getString(cursor.getColumnIndex("mymusicname"));
			musics.add(music);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		playlistNames = musics;
		// Clearing here makes a repeated loadItems rebuild the list instead of appending to it.
		items.clear();
		for(int i=0;i<playlistNames.size();i++) {
			String name = playlistNames.get(i).musicName;
			db = store.database.openReadable();
			// Only the cursor's row count is used, so a playlist's count includes just its rows
			// with filetype 1; the name is bound as the ? argument.
			String rawQuery =
					"select _id, filetype, mediaid, filename, " + 
			"artistname, parentpath, filesize, filedate, mymusicname, " + 
					"playtime, description from mymusic where mymusicname " +
			"== ? and " + 
			"filetype == 1 order by mymusicname, _id, filename;";
			cursor = db.rawQuery(rawQuery, new String[]{String.valueOf(name)});
			int count = cursor.getCount();
			cursor.moveToFirst(); 
			cursor.close();
			db.close();
			PlaylistItem playlistItem = new PlaylistItem(playlistNames.get(i).musicName, count);
			items.add(playlistItem);
		}
	}
	/**
	 * Returns null rather than an empty array when there are no playlists.
	 */
	public String[] names() {
		if(items==null || items.size()==0) { return null; }
		int size = items.size();
		String[] names = new String[size];
		for(int i=0;i<size;i++) {
			names[i] = items.get(i).name; 
		}
		return names;
	}
	/**
	 * Rebuilds items from the database, with the same result as a fresh loadItems.
	 */
	public void refresh(Context context) {
		if(items!=null) {
			items.clear();
			loadItems();
		}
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
		PlaylistViewHolder holder;
		
		// A new row is inflated with a holder stored in its tag; a recycled row returns that
		// holder.
		if(convertView==null) {
			holder = new PlaylistViewHolder();
			view = inflater.inflate(R.layout.music_folder_item, null);
			holder.nameView = (TextView)view.findViewById(R.id.albumName);
			holder.countView = (TextView)view.findViewById(R.id.albumCnt);
			ImageView iv_thumbnail = (ImageView)view.findViewById(R.id.iv_thumbnail);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (PlaylistViewHolder)view.getTag();
		}
		holder.nameView.setText(items.get(position).name);
		// The count is displayed in parentheses, e.g. 5 rows show "(5)".
		holder.countView.setText("("+items.get(position).count+")");
		return view;
	}
}
