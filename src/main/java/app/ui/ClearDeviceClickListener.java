/*
 * Dialog button handler that forgets the saved Bluetooth device. It clears the stored address and
 * name and marks no device as saved. It then refreshes MainPage's connection layout, car button
 * and connected view from that flag and shows a fixed toast.
 */
package app.ui;

import android.content.DialogInterface;

import app.prefs.PreferenceHelper;

import com.eltara.slink.MainPage;

public class ClearDeviceClickListener implements DialogInterface.OnClickListener {

    public final MainPage mainPage;

    public ClearDeviceClickListener(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        PreferenceHelper.putString("KEY_BT_ADDRESS", null, mainPage);
        PreferenceHelper.putString("KEY_BT_NAME", null, mainPage);
        PreferenceHelper.putBoolean("KEY_BT_SAVED", false, mainPage);
        // The flag is read back from preferences rather than set directly, so the three view
        // updates below reflect the value just stored.
        mainPage.connected = PreferenceHelper.getBoolean("KEY_BT_SAVED", mainPage.getApplicationContext());
        mainPage.updateConnectionLayout(mainPage.connected);
        mainPage.updateCarButton(mainPage.connected);
        mainPage.setConnectedView(mainPage.connected);
        // Reuses MainPage's static toast instead of creating a new one.
        MainPage.toast.setText("\ucc28\ub7c9\ub4f1\ub85d\uc774 \ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
        MainPage.toast.show();
    }
}
