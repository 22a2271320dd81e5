/*
 * Shows the saved bookmarks from BookmarkDao in one of two panels: a plain list whose rows open
 * Send2CarRunAct, and an edit list whose rows carry checkboxes for deletion. setMode switches
 * panels, reloads bookmarks from the DAO and sorts again when isAscending is false, so it must run
 * only after onCreate has found the views and built both adapters. Both adapters read the shared
 * bookmarks field directly, and the edit adapter's checked array is indexed by the same positions.
 * The send button pushes the whole list through PacketSender while SocketService.started is true,
 * and otherwise stores a pending flag in preferences.
 */
package com.eltara.slink.dalnotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import app.db.bookmark.BookmarkDbHelper;
import app.model.PlaceInfo;
import app.car.socket.PacketSender;
import app.car.socket.SocketService;
import dalnotor.listeners.SelectAllBookmarkListener;

import com.eltara.slink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Send2CarBookMarkAct extends Activity implements View.OnClickListener{
	
	private static final int MODE_BOOKMARK = 0;
	private static final int MODE_BOOKMARK_EDIT = 1;
	
	public BookmarkDao bookmarkDao;
	public BookmarkAdapter bookmarkAdapter;
	
	public ArrayList<PlaceInfo> bookmarks;
	
	// 레이아웃
	public RelativeLayout sortLayout;
	public LinearLayout editLayout;
	public LinearLayout bookmarkLayout;
	public LinearLayout titleLayout;
	public RelativeLayout allCheckLayout;
	
	// 리스트
	public ListView bookmarkList;
	public ListView editList;
	
	// 버튼
	public Button sendButton, editButton, completeButton, deleteButton;
	
	public ImageView arrowImage;
	/**
	 * Stays -1 until the first setMode call, and while it is -1 the edit button toggle in onClick
	 * does nothing.
	 */
	public int mode = -1;
	
	// 수정모드 체크변수
	public CheckBox allCheckBox = null;
	
	
	public BookmarkEditAdapter editAdapter = null;
	
	
	/** 오름차순 셋팅 */
	public boolean isAscending = true;
	
	
	public final void setMode(int _mode){
		if(_mode == MODE_BOOKMARK){ // 즐겨찾기 목록 (편집모드 해제)
			
			titleLayout.setBackgroundResource(R.drawable.s_sub_title_bg_sendto_06);
			
			findViewById(R.id.btn_edit_bookmark).setVisibility(View.VISIBLE);
			
			
			
			bookmarkLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			
			// Reloading replaces the list object, and both adapters read the field on each call,
			// so notifying the adapter is enough to show the new rows.
			bookmarks = bookmarkDao.getAllBookmarks();
			// When isAscending is true the DAO's order is kept as returned; only the false case is
			// sorted here.
			if(!isAscending){
				sortBookmarks();
			}
			bookmarkAdapter.notifyDataSetChanged();
			editButton.setVisibility(View.VISIBLE);
			
			mode = MODE_BOOKMARK;
		}else if(_mode == MODE_BOOKMARK_EDIT){
			titleLayout.setBackgroundResource(R.drawable.s_sub_title_bg_sendto_07);
			
			findViewById(R.id.btn_edit_bookmark).setVisibility(View.GONE);
			
			
			
			
			bookmarkLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			
			mode = MODE_BOOKMARK_EDIT;
			
			bookmarks = bookmarkDao.getAllBookmarks();
			if(!isAscending){
				sortBookmarks();
			}
			
			
			// A fresh array clears every check, and its length must equal bookmarks.size() because
			// getView and getCheckedPositions index it by row position.
			editAdapter.checked = new boolean[bookmarks.size()];
			editAdapter.notifyDataSetChanged();
			
			
			allCheckBox.setChecked(false);
			editButton.setVisibility(View.GONE);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == sendButton){ // 즐겨찾기 리스트 전송
			if(SocketService.started){
				// 소켓이 열려있는 경우에 즐겨찾기 리스트 전송
				PacketSender sender = new PacketSender();
				sender.sendList(Send2CarBookMarkAct.this,bookmarks);
				Toast.makeText(this, "즐겨찾기 리스트가 전송되었습니다.", Toast.LENGTH_SHORT).show();
			}else{
				
				AlertDialog.Builder builder =
						new AlertDialog.Builder(this ,android.R.style.Theme_DeviceDefault_Light_Dialog);
					
					/* AlertDialog.Builder 클래스로 팝업창을 띄웁니다. */
					
					/* 팝업창에 보여질 메시지를 넣습니다. */
					builder.setMessage("차량과 연결시\n즐겨찾기 리스트가\n등록지메뉴로 자동 전송됩니다."+"                                                     ");
					
					/* 긍정적인 버튼을 만들고 이벤트를 넣어줍니다. */
					/* 흔히 말하는 OK버튼 같은 역할을 하지요. */
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Pressing OK writes isExistBookmark=true into the private
								// "send2car" preferences, and commit writes it synchronously.
								SharedPreferences pref = getSharedPreferences("send2car", Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();
								editor.putBoolean("isExistBookmark", true);
								editor.commit();
							}
						});
					builder.show();
			}
			
		}else if( v == editButton){ // 편집모드
			
			if(mode == MODE_BOOKMARK_EDIT){
				setMode(MODE_BOOKMARK);
			}else if(mode==MODE_BOOKMARK){
				setMode(MODE_BOOKMARK_EDIT);
			}
			
		}else if( v == deleteButton){ // 삭제
			
			// Each checked position indexes bookmarks as loaded by the last setMode, and the row
			// is deleted by matching its rank against _id. For example, checked {false,true,true}
			// gives positions [1,2], which deletes the rows whose _id equals bookmarks.get(1).rank
			// and bookmarks.get(2).rank. A writable database is opened and closed once per
			// position.
			if(editAdapter.getCheckedPositions().size()>0){
				for(int i=0; i<editAdapter.getCheckedPositions().size();++i){
					Log.d("test","체크되 있는 Position = " + editAdapter.getCheckedPositions().get(i));
					int pos = editAdapter.getCheckedPositions().get(i);
					String where = "_id=" + bookmarks.get(pos).rank;
					SQLiteDatabase db = bookmarkDao.bookmarkDbHelper.getWritableDatabase();
					db.delete(BookmarkDbHelper.BOOKMARK_TABLE, where, null);
					db.close();
				}
				
				Toast.makeText(this, "삭제되었습니다.", Toast.LENGTH_SHORT).show();
				// Returning to list mode reloads bookmarks from the DAO, so deleted rows disappear
				// from the list.
				setMode(MODE_BOOKMARK);
			}else{
				Toast.makeText(this, "선택된 리스트가 없습니다.", Toast.LENGTH_SHORT).show();
			}
			
		}else if( v == completeButton ){
			setMode(MODE_BOOKMARK);
		}else if(v == sortLayout){
			// The flag flips before sorting because the comparator decides direction from it; the
			// arrow shows down while isAscending is true and up otherwise.
			isAscending = !isAscending;
			sortBookmarks();
			
			if(isAscending){
				arrowImage.setBackgroundResource(R.drawable.icon_down);
			}else{
				arrowImage.setBackgroundResource(R.drawable.icon_up);
			}
			// Only the list adapter is notified here, so the edit list redraws the new order on
			// its next refresh.
			bookmarkAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_send2car_bookmark);
		
		bookmarkDao = new BookmarkDao(this);
		bookmarks = bookmarkDao.getAllBookmarks();
		
		
		allCheckLayout = (RelativeLayout)findViewById(R.id.main_all_check_layout);
		
		
		bookmarkLayout = (LinearLayout)findViewById(R.id.layoutBookmark);
		editLayout = (LinearLayout)findViewById(R.id.layoutEdit);

		bookmarkList = (ListView)findViewById(R.id.listBookmark);
		editList = (ListView)findViewById(R.id.listBookmarkEdit);
		
		sendButton = (Button)findViewById(R.id.btn_send);
		editButton = (Button)findViewById(R.id.btn_edit_bookmark);
		completeButton = (Button)findViewById(R.id.btnComplete);
		deleteButton = (Button)findViewById(R.id.btnDel);
		
		titleLayout = (LinearLayout)findViewById(R.id.center_title);
		
		
		// The checkbox ignores clicks and focus, so taps land on allCheckLayout and go to
		// SelectAllBookmarkListener.
		allCheckBox = (CheckBox)findViewById(R.id.main_all_check_box);
		allCheckBox.setClickable(false);
		allCheckBox.setFocusable(false);
		allCheckLayout.setOnClickListener(new SelectAllBookmarkListener(this));
		
		
		sendButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		
		bookmarkAdapter = new BookmarkAdapter(this);
		bookmarkList.setAdapter(bookmarkAdapter);
		
		editAdapter = new BookmarkEditAdapter(this);
		// setMode(MODE_BOOKMARK) does not size this array, so this first allocation keeps the edit
		// adapter usable until edit mode resizes it.
		editAdapter.checked = new boolean[bookmarks.size()];
		editList.setAdapter(editAdapter);
		editList.setOnItemClickListener(editItemClickListener);
		
		sortLayout = (RelativeLayout)findViewById(R.id.sort_layout);
		sortLayout.setOnClickListener(this);
		
		arrowImage = (ImageView)findViewById(R.id.iv_arrow);
		
		// Called last because setMode touches titleLayout, both panels, both adapters and the edit
		// button.
		setMode(MODE_BOOKMARK);
	}
	
	public AdapterView.OnItemClickListener editItemClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			// Row taps are the per-row toggle because each row's checkbox ignores clicks; the
			// adapter then redraws the boxes from the array.
			editAdapter.checked[position] = !editAdapter.checked[position];
			editAdapter.notifyDataSetChanged();
		}
					
	};
	
	public class BookmarkEditAdapter extends BaseAdapter{
		
		/**
		 * One holder field is shared across all rows and reassigned on each getView, so it only
		 * holds the row currently being bound.
		 */
		public BookmarkEditViewHolder holder = null;
		
		public class BookmarkEditViewHolder{
			public CheckBox checkBox = null;
			public TextView title = null;
			public LinearLayout background = null;
		}
		
		public boolean[] checked;
		
		public LayoutInflater inflater = null;
		
		

		public BookmarkEditAdapter(Context context){
			
			inflater = LayoutInflater.from(context);
		}
		
		
		/**
		 * Returns the indices whose flag is true, in increasing order; an all-false array gives an
		 * empty list.
		 */
		public ArrayList<Integer> getCheckedPositions(){
			int size = checked.length;
			ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
			for(int i=0;i<size;++i){
				if(checked[i]){
					checkedPositions.add(i);
				}
			}
			return checkedPositions;
		}
		
		@Override
		public int getCount() {
			return bookmarks.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View v = arg1;
			
			if(v == null){
				holder = new BookmarkEditViewHolder();
				
				v = inflater.inflate(R.layout.item_of_send2car_bookmark_edit_list, arg2, false);
				
				holder.background = (LinearLayout)v.findViewById(R.id.list_bg);
				holder.checkBox = (CheckBox)v.findViewById(R.id.main_check_box);
				holder.title = (TextView)v.findViewById(R.id.txt_title);
				
				v.setTag(holder);
			}else{
				holder = (BookmarkEditViewHolder)v.getTag();
			}
			
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			
			holder.title.setText(bookmarks.get(arg0).getName());
			holder.checkBox.setChecked(checked[arg0]);
			
			// Odd and even rows alternate between two backgrounds, e.g. position 3 gets
			// s_text_bg02 and position 4 gets s_text_bg03.
			if(arg0 % 2 == 1){
				holder.background.setBackgroundResource(R.drawable.s_text_bg02);
			}else{
				holder.background.setBackgroundResource(R.drawable.s_text_bg03);
			}
			
			return v;
		}
		
		
	}
	
	public class BookmarkAdapter extends BaseAdapter{
		
		public class BookmarkViewHolder{
			public LinearLayout background;
			public TextView title;
			public TextView subTitle;
			public ImageButton sendButton;
		}

		public BookmarkAdapter(Context context){
		}

		@Override
		public int getCount() {
			return bookmarks==null?0:bookmarks.size();
		}

		@Override
		public Object getItem(int position) {
			return bookmarks==null?null:bookmarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) Send2CarBookMarkAct.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			// A new holder is made on every call, but a recycled view replaces it with the holder
			// stored in its tag.
			BookmarkViewHolder viewHolder = new BookmarkViewHolder();
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_of_send2car_bookmark_list, parent, false);
				viewHolder.background = (LinearLayout)convertView.findViewById(R.id.list_bg);
				viewHolder.title = (TextView)convertView.findViewById(R.id.txt_title);
				viewHolder.subTitle = (TextView)convertView.findViewById(R.id.txt_sub);
				viewHolder.sendButton = (ImageButton)convertView.findViewById(R.id.btn_set_send2car);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (BookmarkViewHolder)convertView.getTag();
			}
			
			if(position % 2 == 1){
				viewHolder.background.setBackgroundResource(R.drawable.s_text_bg02);
			}else{
				viewHolder.background.setBackgroundResource(R.drawable.s_text_bg03);
			}
			
			viewHolder.title.setText(bookmarks.get(position).getName());
			viewHolder.subTitle.setText(bookmarks.get(position).summary);
			// The listener is set again on every bind so that it captures the position now shown
			// by this recycled row, and it passes that bookmark as the "data" extra.
			viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Send2CarBookMarkAct.this,Send2CarRunAct.class);
					intent.putExtra("data", bookmarks.get(position));
					
					startActivity(intent);
				}
			});
			
			
			return convertView;
		}
	}
	
	/**
	 * Any exception from the sort is caught and dropped, and callers still notify their adapters
	 * afterwards.
	 */
	public final void sortBookmarks(){
		try{
			Collections.sort(bookmarks, bookmarkComparator);
		}catch(Exception e){}
	}
	
	
	/**
	 * Equal ranks compare as 0. When isAscending is true, the higher rank sorts first, so ranks
	 * 1,3,2 become 3,2,1. When it is false, the lower rank sorts first, giving 1,2,3.
	 */
	public Comparator<PlaceInfo> bookmarkComparator = new Comparator<PlaceInfo>() {
		
		@Override
		public int compare(PlaceInfo lhs, PlaceInfo rhs) {
			
			if(lhs.rank == rhs.rank){
				return 0;
			}else{
				
				if( (!isAscending) && (  rhs.rank >  lhs.rank  )){
					return -1;
				}else if(isAscending && ( lhs.rank > rhs.rank ) ){
					return -1;
				}else if((!isAscending) && (  rhs.rank <  lhs.rank  )){
					return 1;
				}else if(isAscending && ( lhs.rank < rhs.rank ) ){
					return 1;
				}else{
					return 0;
				}
			}
		}
	};
	
	
	@Override
	public void onBackPressed() {
		// In edit mode Back returns to the bookmark list instead of closing the activity.
		if(mode==MODE_BOOKMARK_EDIT){
			setMode(MODE_BOOKMARK);
			return;
		}
		
		super.onBackPressed();
	}
}
