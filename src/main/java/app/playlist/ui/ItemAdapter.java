/*
 * Backs a song list in which each row is a FileItem carrying a checked flag. Callers fill items
 * directly. The selection helpers scan that flag to report positions, items, the first checked
 * path or index, or a count, and setAllChecked sets it on every item. getView builds rows from the
 * song_item layouts and caches child views in keyed tags. It shows a header at position 0 for
 * detail tabs outside check mode, and hands thumbnails to a ThumbnailLoader that clear empties
 * along with the list.
 */
package app.playlist.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltara.slink.R;
import com.eltara.slink.p2c.music.MusicListActivity;
import app.filelist.FileItem;
import app.filelist.ThumbnailLoader;
import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {
	public List<FileItem> items = new ArrayList<FileItem>();
	/**
	 * When true, position 0 of a detail tab is drawn as a normal song row instead of the header.
	 */
	public boolean checkMode = false;
	public Context context;
	public LayoutInflater inflater;
	public ThumbnailLoader cache;
	/**
	 * Read by getView to decide whether position 0 becomes a header row.
	 */
	public MusicListActivity.Tab listType;
	public ItemAdapter(Context context, MusicListActivity.Tab listType) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cache = new ThumbnailLoader();
		this.listType = listType;
	}
	/**
	 * The thumbnail cache is emptied only when the list held items and is now empty; clearing an
	 * already empty list does nothing.
	 */
	public void clear() {
		if(items.size()>0) {
			items.clear();
			if(items.size()==0) {
				cache.clear();
			}
		}
	}
	/**
	 * Matches the full path built from folder and name and removes only the first match. Example:
	 * path "music/a.mp3" becomes "/music/a.mp3", and an item with folder "/music" and name "a.mp3"
	 * gives "/music/" + "a.mp3", a match. An empty folder gets no slash, so only the name is
	 * compared, and null folders are skipped.
	 */
	public boolean removeItem(String path) {
		if(!path.startsWith("/")) {
			path = "/"+path;
		}
		int size = items.size();
		String folder;
		for(int i=0;i<size;i++) {
			folder = items.get(i).folder;
			if(folder==null) {
				continue;
			}
			if(folder.length()>0 && !folder.endsWith("/")) {
				folder += "/";
			}
			if(path.equals(folder+items.get(i).name)) {
				items.remove(i);
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns null for an empty list but an empty array when items exist and none is checked;
	 * positions come out in ascending order.
	 */
	public int[] selectedPositions() {
		int size = items.size();
		if(size<1) {
			return null;
		}
		int[] positions = new int[size];
		int count = 0;
		for(int i=0;i<size;i++) {
			if(items.get(i).checked) {
				positions[count] = i;
				count++;
			}
		}
		int[] ret = new int[count];
		for(int i=0;i<count;i++) {
			ret[i] = positions[i];
		}
		return ret;
	}
	/**
	 * Unlike selectedPositions, null here means no item is checked, including when the list is
	 * empty.
	 */
	public FileItem[] checkedItems() {
		List<FileItem> lst = new ArrayList<FileItem>();
		int size = items.size();
		for(int i=0;i<size;i++) {
			if(items.get(i).checked) {
				lst.add(items.get(i));
			}
		}
		if(lst.size()<1) {
			return null;
		}
		return lst.toArray(new FileItem[0]);
	}
	/**
	 * Uses the first checked item only and always inserts "/", so folder "/music" with name
	 * "a.mp3" gives "/music/a.mp3".
	 */
	public String getSelectedPath() {
		int size = items.size();
		for(int i=0;i<size;i++) {
			if(items.get(i).checked) {
				return items.get(i).folder+"/"+items.get(i).name;
			}
		}
		return null;
	}
	/**
	 * Returns the index of the first checked item, or -1 when nothing is checked.
	 */
	public int selectedIndex() {
		int size = items.size();
		for(int i=0;i<size;i++) {
			if(items.get(i).checked) {
				return i;
			}
		}
		return -1;
	}
	public int checkedCount() {
		int size = items.size();
		int count = 0;
		for(int i=0;i<size;i++) {
			if(items.get(i).checked) {
				count++;
			}
		}
		return count;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null rather than throwing.
		if(position<0 || position>=items.size()) {
			return null;
		}
		return items.get(position);
	}
	@Override
	public long getItemId(int position) { return position; }
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A position past the end of the list gets a plain song_item row, or the recycled view,
		// with no data bound.
		if (items == null || position >= items.size()) {
			if (convertView == null) {
				view = inflater.inflate(R.layout.song_item, null);
				AppLog.debug("dj5", ""+position);
			} else {
				view = convertView;
			}
			return view;
		}
		// A new row is inflated on every call; the last row uses song_item2 from the eighth position on.
		if(convertView==null || position!=items.size()-1) {
			convertView = inflater.inflate(R.layout.song_item, null);
		} else {
			if(position<7) {
				convertView = inflater.inflate(R.layout.song_item, null);
			} else {
				convertView = inflater.inflate(R.layout.song_item2, null);
			}
		}
		// The default tag holds the position as text. The keyed tags cache child views, so later
		// lines read them through getTag instead of searching again.
		convertView.setTag(position+"");
		convertView.setTag(R.id.singer, convertView.findViewById(R.id.singer));
		convertView.setTag(R.id.song_title, convertView.findViewById(R.id.song_title));
		convertView.setTag(R.id.playTime, convertView.findViewById(R.id.playTime));
		convertView.setTag(R.id.layout01, convertView.findViewById(R.id.layout01));
		convertView.setTag(R.id.layout02, convertView.findViewById(R.id.layout02));
		// Detail lists show a header row in place of the first song.
		if(position==0 && !checkMode) {
			if(this.listType==MusicListActivity.Tab.MY_ALBUM_DETAIL || this.listType==MusicListActivity.Tab.ALBUM_DETAIL
					 || this.listType==MusicListActivity.Tab.ARTIST_DETAIL  || this.listType==MusicListActivity.Tab.GENRE_DETAIL) {
				LinearLayout layout01 = (LinearLayout)convertView.getTag(R.id.layout01);
				LinearLayout layout02 = (LinearLayout)convertView.getTag(R.id.layout02);
				layout01.setVisibility(View.GONE);
				layout02.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.list_bg);
				return convertView;
			}
		}
		((LinearLayout)convertView.getTag(R.id.layout01)).setVisibility(View.VISIBLE);
		((LinearLayout)convertView.getTag(R.id.layout02)).setVisibility(View.GONE);
		// This tag is set only for song rows, since the header branch has already returned.
		convertView.setTag(R.id.iv_thumbnail, convertView.findViewById(R.id.iv_thumbnail));
		FileItem fileItem = items.get(position);
		TextView singer = (TextView)convertView.getTag(R.id.singer);
		TextView songTitle = (TextView)convertView.getTag(R.id.song_title);
		TextView timeView = (TextView)convertView.getTag(R.id.playTime);
		ImageView iv_thumbnail = (ImageView)convertView.getTag(R.id.iv_thumbnail);
		if(songTitle!=null) { songTitle.setText(fileItem.name); }
		if(singer!=null) { singer.setText(fileItem.label); }
		if(timeView!=null) { timeView.setText(fileItem.extra); }
		// Thumbnail loading is handed to cache, and only when the item has displayInfo and the
		// layout has the image view.
		if(fileItem.displayInfo != null && iv_thumbnail != null ) {
			cache.load(fileItem.displayInfo, iv_thumbnail);
		}
		// The checked flag chooses between the selected and normal background of layout01.
		if(fileItem.checked) {
			((LinearLayout)convertView.getTag(R.id.layout01)).setBackgroundResource(R.drawable.list_bg_s);
		} else {
			((LinearLayout)convertView.getTag(R.id.layout01)).setBackgroundResource(R.drawable.list_bg);
		}
		return convertView;
	}
	/**
	 * Changes only the flags and does not call notifyDataSetChanged, so visible rows keep their
	 * old background until the list redraws.
	 */
	public void setAllChecked(boolean selected) {
		int size = items.size();
		for(int i=0;i<size;i++) {
			items.get(i).checked = selected;
		}
	}
}
