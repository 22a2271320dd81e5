/*
 * Checks a typed photo list name, stores it as a new myphoto row, and on success reloads the
 * activity's lists with their item counts before closing the dialog. Each failure shows a toast
 * and returns before any keyboard or dialog call.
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

/**
 * Create-list handler. It follows the same validation and insert as NewListClickListener, but
 * afterwards opens dialog 2 and shows toasts without hiding the keyboard.
 */
public class CreateListListener implements DialogInterface.OnClickListener {

	public final PhotoListActivity activity;
	public final EditText editText;
	
	public CreateListListener(final PhotoListActivity activity, final EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	
	/*
	 * Listener, when createlist was clicked
	 * 
	 * @param dialog 
	 * @param which
	 * 
	 * @return void
	 * 
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String inputString = editText.getText().toString();
		// Empty text is rejected before the length check runs.
		if ( inputString == null || (inputString != null && inputString.equals("")) ) {
			StringUtil.showToast( activity, "리스트 이름을 입력하세요.", Toast.LENGTH_SHORT ); 
			return;
		}
			
		// Length counts UTF-16 chars, so a 16-character name passes and a 17-character one is
		// rejected.
		if ( inputString.length() > 16 ) {
			StringUtil.showToast( activity, "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT );
			return;
		}
		
		if ( TextUtils.isEmpty( inputString ) ) {
			StringUtil.showToast( activity, "리스트 이름을 입력하세요.", Toast.LENGTH_SHORT );
			return;
		}
		
		// Duplicates are found in the in-memory myPhotoLists by exact, case-sensitive match on
		// description; the table itself is not queried.
		for ( int i = 0; i < activity.myPhotoLists.size(); ++i ) {
			if ( activity.myPhotoLists.get( i ).description.equals( inputString ) ) {
				StringUtil.showToast( activity, "리스트 이름이 중복되었습니다.", Toast.LENGTH_SHORT );
				return;
			}
		}
		
		MediaDao instance = activity.photoStore;
		long result = -1;

		// A list is stored as a header row: filetype 0, zeroed media fields, and the name in
		// description.
		ContentValues values = new ContentValues();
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
			
		// -1 is the failure value of SQLiteDatabase.insert.
		if ( result == -1 ) {
			StringUtil.showToast( activity,"리스트 이름이 잘못되었습니다.", Toast.LENGTH_SHORT );
			return;
		} else {
			// Reloads from the store so the new list comes from the table, then fills each entry's
			// rank with the count for its description, which PhotoListAdapter shows as "(n)".
			activity.myPhotoLists = activity.photoStore.listDescriptions();
			
			for ( int i = 0; i < activity.myPhotoLists.size(); ++i ) {
				int count = activity.photoStore.countByDescription( activity.myPhotoLists.get( i ).description );
				activity.myPhotoLists.get( i ).rank = count;
			}
			
			// mode가 0일 때만 리스트 화면을 갱신한다.
			if (activity.detailMode == 0) {
				// With no lists, the empty text replaces the list view. Otherwise the adapter is
				// pointed at the new list object, because myPhotoLists was just replaced, and then
				// redrawn.
				if ( 1 > activity.myPhotoLists.size() ) {
					activity.myPhotoEmptyText.setVisibility(View.VISIBLE);
					activity.myPhotoList.setVisibility(View.GONE);
				} else {
					activity.myPhotoEmptyText.setVisibility(View.GONE);
					activity.myPhotoList.setVisibility(View.VISIBLE);
					activity.myPhotoListAdapter.items = activity.myPhotoLists;
					activity.myPhotoListAdapter.notifyDataSetChanged();
				}
			}
			
			InputMethodManager imm = 
					(InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
			dialog.dismiss();
			// Only the success path hides the keyboard, dismisses this dialog and opens dialog 2.
			activity.showDialog( 2 );
		}

	}
}
