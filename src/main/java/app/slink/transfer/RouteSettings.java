/*
 * Keeps two integer settings, entry type and target region, in shared preferences with static
 * fallbacks. The getters return the stored value unless it is 0, in which case they return the
 * static default. The setters persist only nonzero values but always overwrite the default, so
 * setting 0 leaves the old stored value in place.
 */
package app.slink.transfer;

import android.content.Context;

import app.prefs.PreferenceHelper;

public class RouteSettings {
    public static int defaultEntryType;
    public static int defaultRegion;

    public static int getEntryType(Context context) {
        int entryType = context.getSharedPreferences("com.eltara.slink", 0).getInt("entry_type", 0);
        return entryType != 0 ? entryType : defaultEntryType;
    }

    public static int getTargetRegion(Context context) {
        int region = context.getSharedPreferences("com.eltara.slink", 0).getInt("target_region", 0);
        return region != 0 ? region : defaultRegion;
    }

    public static void setEntryType(int entryType, Context context) {
        if (entryType != 0) {
            PreferenceHelper.putInt("entry_type", entryType, context);
        }
        defaultEntryType = entryType;
    }

    public static void setTargetRegion(int region, Context context) {
        if (region != 0) {
            PreferenceHelper.putInt("target_region", region, context);
        }
        defaultRegion = region;
    }
}
