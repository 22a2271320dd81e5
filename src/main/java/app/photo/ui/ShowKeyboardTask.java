/*
 * Runnable that asks the input method service to show the soft keyboard for the held EditText,
 * with no flags, each time run is called.
 */
package app.photo.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.photo.PhotoListActivity;

public class ShowKeyboardTask implements Runnable {

	public final PhotoListActivity activity;
	public final EditText editText;
	
	public ShowKeyboardTask(final PhotoListActivity activity, final EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	
	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput( editText, 0 );
	}
	
}
