/*
 * Handles Bluetooth discovery broadcasts for SmartConnectSearchPage. While the page's searching
 * flag is set, each found device adds its name and address to the page's two parallel lists and
 * the adapter is refreshed. The discovery-finished broadcast clears that flag and shows a toast,
 * after which found-device broadcasts are ignored.
 */
package app.ui.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.eltara.slink.bluetooth.SmartConnectSearchPage;

public class DeviceSearchReceiver extends BroadcastReceiver {

    public final SmartConnectSearchPage searchPage;

    public DeviceSearchReceiver(SmartConnectSearchPage searchPage) {
        this.searchPage = searchPage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device;
        String action = intent.getAction();

        if (searchPage.searching && BluetoothDevice.ACTION_FOUND.equals(action)) {

            // Add search result to list

            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Name and address are appended together so that the same index in both lists refers
            // to one device; the name is null for a device that reports none.
            searchPage.deviceNames.add(device.getName());
            searchPage.deviceAddresses.add(device.getAddress());
            searchPage.deviceAdapter.notifyDataSetChanged();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            // Search Finish
            searchPage.searching = false;
            Toast.makeText(searchPage.getApplicationContext(), "Search Finish.", Toast.LENGTH_SHORT).show();
        }
    }

}
