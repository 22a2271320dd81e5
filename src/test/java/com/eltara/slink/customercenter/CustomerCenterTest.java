/*
 * Opens CustomerCenter from MainPage's menu, clicks its entries, and checks which activity each
 * one starts and that the hotspot entry writes its preference. The clicked helper reads
 * Robolectric's queue of started intents, so each click's intent is taken before the next click
 * adds another one to the queue.
 */
package com.eltara.slink.customercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceHelper;
import app.slink.transfer.AppHolder;
import app.slink.transfer.RouteSettings;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest {

    private static Intent clicked(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void customerCentreOpensItsPagesAndStoresTheHotspotChoice() {
        // These statics are set before MainPage is built, with the hotspot menu left visible so
        // the entry clicked at the end is present.
        RouteSettings.defaultEntryType = 2;
        AppHolder.hideHotspotMenu = false;
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        // onClick is called directly with the menu view instead of going through performClick.
        main.onClick(main.findViewById(R.id.btn_menu_customer));
        Intent intent = shadowOf(main).getNextStartedActivity();
        CustomerCenter centre = Robolectric.buildActivity(CustomerCenter.class, intent).setup().get();

        assertEquals(CustomerHelp.class.getName(), clicked(centre, R.id.layout_help).getComponent().getClassName());
        assertEquals(CustomerMenuSetting.class.getName(), clicked(centre, R.id.layout_menu).getComponent().getClassName());
        Intent sos = clicked(centre, R.id.layout_sos_emergency_call);
        // The emergency-call entry asks its screen to allow editing of the number.
        assertTrue(sos.getBooleanExtra("EDIT_NUMBER", false));
        Intent usage = clicked(centre, R.id.layout_help_page);
        // The usage-help intent is built into a HelpDetailPage so the test can reach its button
        // that starts the intro.
        HelpDetailPage help = Robolectric.buildActivity(HelpDetailPage.class, usage).setup().get();
        assertEquals(IntroActivity.class.getName(), clicked(help, R.id.btn_help_runp2c).getComponent().getClassName());

        centre.findViewById(R.id.layout_hotspot).performClick();
        // A single click stores 1 under the hotspot key.
        assertEquals(1, PreferenceHelper.getInt("KEY_HOTSPOT_ENABLE", RuntimeEnvironment.getApplication()));
    }
}
