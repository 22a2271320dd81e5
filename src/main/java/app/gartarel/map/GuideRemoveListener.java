/*
 * Dialog handler that deletes the plain files in AppHolder.downloadPath, resets
 * MapDownloadManager's completed list to null, asks the page to refresh its map-data state and
 * then closes the dialog.
 */
package app.gartarel.map;

import android.content.DialogInterface;
import android.util.Log;

import app.slink.transfer.AppHolder;

import com.eltara.slink.gartarel.GartaRelSettingPage;

import java.io.File;

public class GuideRemoveListener implements DialogInterface.OnClickListener {
	public final GartaRelSettingPage page;
	
	public GuideRemoveListener(GartaRelSettingPage page) {
		this.page = page;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("GartaRelSettingPage", "phone_maus_pop_guide_remove");
		
		// Only files directly inside the folder are deleted; subfolders and their contents stay.
		File file = new File(AppHolder.downloadPath);
		// If the path does not exist, nothing is deleted, but the list is still reset and the page
		// still refreshed.
		if(file.exists()) {
			// Delete the plain files of the directory; j only moves past subdirectories
			for (int i = 0, j = 0, found = file.list().length; i < found; i++) {
				if (file.listFiles()[j].isFile()) {
					file.listFiles()[j].delete();
				}
				else {
					j++;
				}
			}
		}
		
		MapDownloadManager.setCompletedList(null);
		page.refreshMapDataState();
		dialog.cancel();
	}

}
