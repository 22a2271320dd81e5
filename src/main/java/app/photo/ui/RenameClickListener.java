/*
 * Handles the confirm button of a dialog that renames the activity's selected photo list. The new
 * name is rejected if it is empty, longer than 16 characters, or equal to an existing list name,
 * and each failure hides the keyboard and shows a toast. On success, every myphoto row whose
 * description equals selectedListName takes the new name. Then myPhotoLists is reloaded and
 * recounted, the empty text, list and adapter are refreshed, and the dialog is dismissed.
 */
package app.photo.ui;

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

public class RenameClickListener implements DialogInterface.OnClickListener {
	 public final PhotoListActivity activity;
	 public final EditText input;
	 public final TextView anchorView;

	 public RenameClickListener(PhotoListActivity activity, EditText input, TextView anchorView) {
	  this.activity = activity;
	  this.input = input;
	  this.anchorView = anchorView;
	 }

	 @Override
     public void onClick(DialogInterface dialog, int which) {
	  String value = this.input.getText().toString();
	  // Emptiness is checked before length: a 17-character name is rejected and a 16-character one
	  // passes.
	  if (value == null || value.equals("")) {
	   ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	   StringUtil.showToast(this.activity, "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT);
	  } else if (value.length() > 16) {
	   ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	   StringUtil.showToast(this.activity, "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT);
	  } else {
	   if (!TextUtils.isEmpty(value)) {
	    // The current name is still in myPhotoLists, so renaming a list to its own name is also
	    // rejected as a duplicate.
	    for (int i = 0; i < this.activity.myPhotoLists.size(); ++i) {
	     MediaItem listOrig = this.activity.myPhotoLists.get(i);
	     // Only an existing list of exactly the new name counts as a duplicate.
	     if (listOrig.description.equals(value)) {
	      ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	      StringUtil.showToast(this.activity, "리스트 이름이 중복되었습니다.", Toast.LENGTH_SHORT);
	      return;
	     }
	    }

	    MediaDao dao = this.activity.photoStore;
	    // selectedListName must name the list being renamed before this runs. If no row matches
	    // it, the update changes nothing and the refresh still runs.
	    String oldName = this.activity.selectedListName;
	    SQLiteDatabase db = dao.helper.writeDatabase();
	    // Both names travel as bound arguments, so quotes need no escaping. Every row with the old
	    // name is moved, not just one.
	    db.execSQL("update myphoto set description = ? where description = ?;", new Object[]{value, oldName});
	    db.close();

	    // Reload and recount so each list's rank again holds the count returned for its current
	    // name.
	    this.activity.myPhotoLists = this.activity.photoStore.listDescriptions();

	    // refresh the photo count of every list
	    for (int i = 0; i < this.activity.myPhotoLists.size(); ++i) {
	     int count = this.activity.photoStore.countByDescription((this.activity.myPhotoLists.get(i)).description);
	     (this.activity.myPhotoLists.get(i)).rank = count;
	    }

	    // An empty result shows the empty-state text and hides the list.
	    if (this.activity.myPhotoLists.size() < 1) {
	     this.activity.myPhotoEmptyText.setVisibility(View.VISIBLE);
	     this.activity.myPhotoList.setVisibility(View.GONE);
	    } else {
	     this.activity.myPhotoEmptyText.setVisibility(View.GONE);
	     this.activity.myPhotoList.setVisibility(View.VISIBLE);
	     this.activity.myPhotoListAdapter.items = this.activity.myPhotoLists;
	     this.activity.myPhotoListAdapter.notifyDataSetChanged();
	    }

	    // Unlike creation, no further dialog is opened; the keyboard is hidden through
	    // anchorView's window.
	    dialog.dismiss();
	    ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.anchorView.getWindowToken(), 0);
	    return;
	   }
	   ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	   StringUtil.showToast(this.activity, "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT);
	  }

	 }
}
