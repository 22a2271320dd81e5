/*
 * Dialog button handler that removes the saved Bluetooth device from preferences, clearing its
 * address and name and setting the saved flag to false, then switches SmartConnect's layout to
 * state 3.
 */
package app.ui.bluetooth;

import android.content.DialogInterface;

import app.prefs.PreferenceHelper;

import com.eltara.slink.bluetooth.SmartConnect;

public class ForgetDeviceClickListener implements DialogInterface.OnClickListener {

    public final SmartConnect smartConnect;

    public ForgetDeviceClickListener(SmartConnect smartConnect) {
        this.smartConnect = smartConnect;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        PreferenceHelper.putString("KEY_BT_ADDRESS", null, smartConnect);
        PreferenceHelper.putString("KEY_BT_NAME", null, smartConnect);
        PreferenceHelper.putBoolean("KEY_BT_SAVED", false, smartConnect);
        smartConnect.setLayoutState(3);
    }
}
