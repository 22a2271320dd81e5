/*
 * Checks a typed photo list name, stores it as a new filetype 0 row in myphoto, and refreshes the
 * activity's list view with per-list counts. Every exit path hides the soft keyboard before
 * anything else is shown. Each failure shows a toast, and only a successful insert calls dismiss.
 * Unlike the create-list handler, the list view is redrawn whatever detailMode is, and no other
 * dialog is opened.
 */
package app.photo.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.eltara.slink.p2c.photo.PhotoListActivity;

import app.media.db.MediaDao;
import app.util.StringUtil;

public class NewListClickListener implements DialogInterface.OnClickListener {

	public final PhotoListActivity activity;
	public final EditText editText;
	
	public NewListClickListener(final PhotoListActivity activity, final EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		String inputString = editText.getText().toString();
		// Empty input skips all checks and falls to the final else, which toasts.
		if ( inputString != null && ! inputString.equals("") ) {
			// 입력값이 있는 경우
			
			// 리스트 이름을 16자 이내로 정한다.
			int listLen = inputString.length();
			// Counted in UTF-16 chars, so 17 characters fail while 16 pass.
			if ( listLen > 16 ) {
				InputMethodManager imm = 
						(InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
				StringUtil.showToast( activity, "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT );
				return;
			}
			
			if ( TextUtils.isEmpty( inputString ) ) {
				InputMethodManager imm = 
						(InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
				StringUtil.showToast( activity,"리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT );
				return;
			}
			
			// 중복체크
			for ( int i = 0; i < activity.myPhotoLists.size(); ++i ) {
				// Matches exactly and case-sensitively against the names already loaded in
				// myPhotoLists; the table itself is not queried.
				if ( activity.myPhotoLists.get( i ).description.equals( inputString ) ) {
					InputMethodManager imm = 
							(InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
					StringUtil.showToast( activity, "리스트 이름이 중복되었습니다.", Toast.LENGTH_SHORT );
					return;
				}
			}
			
			MediaDao instance = activity.photoStore;
			long result = -1;

			ContentValues values = new ContentValues();
			// Header row for a list: filetype 0 and empty media fields, with the name kept in
			// description.
			values.put("filetype",    0);
			values.put("mediaid",     0L);
			values.put("filename",    "");
			values.put("artistname",  "");
			values.put("parentpath",  "");
			values.put("filesize",    0L);
			values.put("filedate",    0L);
			values.put("description", inputString);			
			
			SQLiteDatabase db = instance.helper.writeDatabase();
			result = db.insert("myphoto", null, values);
			db.close();
			
			
			// -1 means SQLiteDatabase.insert failed; no dismiss is called on this path.
			if(result == -1) {
				InputMethodManager imm = 
						(InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
				StringUtil.showToast( activity,"리스트 이름이 잘못되었습니다.", Toast.LENGTH_SHORT );
			} else {
				// 리스트 내용 읽어오기
				activity.myPhotoLists = activity.photoStore.listDescriptions();
				
				// 리스트 내의 컨텐츠 갯수 얻기
				for ( int i = 0; i < activity.myPhotoLists.size(); ++i ) {
					int count = activity.photoStore.countByDescription(activity.myPhotoLists.get( i ).description);
					activity.myPhotoLists.get( i ).rank = count;
				}
				
				if(activity.myPhotoLists.size() < 1) {
					activity.myPhotoEmptyText.setVisibility(View.VISIBLE);
					activity.myPhotoList.setVisibility(View.GONE);
				} else {
					activity.myPhotoEmptyText.setVisibility(View.GONE);
					activity.myPhotoList.setVisibility(View.VISIBLE);
					// The adapter must be handed the new list object, because the activity field
					// was reassigned and the adapter still holds the old one.
					activity.myPhotoListAdapter.items = activity.myPhotoLists;
					activity.myPhotoListAdapter.notifyDataSetChanged();
				}
				
				InputMethodManager imm = 
						(InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
				// Dismissing current dialog.
				dialog.dismiss();
			}
		} else {
			InputMethodManager imm = 
					(InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
			StringUtil.showToast( activity, "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT );
		}
		
	}
}
