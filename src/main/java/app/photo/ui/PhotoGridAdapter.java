/*
 * Backs a photo grid with FileItem objects, keeping selection in each item's checked flag. The
 * selection helpers set or clear those flags and update selectedCount. getView draws the thumbnail
 * through ThumbnailLoader, plus a check mark and border that appear only in multiple selection
 * mode. The item list is public and filled by callers, and clearItems empties it in place.
 */
package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltara.slink.R;

import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.filelist.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
	
	
	public ThumbnailLoader imageLoader;
	
	public LayoutInflater inflater;
	public Context context;
	public List<FileItem> items = new ArrayList<FileItem>();
	
	public int selectionMode = 0;	// 0 ==> Single, 1 ==> Multiple
	
	/**
	 * Set only by selectItem and setAllSelected.
	 */
	public int selectedCount = 0;
	
	
	// 데이터 초기화
	public void clearItems() {
		if(this.items.size() > 0) {
			this.items.clear();
		}
	}
	
	// 1개만 선택
	public void selectItem(int position) {
		// Every item is unchecked first, so at most one stays checked; a position past the end
		// leaves all of them unchecked.
		int itemsCount = this.items.size();
		for(int i = 0 ; i < itemsCount ; i++) {
			this.items.get(i).checked = false;
		}
		
		if(position < itemsCount) {
			this.items.get(position).checked = true;
			this.selectedCount = 1;
		}
	}
	
	// 선택한 모든 항목
	public String[] getSelectedPaths() {
		ArrayList<String> selectedPaths = new ArrayList<String>();
		int itemsCount = this.items.size();
		for(int i = 0 ; i < itemsCount ; i++) {
			if(this.items.get(i).checked) {
				// Joins folder and name with one slash: folder "/sdcard/DCIM" and name "a.jpg"
				// give "/sdcard/DCIM/a.jpg". With nothing checked, the result is an empty array.
				selectedPaths.add(this.items.get(i).folder + "/" + this.items.get(i).name);
			}
		}
		
		return selectedPaths.toArray(new String[0]);
	}
	
	
	public FileItem[] getSelectedItems() {
		ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
		int itemsCount = this.items.size();
		for(int i = 0 ; i < itemsCount ; i++) {
			if(this.items.get(i).checked) {
				selectedItems.add(this.items.get(i));
			}
		}
		
		// Returns null rather than an empty array when nothing is checked, so callers must test
		// for null.
		if (selectedItems.size() < 1) {
			return null;
		}
		
		return selectedItems.toArray(new FileItem[0]);
	}
	
	public int getFirstSelectedIndex() {
		int itemsCount = this.items.size();
		for(int i = 0 ; i < itemsCount ; i++) {
			if(this.items.get(i).checked) {
				return i;
			}
		}
		// -1 when no item is checked.
		return -1;
	}
	
	public void setAllSelected(boolean isSelected) {
		int itemsCount = this.items.size();
		for(int i = 0 ; i < itemsCount ; i++) {
			this.items.get(i).checked = isSelected;
		}
		
		if(isSelected) {
			this.selectedCount = itemsCount;
		} else {
			this.selectedCount = 0;
		}
	}

	
	public PhotoGridAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ThumbnailLoader();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		// Out-of-range positions, negative ones included, yield null instead of throwing.
		if((position >= 0) && (position < this.items.size())) {
			 result = this.items.get(position);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions beyond the list get a plain layout with no data bound to it.
		if((this.items == null) || (position >= this.items.size())) {
			if(convertView == null) {
				convertView = this.inflater.inflate(R.layout.layout_gridview_photo_item, null);
			}
			return convertView;
		}
		
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.layout_gridview_photo_item, null);
			// Child views are cached as tags keyed by their own ids, so recycled views skip
			// findViewById.
			convertView.setTag(R.id.iv_thumbnail, convertView.findViewById(R.id.iv_thumbnail));
			convertView.setTag(R.id.iv_grid_check, convertView.findViewById(R.id.iv_grid_check));
			convertView.setTag(R.id.iv_grid_empty, convertView.findViewById(R.id.iv_grid_empty));
		}
		FileItem item = this.items.get(position);
		ImageView ivThumbnail = (ImageView)convertView.getTag(R.id.iv_thumbnail);
		ImageView ivGridCheck = (ImageView)convertView.getTag(R.id.iv_grid_check);
		
		MediaItem mi = item.displayInfo;
		if(mi != null) {
			// Loading is skipped when the item has no displayInfo.
			this.imageLoader.load(mi, ivThumbnail);
		}
		
		// type 555 항목은 썸네일 대신 빈 이미지를 보여준다.
		if(item.type == 555) {
			((ImageView)convertView.getTag(R.id.iv_grid_empty)).setVisibility(View.VISIBLE);
			ivThumbnail.setVisibility(View.INVISIBLE);
			
		} else {
			((ImageView)convertView.getTag(R.id.iv_grid_empty)).setVisibility(View.INVISIBLE);
			ivThumbnail.setVisibility(View.VISIBLE);
		}
		
		// In single mode (0), no check is drawn even for a checked item. In mode 1, a checked item
		// gets the thum_boder_d background and a visible check.
		if( (selectionMode == 0) || (!item.checked)) {
			convertView.setBackgroundResource(R.drawable.thum_boder_n);
			ivGridCheck.setVisibility(View.INVISIBLE);
		} else {
			convertView.setBackgroundResource(R.drawable.thum_boder_d);
			ivGridCheck.setVisibility(View.VISIBLE);
			
			// Bring the check icon to the front.
			ivGridCheck.bringToFront();
		}
		
		return convertView;
	}
	
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
