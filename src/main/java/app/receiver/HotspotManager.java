/*
 * The constructor registers one shared receiver on the application for hotspot state broadcasts,
 * guarded by the static registered flag. The receiver keeps AppHolder.hotspotRunning in step and
 * notifies the static listener. Because receiver, registered and listener are static, every
 * instance shares them, and the last listener set gets all callbacks.
 */
package app.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.slink.transfer.AppHolder;

import java.lang.reflect.Method;

// The phone's Wi-Fi hotspot, switched through WifiManager's hidden methods. Every failure to reach
// them surfaces as IllegalAccessException, which is what the callers catch.
public class HotspotManager {

	public interface HotspotStateListener {
		void onStateChanged(int state);
	}

	public static final String AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";

	// Registered once on the application; it follows the hotspot state and tells the listener.
	public static BroadcastReceiver receiver;
	public static boolean registered;
	public static HotspotStateListener listener;

	public WifiManager wifiManager;

	public HotspotManager(Application application) {
		wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
		// The receiver is built only once per process, and registered stops a second registration.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// With no extra, the default 14 becomes 4 (failed); % 10 also maps 13 to 3,
					// which sets hotspotRunning.
					int state = intent.getIntExtra("wifi_state", 14) % 10;
					AppHolder.hotspotRunning = state == 3;
					if (listener != null) listener.onStateChanged(state);
				}
			};
		}
		if (!registered) {
			application.registerReceiver(receiver, new IntentFilter(AP_STATE_CHANGED));
			registered = true;
		}
	}

	/**
	 * This only changes the flag and does not unregister the receiver. Setting it false makes the
	 * next constructor register again.
	 */
	public void setRegistered(boolean registered) throws IllegalAccessException {
		HotspotManager.registered = registered;
	}

	// 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 failed.
	public int getHotspotState() throws IllegalAccessException {
		// The reflected result is unboxed from Integer and reduced modulo 10, as in the receiver.
		return (Integer) invoke("getWifiApState", new Class<?>[0]) % 10;
	}

	public void setWifiApEnabled(boolean enabled) throws IllegalAccessException {
		// Wi-Fi is switched off before the hotspot is enabled; disabling the hotspot leaves Wi-Fi
		// as it is.
		if (enabled && wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
		// A null WifiConfiguration is passed. hotspotRunning changes only when the call answers
		// true.
		if ((Boolean) invoke("setWifiApEnabled", new Class<?>[] { WifiConfiguration.class, boolean.class }, null, enabled)) {
			AppHolder.hotspotRunning = enabled;
		}
	}

	private Object invoke(String name, Class<?>[] types, Object... args) throws IllegalAccessException {
		try {
			// getMethod finds only public methods. A failed lookup or an exception inside the call
			// is wrapped as IllegalAccessException.
			Method method = WifiManager.class.getMethod(name, types);
			return method.invoke(wifiManager, args);
		} catch (Exception e) {
			throw new IllegalAccessException(name + ": " + e);
		}
	}
}
