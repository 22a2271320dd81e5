/*
 * Handles the confirm button of a dialog that creates a new photo list from the text in input. The
 * name is checked in turn for being empty, longer than 16 characters, or equal to an existing list
 * name. Any failure hides the keyboard, shows a toast and writes nothing. On success it inserts
 * one row holding the name into the myphoto table and reloads the activity's myPhotoLists from
 * photoStore. It then recounts each list, refreshes the empty text, list view and adapter,
 * dismisses the dialog and shows dialog 5.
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
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringUtil;
import app.media.model.MediaItem;
import app.media.db.MediaDao;
import com.eltara.slink.p2c.photo.PhotoListActivity;

public class AddPhotoListClickListener implements DialogInterface.OnClickListener {
	 /**
	  * Owning screen. Its myPhotoLists, photoStore, list views and adapter are read and replaced
	  * here.
	  */
	 public final PhotoListActivity activity;
	 public final EditText input;
	 /**
	  * Its window token, not input's, is used to hide the keyboard after a successful insert.
	  */
	 public final TextView anchorView;

	 public AddPhotoListClickListener(PhotoListActivity activity, EditText input, TextView anchorView) {
	  this.activity = activity;
	  this.input = input;
	  this.anchorView = anchorView;
	 }

	 @Override
	 public void onClick(DialogInterface dialog, int which) {
	  String value = this.input.getText().toString();
	  if (value != null && !value.equals("")) {
	   // The limit counts Java chars: a 16-character name passes and a 17-character one is
	   // rejected.
	   if (value.length() > 16) {
	    ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	    StringUtil.showToast(this.activity, "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT);
	   } else {
	    if (!TextUtils.isEmpty(value)) {
	     // String.equals is case-sensitive, so "Trip" and "trip" can both exist as separate lists.
	     for (int i = 0; i < this.activity.myPhotoLists.size(); ++i) {
	      MediaItem listOrig = this.activity.myPhotoLists.get(i);
	      // Only an existing list of exactly the same name counts as a duplicate.
	      if (listOrig.description.equals(value)) {
	       ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	       StringUtil.showToast(this.activity, "리스트 이름이 중복되었습니다.", Toast.LENGTH_SHORT);
	       return;
	      }
	     }

	     MediaDao dao = this.activity.photoStore;
	     // The row carries only the list name in description; filetype is 0 and every other column
	     // is 0 or an empty string.
	     ContentValues values = new ContentValues();
	     values.put("filetype", 0);
	     values.put("mediaid", Long.valueOf(0L));
	     values.put("filename", "");
	     values.put("artistname", "");
	     values.put("parentpath", "");
	     values.put("filesize", Long.valueOf(0L));
	     values.put("filedate", Long.valueOf(0L));
	     values.put("description", value);
	     SQLiteDatabase db = dao.helper.writeDatabase();
	     // insert returns -1 when the row cannot be written. The database is closed before that
	     // result is checked, so it is closed in both cases.
	     long rowID = db.insert("myphoto", null, values);
	     db.close();
	     if (rowID == -1L) {
	      ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	      StringUtil.showToast(this.activity, "리스트 이름이 잘못되었습니다.", Toast.LENGTH_SHORT);
	      return;
	     }

	     // Reload from the store so the new list appears. The recount below sets rank on these
	     // fresh objects, and the adapter is given the same objects.
	     this.activity.myPhotoLists = this.activity.photoStore.listDescriptions();

	     // refresh the photo count of every list
	     for (int i = 0; i < this.activity.myPhotoLists.size(); ++i) {
	      // The count written into rank leaves out the placeholder row (filetype 0), so a brand-new
	      // list counts 0.
	      int count = this.activity.photoStore.countByDescription((this.activity.myPhotoLists.get(i)).description);
	      (this.activity.myPhotoLists.get(i)).rank = count;
	     }

	     // An empty reload shows the empty-state text and hides the list. Otherwise the adapter
	     // gets the same list object and is told to redraw.
	     if (this.activity.myPhotoLists.size() < 1) {
	      this.activity.myPhotoEmptyText.setVisibility(View.VISIBLE);
	      this.activity.myPhotoList.setVisibility(View.GONE);
	     } else {
	      this.activity.myPhotoEmptyText.setVisibility(View.GONE);
	      this.activity.myPhotoList.setVisibility(View.VISIBLE);
	      this.activity.myPhotoListAdapter.items = this.activity.myPhotoLists;
	      this.activity.myPhotoListAdapter.notifyDataSetChanged();
	     }

	     // The create dialog is closed before dialog 5 is shown, and the keyboard is then hidden
	     // through anchorView's window.
	     dialog.dismiss();
	     this.activity.showDialog(5);
	     ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.anchorView.getWindowToken(), 0);
	     return;
	    }

	    ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	    StringUtil.showToast(this.activity, "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT);
	   }

	  } else {
	   ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	   StringUtil.showToast(this.activity, "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT);
	  }
	 }
}
