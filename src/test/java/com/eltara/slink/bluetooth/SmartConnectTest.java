/*
 * Drives the car-registration screens under Robolectric: SmartConnect opens SmartConnectSearchPage
 * through its search button, the page lists bonded or discovered Bluetooth devices, and saving one
 * and confirming its dialog registers the car. Each test starts from the adapter state that
 * pairedCar sets, and the third test overrides that state to walk through the enable and
 * discoverable requests. Dialog clicks and broadcasts take effect only after the main looper is
 * idled, so the steps that post work idle it before asserting. The last test also checks that no
 * DeviceSearchReceiver stays registered once the page is destroyed.
 */
package com.eltara.slink.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import app.prefs.PreferenceHelper;
import app.ui.bluetooth.DeviceSearchReceiver;
import app.slink.transfer.RouteSettings;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SmartConnectTest {

    /**
     * Bluetooth address of the one bonded device in pairedCar; the first test also stores it as
     * the connected device.
     */
    private static final String CAR = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a Robolectric device with an address and a name; the search page collects names in
     * deviceNames and addresses in deviceAddresses.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    // The phone's Bluetooth is on and discoverable, with the car paired.
    @Before
    public void pairedCar() {
        // The screens read bonded devices and start discovery through the adapter, and newer
        // platform levels require these permissions for those calls.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        // With the adapter already discoverable, the search page needs no discoverable request;
        // the third test sets a lower mode to force one.
        adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        // Exactly one bonded device, so a page that lists bonded devices shows a single name.
        adapter.setBondedDevices(new HashSet<>(Collections.singletonList(device(CAR, "S-Link"))));
    }

    /**
     * Presses the positive button of the most recent dialog, then drains the main looper so any
     * work the click posted has run before the caller asserts.
     */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks SmartConnect's search button and builds the page from the intent that click started,
     * so the page receives whatever extras SmartConnect put in it.
     */
    private SmartConnectSearchPage openSearch(SmartConnect smartConnect) {
        smartConnect.searchButton.performClick();
        Intent search = shadowOf(smartConnect).getNextStartedActivity();
        return Robolectric.buildActivity(SmartConnectSearchPage.class, search).setup().get();
    }

    @Test
    public void registerThePairedCarFromMainPageAndReleaseIt() {
        // Stored before MainPage is set up, so the entry type is already in place while MainPage
        // is created.
        RouteSettings.setEntryType(2, app);
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.btn_car).performClick();
        ActivityController<SmartConnect> controller =
                Robolectric.buildActivity(SmartConnect.class, shadowOf(main).getNextStartedActivity()).setup();
        SmartConnect smartConnect = controller.get();
        // Stored after SmartConnect's setup, so it is in place for the save and for the pause and
        // resume below, but not for SmartConnect's first start.
        PreferenceHelper.putString("KEY_BT_CONNECTED_DEVICE", CAR, app);

        SmartConnectSearchPage page = openSearch(smartConnect);
        // Only the bonded car is listed, because no discovery result has arrived yet.
        assertEquals(Arrays.asList("S-Link"), page.deviceNames);
        // populateItems makes the ListView build its rows, so getChildAt(0) returns a row for the
        // item click.
        shadowOf(page.deviceList).populateItems();
        page.deviceList.performItemClick(page.deviceList.getChildAt(0), 0, 0);
        page.saveDeviceButton.performClick();
        confirmLatestDialog();
        // Confirming the save closes the search page and sets the connect flag.
        assertTrue(page.isFinishing());
        assertTrue(PreferenceHelper.getBoolean("KEY_BT_CONNECT", app));

        // Pausing and resuming lets SmartConnect redraw with the newly saved car before its layout
        // is checked.
        controller.pause().resume();
        assertEquals(View.VISIBLE, smartConnect.connectedLayout.getVisibility());
        assertEquals("S-Link", ((TextView) smartConnect.findViewById(R.id.connected_device)).getText().toString());

        // Releasing the car also asks for confirmation; once it is confirmed, the stored address
        // is gone and the connected layout is hidden.
        smartConnect.clearCarButton.performClick();
        confirmLatestDialog();
        assertNull(PreferenceHelper.getString("KEY_BT_ADDRESS", app));
        assertEquals(View.GONE, smartConnect.connectedLayout.getVisibility());
    }

    @Test
    public void searchListsFoundDevicesUntilDiscoveryFinishes() {
        // A fresh SmartConnect without the connected-device key; the page's own search button
        // starts discovery, which leaves the list empty until devices are found.
        SmartConnectSearchPage page = openSearch(Robolectric.buildActivity(SmartConnect.class).setup().get());
        page.searchButton.performClick();
        assertTrue(page.deviceNames.isEmpty());

        // One device is found before discovery finishes and one after, so after the looper
        // delivers all three broadcasts only the first device is listed.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "R-Link")));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:CC", "late")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("R-Link"), page.deviceNames);
        assertEquals(Arrays.asList("66:77:88:99:AA:BB"), page.deviceAddresses);
        // The finished broadcast clears the searching flag.
        assertFalse(page.searching);
    }

    @Test
    public void bluetoothOffAsksToEnableThenDiscoverableThenListsAgain() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Bluetooth is off and the adapter is only connectable, so setup has to ask first to
        // enable it and then to make it discoverable.
        adapter.setEnabled(false);
        adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        ActivityController<SmartConnectSearchPage> controller = Robolectric.buildActivity(SmartConnectSearchPage.class).setup();
        SmartConnectSearchPage page = controller.get();

        Intent enable = shadowOf(page).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is switched on before the result is delivered, so the page's next check
        // finds it enabled.
        adapter.setEnabled(true);
        shadowOf(page).receiveResult(enable, Activity.RESULT_OK, null);

        Intent discoverable = shadowOf(page).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        // A discoverable request reports the granted duration in seconds as its result code, so
        // 300 is delivered here instead of RESULT_OK.
        shadowOf(page).receiveResult(discoverable, 300, null);

        // No further request is started, and the bonded car is listed again.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(Arrays.asList("S-Link"), page.deviceNames);

        // the re-run leaves one discovery receiver: a found device is listed once
        page.searchButton.performClick();
        // If the re-run had registered a second receiver, this single broadcast would add the
        // device twice.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "R-Link")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("R-Link"), page.deviceNames);
        // Destroying the page has to unregister its discovery receiver for the check below to
        // pass.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof DeviceSearchReceiver));
    }
}
