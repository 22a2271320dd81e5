/*
 * Shows the saved recent destinations in two lists that share one recentItems list loaded from
 * RecentSendDao. One is a plain list, where each row's button opens the send screen. The other is
 * a checkbox list for deleting rows. showMode switches between them: it reloads items from the
 * database when entering the plain mode, and it resets the edit adapter's checked array when
 * entering edit mode, so that array must be re-sized whenever the item count changes. Delete
 * removes each checked row by using its rank as the table _id, then returns to the plain mode,
 * which reloads. Tapping the sort header flips sortAscending and re-sorts the shared list in place
 * with itemComparator.
 */
package com.eltara.slink.dalnotor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.bookmark.BookmarkDao;
import app.db.recentsend.RecentSendDao;
import app.db.recentsend.RecentSendDbHelper;
import app.model.PlaceInfo;
import dalnotor.listeners.SelectAllRecentListener;

import com.eltara.slink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 최근목적지 조회 화면
 */
public class Send2CarRecentAct extends Activity implements View.OnClickListener {

	// 0: 기본 모드, 1: 편집 모드
	public int mode = -1;

	public RecentSendDao recentDao;
	/**
	 * Shared by both adapters and replaced, not mutated, by showMode(0); positions in either list
	 * index straight into it.
	 */
	public ArrayList<PlaceInfo> recentItems;
	public RelativeLayout allCheckLayout;
	public CheckBox allCheckBox = null;

	public LinearLayout recentLayout;
	public LinearLayout editLayout;
	public ListView recentListView;
	public ListView recentEditListView;
	public Button editButton;
	public Button completeButton;
	public Button deleteButton;
	public LinearLayout titleLayout;

	public RecentAdapter recentAdapter;
	public RecentEditAdapter editAdapter = null;

	public RelativeLayout sortLayout;
	/**
	 * Read by itemComparator on every comparison; while it is true, showMode(0) leaves the freshly
	 * loaded DAO order unsorted.
	 */
	public boolean sortAscending = true;
	public ImageView sortArrow;

