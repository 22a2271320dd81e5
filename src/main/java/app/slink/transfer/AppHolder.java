package app.slink.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;

import app.car.socket.SocketService;
import app.log.AppLog;

// State of the running app that its screens, the car link and the transfers share.
public class AppHolder {

	public static Context context;
	public static Context appContext;

	public static boolean firstRun;
	public static boolean ready;
	public static boolean cacheEnabled;

	// The map-data download folder (IntroPage sets it).
	public static String downloadPath;

	public static boolean hotspotRunning;
	public static boolean hotspotWarned;
	public static boolean hideHotspotMenu;
	public static boolean mapCheckDone;

	// The car's address, learned from the packets it sends.
	public static String hostAddress;

	// The car's address when none was learned yet: the setting slink.carHost, or null.
	public static String findHostAddress() {
		// This is a JVM system property, not a stored preference.
		return System.getProperty("slink.carHost");
	}

	// The peer connected to the phone's hotspot, or "" while there is none.
	public static String getConnectedAddress() {
		// A learned address always wins over the property.
		String address = hostAddress != null ? hostAddress : findHostAddress();
		return address == null ? "" : address;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Battery charge in percent; 100 when the system gives no battery state.
	public static int getBatteryLevel(Context context) {
		// With a null receiver nothing is registered; the call just answers the last battery
		// broadcast.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) return 100;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) return 100;
		// Integer division rounds down, so level 45 on scale 50 gives 90, and 149 on 200 gives 74.
		return level * 100 / scale;
	}

	// Whether the car link is up, so that a frame sent now reaches the car.
	public static boolean isAvailable(Context context, boolean retry) {
		return SocketService.started;
	}

	// The car reports that it follows the phone (ACC value 1).
	public static void handleFollower(Context context) {
		AppLog.debug("car follows the phone");
	}

	// The car ended the link. Its address stays until the receiver finds the car quiet, so that
	// the exit reply, sent on its own thread, still reaches it.
	public static void onExit(Context context) {
		mapCheckDone = false;
		SocketService.started = false;
	}

	public static void callNumber(Activity activity, String number) {
		// ACTION_CALL dials straight away, and startActivity throws SecurityException without the
		// CALL_PHONE permission.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	// Puts dashes into a phone number ("01012345678" -> "010-1234-5678"); null gives "".
	public static String formatNumber(String number) {
		if (number == null) return "";
		String digits = number.replaceAll("[^0-9]", "");
		// A "02" prefix keeps two head digits, while others keep three. Only head+7 or head+8
		// digits are formatted. For example, "0212345678" gives "02-1234-5678" and "0311234567"
		// gives "031-123-4567". Other lengths come back unchanged, separators included.
		int head = digits.startsWith("02") ? 2 : 3;
		int length = digits.length();
		if (length < head + 7 || length > head + 8) return number;
		int middle = length - head - 4;
		return digits.substring(0, head) + "-" + digits.substring(head, head + middle) + "-" + digits.substring(head + middle);
	}
}
