/*
 * Dialog OK handler that stores true under KEY_MAP_3G_4G_OK through PreferenceHelper, using the
 * page as the Context argument, and then closes the dialog.
 */
package app.gartarel.map;

import android.content.DialogInterface;
import android.util.Log;

import app.prefs.PreferenceHelper;

import com.eltara.slink.gartarel.GartaRelSettingPage;

public class ConfirmListener implements DialogInterface.OnClickListener {
	public final GartaRelSettingPage page;
	
	public ConfirmListener(GartaRelSettingPage page)
	{
		this.page = page;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("GartaRelSettingPage", "btn_ok");
		PreferenceHelper.putBoolean("KEY_MAP_3G_4G_OK", true, page);
		dialog.cancel();
	}

}
