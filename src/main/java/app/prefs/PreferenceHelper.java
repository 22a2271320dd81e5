package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

// The app's settings, kept in the preference file that RouteSettings and PageActivity also read.
public class PreferenceHelper {

	/**
	 * Settings live under this file name, so renaming it leaves every saved value behind.
	 */
	public static final String PREFS_NAME = "com.eltara.slink";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Missing keys read as false, null or 0, depending on the getter.
	 */
	public static boolean getBoolean(String key, Context context) {
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		// apply writes to disk in the background, while reads in this process see the new value at
		// once.
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getString(String key, Context context) {
		return prefs(context).getString(key, null);
	}

	// A null value removes the key, so getString answers null again.
	public static void putString(String key, String value, Context context) {
		if (value == null) {
			prefs(context).edit().remove(key).apply();
		} else {
			prefs(context).edit().putString(key, value).apply();
		}
	}

	public static int getInt(String key, Context context) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
