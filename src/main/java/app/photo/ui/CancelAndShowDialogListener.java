/*
 * Dialog button handler that hides the soft keyboard attached to the given EditText's window,
 * dismisses the clicked dialog, and then asks the activity to show its managed dialog with id 2.
 */
package app.photo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.photo.PhotoListActivity;

public class CancelAndShowDialogListener implements DialogInterface.OnClickListener {
	
	public final PhotoListActivity activity;
	public final EditText editText;
	
	public CancelAndShowDialogListener(final PhotoListActivity activity, final EditText editText){
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
		dialog.dismiss();
		activity.showDialog(2);
		
	}

}
