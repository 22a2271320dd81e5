/*
 * Runnable that checks preferences for a connected Bluetooth device. If none is recorded, it
 * clears the connect flag and, on Android 10 or later with the app state at 0, switches the Wi-Fi
 * access point off through the manager's bluetooth controller. Every exception is printed and
 * swallowed, so run never throws to its caller.
 */
package app.ui.task;

import android.os.Build;

import app.prefs.PreferenceHelper;

import app.core.AppServices;

import com.eltara.slink.common.bluetooth.BluetoothManager;

public class ConnectionCheckTask implements Runnable {

    public final BluetoothManager manager;

    public ConnectionCheckTask(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Only a null stored value counts as no connected device; any stored string skips the
            // whole block.
            if (PreferenceHelper.getString("KEY_BT_CONNECTED_DEVICE", manager.context) == null) {
                PreferenceHelper.putBoolean("KEY_BT_CONNECT", false, manager.context);
                // No connected device: on Android 10+ switch the access point off while in state 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppServices.appState == 0) {
                    manager.bluetoothController.setWifiApEnabled(false);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
