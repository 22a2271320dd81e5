/*
 * Dialog button handler that cancels the dialog and opens the system screen where the user can let
 * this app modify system settings. The result returns to IntroPage under request code 10.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.eltara.slink.IntroPage;

public class WriteSettingsClickListener implements DialogInterface.OnClickListener {

    public final IntroPage introPage;

    public WriteSettingsClickListener(IntroPage introPage) {
        this.introPage = introPage;
    }


    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

        // Open the write settings page for this app

        Intent writeSettingsConfig =
                new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The "package:" URI points the settings screen at this app instead of at a list of all
        // apps.
        writeSettingsConfig.setData(Uri.parse("package:" + introPage.getPackageName()));
        // IntroPage's activity result callback receives request code 10 for this screen.
        introPage.startActivityForResult(writeSettingsConfig, 10);
    }

}
