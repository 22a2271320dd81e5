/*
 * Dialog button handler that stores the chosen Bluetooth device as the saved one, shows its name
 * in a toast and closes the search page. If the stored address matches the device that preferences
 * record as connected, it also sets the connect flag and asks the page's bluetooth helper to
 * enable the Wi-Fi access point.
 */
package app.ui.bluetooth;

import android.content.DialogInterface;
import android.widget.Toast;

import app.prefs.PreferenceHelper;

import com.eltara.slink.bluetooth.SmartConnectSearchPage;

public class SaveDeviceClickListener implements DialogInterface.OnClickListener {

    public final SmartConnectSearchPage searchPage;
    public final String deviceAddress;
    public final String deviceName;

    public SaveDeviceClickListener(SmartConnectSearchPage searchPage, String address, String name) {
        this.searchPage = searchPage;
        deviceAddress = address;
        deviceName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Save the selected device
        PreferenceHelper.putString("KEY_BT_ADDRESS", deviceAddress, searchPage);
        PreferenceHelper.putString("KEY_BT_NAME", deviceName, searchPage);
        PreferenceHelper.putBoolean("KEY_BT_SAVED", true, searchPage);
        Toast.makeText(searchPage.getApplicationContext(), deviceName + "\n\uc800\uc7a5\ud588\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();

        // The address is read back from preferences instead of using deviceAddress, then compared
        // with the recorded connected device.
        String address = PreferenceHelper.getString("KEY_BT_ADDRESS", searchPage);
        String connected_device = PreferenceHelper.getString("KEY_BT_CONNECTED_DEVICE", searchPage);
        // Equal strings on both sides give true. A null stored address gives false, and so does a
        // null connected value, because equals(null) returns false.
        boolean isSame = (address != null && address.equals(connected_device)) ? true : false;

        if (isSame) {
            // The saved device is the one already connected
            PreferenceHelper.putBoolean("KEY_BT_CONNECT", true, searchPage.getApplicationContext());
            try {
                searchPage.bluetoothHelper.setWifiApEnabled(true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Runs on every path, including when enabling the access point throws.
        searchPage.finish();
    }
}
