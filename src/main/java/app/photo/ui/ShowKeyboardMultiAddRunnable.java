package app.photo.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.photo.PhotoListActivity;

/**
 * Same behaviour as FocusInputRunnable; posted by the new-list dialog of the selected-photos
 * picker (dialog 5) so the keyboard shows once the input is attached and focusable.
 */
public class ShowKeyboardMultiAddRunnable implements Runnable {
	 public final PhotoListActivity activity;
	 public final EditText input;

	 public ShowKeyboardMultiAddRunnable(PhotoListActivity activity, EditText input) {
	  this.activity = activity;
	  this.input = input;
	 }

	 /**
	  * Flag 0 is a plain request, which the platform can ignore while the input has no focus.
	  * Posting the runnable lets focus arrive first.
	  */
	 @Override
     public void run() {
	  ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, 0);
	 }
}
