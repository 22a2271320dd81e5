/*
 * Calls BluetoothManager.onReceive directly with ACL connect and disconnect broadcasts and checks
 * the preferences, notification and receivers it leaves behind. hotspotOn replaces the wifi
 * service's binder with a proxy so the hotspot reads as on, stores the car's address as the
 * registered one, and resets the static app state and bond receiver so that no test inherits them.
 * The disconnect test advances the main looper clock to release the delayed clearing of the
 * connect flag.
 */
package com.eltara.slink.common.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppServices;
import app.prefs.PreferenceHelper;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {

    private static final String CAR = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();

    // The phone's hotspot is on (AP state 13), as the system service would report it.
    @Before
    public void hotspotOn() {
        // Only getWifiApEnabledState gets a chosen value; every other method returns false, 0 or
        // null according to its return type, so other calls through the wifi manager still return
        // without a real service.
        Object service = Proxy.newProxyInstance(IWifiManager.class.getClassLoader(), new Class<?>[] {IWifiManager.class},
                (proxy, method, args) -> "getWifiApEnabledState".equals(method.getName()) ? 13
                        : method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == int.class ? 0 : null);
        // mService is the binder that WifiManager forwards its calls to, so swapping it changes
        // what the manager reports.
        ReflectionHelpers.setField(app.getSystemService(Context.WIFI_SERVICE), "mService", service);
        PreferenceHelper.putString("KEY_BT_ADDRESS", CAR, app);
        AppServices.appState = 0;
        // Cleared because it is static; the receiver count asserted below depends on it starting
        // empty.
        BluetoothManager.bondReceiver = null;
    }

    /**
     * Each call creates a new BluetoothManager, so any state carried from one call to the next has
     * to live in statics or in preferences.
     */
    private void receive(String action, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        new BluetoothManager().onReceive(app, new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void registeredCarConnectMarksItConnectedAndNotifies() {
        // A device whose address differs from the registered one leaves the connect flag unset.
        receive(BluetoothDevice.ACTION_ACL_CONNECTED, "66:77:88:99:AA:BB");
        assertFalse(PreferenceHelper.getBoolean("KEY_BT_CONNECT", app));

        receive(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        assertEquals(CAR, PreferenceHelper.getString("KEY_BT_CONNECTED_DEVICE", app));
        assertTrue(PreferenceHelper.getBoolean("KEY_BT_CONNECT", app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The connect posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // two connects leave the manifest's receiver and one for bond changes on the application
        assertEquals(2, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof BluetoothManager).count());
    }

    @Test
    public void registeredCarDisconnectClearsTheConnectFlagFiveSecondsLater() {
        receive(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        receive(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR);
        assertNull(PreferenceHelper.getString("KEY_BT_CONNECTED_DEVICE", app));
        assertTrue(PreferenceHelper.getBoolean("KEY_BT_CONNECT", app));

        // The flag clears only after five seconds of looper time; idling for less would leave it
        // true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(PreferenceHelper.getBoolean("KEY_BT_CONNECT", app));
    }
}
