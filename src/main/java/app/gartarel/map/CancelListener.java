/*
 * Dialog button handler that logs the cancel click and cancels the dialog. The page passed to the
 * constructor is not kept.
 */
package app.gartarel.map;

import android.content.DialogInterface;
import android.util.Log;

import com.eltara.slink.gartarel.GartaRelSettingPage;

public class CancelListener implements DialogInterface.OnClickListener {

	public CancelListener(GartaRelSettingPage page)
	{}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("GartaRelSettingPage", "btn_cancel");
		dialog.cancel();
	}

}
