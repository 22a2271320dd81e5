/*
 * When run, asks the input method service to show the soft keyboard for input; the runnable holds
 * no state beyond the activity and the field.
 */
package app.photo.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.photo.PhotoListActivity;

public class FocusInputRunnable implements Runnable {
	 public final PhotoListActivity activity;
	 public final EditText input;

	 public FocusInputRunnable(PhotoListActivity activity, EditText input) {
	  this.activity = activity;
	  this.input = input;
	 }

	 @Override
     public void run() {
	  ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, 0);
	 }
}
