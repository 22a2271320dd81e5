/*
 * Runs when the dialog is cancelled and takes the same steps as the click handler. It restarts
 * IntroPage's animation, sets up and starts its services, creates a HotspotManager to switch the
 * Wi-Fi access point on, records this in preferences and posts a delayed message to IntroPage's
 * handler.
 */
package app.ui;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import app.prefs.PreferenceHelper;

import app.receiver.HotspotManager;

import com.eltara.slink.IntroPage;

public class WifiApEnableCancelListener implements DialogInterface.OnCancelListener {

    public final IntroPage introPage;

    public WifiApEnableCancelListener(IntroPage introPage) {
        this.introPage = introPage;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        introPage.animation.start();
        introPage.initServices();
        introPage.startSmartSyncService();
        BluetoothAdapter.getDefaultAdapter();

        introPage.p2cManager = new HotspotManager(((Application) introPage.getApplicationContext()));
        try {
            // An IllegalAccessException is only printed, so the preference write and the delayed
            // message below run either way.
            introPage.p2cManager.setWifiApEnabled(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        PreferenceHelper.putBoolean("KEY_WiFi_AP_ENABLE", true, introPage);
        // IntroPage's handler receives a message with what = 0 after 2500 ms.
        introPage.handler.sendEmptyMessageDelayed(0, 2500);
    }
}
