/*
 * Backs a photo grid with a list of FileItem entries, drawing each one as a thumbnail with an
 * optional check mark. Selection lives in each item's checked flag, which selectOnly, selectAll
 * and the getSelected methods write or read. selectedCount is set only by selectOnly and
 * selectAll. getView loads thumbnails through one shared ThumbnailLoader and shows the check mark
 * only when selectionMode is non-zero. removeItem finds an entry by its full path and drops it
 * from items.
 */
package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.filelist.ThumbnailLoader;
import app.util.StringUtil;
import com.eltara.slink.R;

import java.util.ArrayList;
import java.util.List;

public class AllPhotosGridAdapter extends BaseAdapter {
	public Context context; 
	public LayoutInflater inflater; 

	public boolean enabled = true;
	public ThumbnailLoader thumbnailLoader;
	/**
	 * A value of 0 hides check marks in getView; any other value shows them on checked items.
	 */
	public int selectionMode = 0;

	public List<FileItem> items;

	public int selectedCount = 0;

	public AllPhotosGridAdapter(Context c) {
		this.items = new ArrayList<FileItem>();
		this.context = c;
		this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.thumbnailLoader = new ThumbnailLoader();
	}

	/**
	 * The path is rebuilt as folder plus name with one slash between. For example, "DCIM/a.jpg"
	 * becomes "/DCIM/a.jpg", which matches folder "/DCIM" or "/DCIM/" with name "a.jpg". Only the
	 * first match is removed, and the view is not notified here.
	 */
	public boolean removeItem(String pathname) {
		if (!pathname.startsWith("/")) {
			pathname = StringUtil.concat("/", pathname);
		}
		int total = items.size();
		for (int i=0; i<total; i++) {
			String parent = items.get(i).folder;
			if (parent.length() > 0 && ! parent.endsWith("/")) {
				parent = StringUtil.concat(parent, "/");
			}
			String srcpath = StringUtil.newBuilder(parent).append(items.get(i).name).toString();
			if (pathname.equals(srcpath)) {
				items.remove(i);
				return true;
			}
		}
		return false;
	}

	public void selectOnly(int index) {
		int total = items.size();
		for (int i=0; i<total; i++) {
			items.get(i).checked = false;
		}
		// An index at or past the end leaves every item unchecked and selectedCount unchanged.
		if ( ! (index < total)) {
			return;
		}
		items.get(index).checked = true;
		selectedCount = 1;
	}

	public FileItem[] getSelectedItems() {
		ArrayList<FileItem> result = new ArrayList<FileItem>();
		int total = items.size();
		for (int i=0; i<total; i++) {
			if (items.get(i).checked) {
				result.add(items.get(i));
			}
		}
		// Callers get null, not an empty array, when nothing is checked.
		if(result.size() < 1) {
			return null;
		}
		return result.toArray(new FileItem[0]);
	}
	
	public String getSelectedPath() {
		int total = items.size();
		// Only the first checked item is used, so when several are selected the others are
		// ignored.
		for (int i=0; i<total; i++) {
			if (items.get(i).checked) {
				return items.get(i).folder + "/" + items.get(i).name;
			}
		}
		return null;
	}
	public int getSelectedIndex() {
		int total = items.size();
		for (int i=0; i<total; i++) {
			if (items.get(i).checked) {
				return i;
			}
		}
		return -1;
	}

	public void selectAll(boolean checked) {
		int total = items.size();
		for (int i=0; i<total; i++) {
			items.get(i).checked = checked;
		}
		if (checked) {
			selectedCount = total;
		} else {
			selectedCount = 0;
		}
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		if(index<0 || index>= items.size()) {
			return null;
		} else {
			return items.get(index);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position outside items still gets an inflated or recycled view, but nothing is bound
		// to it.
		if (this.items == null || position >= this.items.size()) {
            return (convertView == null)
                ? inflater.inflate(R.layout.layout_gridview_photo_item, null)
                : convertView;
		}
		View returnView = convertView;
		if (returnView == null) { 
			returnView = inflater.inflate(R.layout.layout_gridview_photo_item, null);

			// Child views are cached as tags keyed by their own ids, so recycled views skip
			// findViewById.
			returnView.setTag(R.id.iv_thumbnail, returnView.findViewById(R.id.iv_thumbnail));
			returnView.setTag(R.id.iv_grid_check, returnView.findViewById(R.id.iv_grid_check));
		}
		FileItem item = this.items.get(position);
		ImageView imgThumb = (ImageView)returnView.getTag(R.id.iv_thumbnail);
		ImageView imgCheck = (ImageView)returnView.getTag(R.id.iv_grid_check);

		MediaItem mediaItem = item.displayInfo;
		// Items without displayInfo get no thumbnail load.
		if (mediaItem != null) {
			thumbnailLoader.load(mediaItem, imgThumb);
		}
		
		// the check mark is only shown while in selection mode
		if (selectionMode != 0 && item.checked) {
			returnView.setBackgroundResource(R.drawable.thum_boder_d);
			imgCheck.setVisibility(View.VISIBLE);
			imgCheck.bringToFront();
		} else { 
			returnView.setBackgroundResource(R.drawable.thum_boder_n);
			imgCheck.setVisibility(View.INVISIBLE);
		}
		return returnView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true; 
	}
}
