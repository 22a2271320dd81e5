package com.eltara.slink.tmaplink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class TMapLinkInstallActivityTest {

    /**
     * The package the activity looks for before falling back to the market page.
     */
    private static final String STORE = "com.skt.skaf.A000Z00040";

    @Test
    public void installedStoreAppIsOpenedWithTheProductPage() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        // The store is installed with a MAIN/LAUNCHER activity, as an installed app would have.
        packages.installPackage(store);
        ComponentName launcher = new ComponentName(STORE, STORE + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        TMapLinkInstallActivity activity = Robolectric.buildActivity(TMapLinkInstallActivity.class).setup().get();
        activity.sktButton.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("COLLAB_ACTION", started.getAction());
        assertEquals(STORE, started.getComponent().getPackageName());
        // The product page travels as bytes in this extra, not as a string.
        assertArrayEquals("PRODUCT_VIEW/0000671687/0".getBytes(), started.getByteArrayExtra("com.skt.skaf.COL.URI"));
    }

    @Test
    public void withoutTheStoreAppTheMarketPageOpens() {
        // No store package is installed here, so the market: URI is the fallback.
        TMapLinkInstallActivity activity = Robolectric.buildActivity(TMapLinkInstallActivity.class).setup().get();
        activity.ktuButton.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.skplanet.tmaplink", started.getDataString());
    }
}
