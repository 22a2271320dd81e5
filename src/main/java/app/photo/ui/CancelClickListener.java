/*
 * Handles a dialog's cancel button by hiding the soft keyboard opened for input and then
 * dismissing the dialog; the typed text is neither read nor saved.
 */
package app.photo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.photo.PhotoListActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {
	 public final PhotoListActivity activity;
	 public final EditText input;

	 public CancelClickListener(PhotoListActivity activity, EditText input) {
	  this.activity = activity;
	  this.input = input;
	 }

	 @Override
     public void onClick(DialogInterface dialog, int which) {
	  ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
	  dialog.dismiss();
	 }
	}