	/**
	 * 편집 모드, 기본 모드 설정
	 *
	 * @param mode 0: 기본 모드, 1: 편집 모드
	 */
	public final void showMode(int mode) {
		// Plain mode: the list and edit button show, the edit layout hides.
		if (mode == 0) {
			titleLayout.setBackgroundResource(R.drawable.s_sub_title_bg_sendto_05);
			findViewById(R.id.btn_edit_recent).setVisibility(View.VISIBLE);
			recentLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			
			// Reloaded on every return to plain mode so deletions show up; when the flag is false
			// the new list is re-sorted so the chosen order survives the reload.
			recentItems = recentDao.getRecentSends();
			if(!sortAscending) {
				try {
					Collections.sort(recentItems, itemComparator);
				} catch(Exception ex) {}
			}
			
			recentAdapter.notifyDataSetChanged();

			editButton.setVisibility(View.VISIBLE);
			this.mode = 0;
		} else if (mode == 1) {
			titleLayout.setBackgroundResource(R.drawable.s_sub_title_bg_sendto_08);
			findViewById(R.id.btn_edit_recent).setVisibility(View.GONE);
			recentLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);

			this.mode = 1;
			
			// A fresh all-false array sized to the current list; getView and onItemClick index it
			// by position, so its length must match recentItems.size() or rows past its end throw.
			editAdapter.checked = new boolean[recentItems.size()];
			editAdapter.notifyDataSetChanged();
			// Clears the select-all box so it matches the all-false array.
			allCheckBox.setChecked(false);

			editButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		if (view == editButton) {
			if (this.mode == 1) {
				showMode(0);
			} else if (this.mode == 0) {
				showMode(1);
			}
		} else if (view == this.deleteButton) {
			// With nothing checked, a toast is shown and no row is touched.
			if(this.editAdapter.getCheckedPositions().size() <= 0) {
				Toast toast = Toast.makeText(this, "선택된 리스트가 없습니다.", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			// Each checked position maps to its item's rank, used as the row _id; with positions 0
			// and 2 checked and ranks 5 and 9, rows _id=5 and _id=9 are deleted, each through its
			// own writable connection opened and closed here.
			for (int i = 0; i < this.editAdapter.getCheckedPositions().size(); i++) {
				Log.d("test", "체크되 있는 Position = " + this.editAdapter.getCheckedPositions().get(i));
				int pos = this.editAdapter.getCheckedPositions().get(i);
				int rank = recentItems.get(pos).rank;
				String whereClause = "_id=" + rank;
				SQLiteDatabase db = recentDao.recentSendDbHelper.getWritableDatabase();
				db.delete(RecentSendDbHelper.RECENT_SEND_TABLE, whereClause, null);
				db.close();
			}
			Toast toast = Toast.makeText(this, "삭제되었습니다.", Toast.LENGTH_SHORT);
			toast.show();
			// Reloads recentItems from the database, so the deleted rows disappear and editing
			// ends.
			showMode(0);
		} else if (view == this.completeButton) {
			showMode(0);
		} else if (view == this.sortLayout) {
			// Flipped before sorting because the comparator reads the new value; the arrow then
			// shows icon_down for true and icon_up for false.
			sortAscending = !sortAscending;
			try {
				Collections.sort(recentItems, itemComparator);
			} catch(Exception ex) {}
			sortArrow.setBackgroundResource(sortAscending ? R.drawable.icon_down : R.drawable.icon_up);
			
			recentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send2car_recent);
		
		recentDao = new RecentSendDao(this);
		// Loaded before the adapters are built, since the edit adapter's checked array is sized
		// from it below.
		recentItems = recentDao.getRecentSends();

		allCheckLayout = (RelativeLayout) findViewById(R.id.main_all_check_layout);

		recentLayout = (LinearLayout) findViewById(R.id.layoutRecent);
		editLayout = (LinearLayout) findViewById(R.id.layoutEdit);
		recentListView = (ListView) findViewById(R.id.listRecent);
		recentEditListView = (ListView) findViewById(R.id.listRecentEdit);
		editButton = (Button) findViewById(R.id.btn_edit_recent);
		completeButton = (Button) findViewById(R.id.btnComplete);
		deleteButton = (Button) findViewById(R.id.btnDel);

		titleLayout = (LinearLayout) findViewById(R.id.center_title);

		allCheckBox = (CheckBox) findViewById(R.id.main_all_check_box);
		// The box only mirrors state; taps go to allCheckLayout, whose listener is given this
		// activity.
		allCheckBox.setClickable(false);
		allCheckBox.setFocusable(false);

		allCheckLayout.setOnClickListener(new SelectAllRecentListener(this));

		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);

		recentAdapter = new RecentAdapter(this);
		recentListView.setAdapter(recentAdapter);

		editAdapter = new RecentEditAdapter(this);
		editAdapter.checked = new boolean[recentItems.size()];
		recentEditListView.setAdapter(editAdapter);
		recentEditListView.setOnItemClickListener(itemClickListener);

		sortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
		sortLayout.setOnClickListener(this);
		sortArrow = (ImageView) findViewById(R.id.iv_arrow);
		// Starts in plain mode, which reloads the list once more and sets mode to 0.
		showMode(0);
	}

	/**
	 * 뒤로가기 버튼
	 */
	@Override
	public void onBackPressed() {
		// edit 모드 일 때 뒤로 가기시 기본 모드로 변환
		if (this.mode == 1) {
			// In edit mode, back leaves editing instead of closing the screen.
			showMode(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 기본 리스트 어댑터
	 */
	public class RecentAdapter extends BaseAdapter {

		public Context context;

		public RecentAdapter(Context _context) {
			context = _context;
		}

		/**
		 * A null list counts as empty.
		 */
		public int getCount() {
			if (recentItems == null) {
				return 0;
			}
			return recentItems.size();
		}

		public Object getItem(int position) {
			if (recentItems == null) {
				return null;
			}
			return recentItems.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			RecentItemHolder holder = new RecentItemHolder();

			// Only a newly inflated row fills the holder; a recycled row replaces it with the one
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_of_send2car_bookmark_list, parent, false);

				holder.background = (LinearLayout) convertView.findViewById(R.id.list_bg);
				holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
				holder.subView = (TextView) convertView.findViewById(R.id.txt_sub);
				holder.setButton = (ImageButton) convertView.findViewById(R.id.btn_set_send2car);
				convertView.setTag(holder);
			} else {
				holder = (RecentItemHolder) convertView.getTag();
			}
			
			// Alternating backgrounds: position 0 gets s_text_bg03, position 1 gets s_text_bg02,
			// and so on.
			if(position % 2 == 1) {
				holder.background.setBackgroundResource(R.drawable.s_text_bg02);
			} else {
				holder.background.setBackgroundResource(R.drawable.s_text_bg03);
			}

			holder.titleView.setText(recentItems.get(position).getName());
			holder.subView.setText(recentItems.get(position).summary);
			// A new listener per bind captures this row's position; the bounds check guards
			// against the list having shrunk since the row was drawn.
			holder.setButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(recentItems != null && position >= 0 && recentItems.size() > position) {
						BookmarkDao bookmarkDao = new BookmarkDao(context);
						// A bookmark matching latitude, longitude and name is sent instead, so the
						// run screen sees its rank and starts in the bookmarked state.
						PlaceInfo data = bookmarkDao.findBookmark(recentItems.get(position).latitude, recentItems.get(position).longitude, recentItems.get(position).getName());
						if(data == null) {
							// With no matching bookmark a copy of the recent item is sent with rank
							// set to -1, which the run screen reads as "not bookmarked"; the row
							// keeps its _id in rank.
							PlaceInfo item = recentItems.get(position);
							data = new PlaceInfo(item.name, item.address, item.latitude, item.longitude, item.description, item.typeCode);
							data.summary = item.summary;
							data.rank = -1;
						}
						Intent intent = new Intent(Send2CarRecentAct.this, Send2CarRunAct.class);
						intent.putExtra("data", data);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		public class RecentItemHolder {
			public LinearLayout background;
			public TextView titleView;
			public TextView subView;
			public ImageButton setButton;
		}
	}
	
	/**
	 * Orders by rank. When sortAscending is true a larger rank sorts first: for ranks 3 and 7,
	 * compare(3, 7) returns 1, giving 7, 3; when false it returns -1, giving 3, 7. Equal ranks
	 * compare as 0.
	 */
	public Comparator<PlaceInfo> itemComparator = new Comparator<PlaceInfo>() {

		@Override
		public int compare(PlaceInfo lh, PlaceInfo rh) {
			int lhv = lh.rank;
			int rhv = rh.rank;
			
			if(lhv == rhv) return 0;
			else if(sortAscending ? rhv > lhv : lhv > rhv) return 1;
			else return -1;
		}
		
	};

	/**
	 * 편집 모드 리스트 아이템 리스너
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Toggles the tapped row's flag and redraws so its checkbox shows the new state.
			editAdapter.checked[position] = !editAdapter.checked[position];
			editAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 편집 모드 어댑터
	 */
	public class RecentEditAdapter extends BaseAdapter {

		public boolean checked[];
		public EditItemHolder viewHolder = null;
		public LayoutInflater inflater = null;

		public RecentEditAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Unlike RecentAdapter, this assumes recentItems is not null.
			return recentItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				viewHolder = new EditItemHolder();
				convertView = inflater.inflate(R.layout.item_of_send2car_recent_edit_list, parent, false);
				viewHolder.background = (LinearLayout) convertView.findViewById(R.id.list_bg);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.main_check_box);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
				viewHolder.subView = (TextView) convertView.findViewById(R.id.txt_sub);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (EditItemHolder) convertView.getTag();
			}

			// The checkbox ignores taps so they reach the list's item click listener, which owns
			// the checked state.
			viewHolder.checkBox.setClickable(false);
			viewHolder.checkBox.setFocusable(false);
			
			viewHolder.titleView.setText(recentItems.get(position).getName());
			viewHolder.subView.setText(recentItems.get(position).summary);

			// The box is driven only by the checked array, so recycled rows never keep a stale
			// tick.
			viewHolder.checkBox.setChecked(checked[position]);
			
			if(position % 2 == 1) {
				viewHolder.background.setBackgroundResource(R.drawable.s_text_bg02);
			} else {
				viewHolder.background.setBackgroundResource(R.drawable.s_text_bg03);
			}

			return convertView;
		}

		/**
		 * Returns the indexes whose flag is set, in ascending order, as a new list on each call;
		 * an empty list means nothing is selected.
		 */
		public ArrayList<Integer> getCheckedPositions() {

			ArrayList<Integer> checkedPositions = new ArrayList<Integer>();

			int count = checked.length;

			for (int i = 0; i < count; i++) {
				if (checked[i]) {
					checkedPositions.add(i);
				}
			}

			return checkedPositions;
		}

		public class EditItemHolder {

			public CheckBox checkBox = null;
			public TextView titleView = null;
			public TextView subView = null;
			public LinearLayout background = null;
		}

	}

}
