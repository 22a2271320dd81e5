/*
 * Dialog button handler that restarts IntroPage's animation, initializes and starts its services,
 * and switches the Wi-Fi access point on through a new HotspotManager stored on the page. It then
 * records the enabled state in preferences and schedules IntroPage's handler to continue.
 */
package app.ui;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import app.prefs.PreferenceHelper;

import app.receiver.HotspotManager;

import com.eltara.slink.IntroPage;

public class WifiApEnableClickListener implements DialogInterface.OnClickListener {

    public final IntroPage introPage;

    public WifiApEnableClickListener(IntroPage introPage) {
        this.introPage = introPage;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {


        introPage.animation.start();
        introPage.initServices();
        introPage.startSmartSyncService();
        BluetoothAdapter.getDefaultAdapter();

        introPage.p2cManager = new HotspotManager(((Application) introPage.getApplicationContext()));
        try {
            // If this throws IllegalAccessException, the exception is printed and the remaining
            // steps still run.
            introPage.p2cManager.setWifiApEnabled(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        PreferenceHelper.putBoolean("KEY_WiFi_AP_ENABLE", true, introPage);
        // Posts an empty message with what = 0 to IntroPage's handler, delivered 2500 ms later.
        introPage.handler.sendEmptyMessageDelayed(0, 2500);
    }
}
