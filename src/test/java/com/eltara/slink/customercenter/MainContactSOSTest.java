/*
 * Opens MainContactSOS from MainPage's menu, edits the friend contact through
 * CustomerSettingContactNum, and checks that the saved name and number appear after the database
 * is reloaded. freshDatabase resets the static context, the database singleton and the installer
 * so each test starts from a freshly prepared database, and the first test resets them again
 * partway through to force a reload from storage. The second test checks the number the screen
 * shows when it opens and the call intent it starts.
 */
package com.eltara.slink.customercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseManager;
import app.slink.transfer.AppHolder;
import app.slink.transfer.RouteSettings;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

@RunWith(RobolectricTestRunner.class)
public class MainContactSOSTest {

    @Before
    public void freshDatabase() {
        // IntroPage sets the context in the app; the database is copied anew for each test.
        AppHolder.context = RuntimeEnvironment.getApplication();
        DatabaseManager.instance = null;
        DatabaseManager.installer = null;
        // Set here because openFromMenu builds a MainPage, which is created with this entry type.
        RouteSettings.defaultEntryType = 2;
    }

    // The SOS screen as MainPage's menu opens it.
    private static MainContactSOS openFromMenu() {
        // Each call builds its own MainPage, so the SOS screen receives the intent that MainPage's
        // menu produces.
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.onClick(main.findViewById(R.id.btn_menu_sos));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MainContactSOS.class, intent).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedFriendContactShowsOnTheSosScreenAfterARestart() {
        MainContactSOS sos = openFromMenu();
        // The friend tab is chosen before edit, and the edit intent is taken from the for-result
        // queue because the screen waits for the editor's answer.
        sos.findViewById(R.id.btn_tap_friend).performClick();
        sos.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(sos).getNextStartedActivityForResult().intent;

        CustomerSettingContactNum editor = Robolectric.buildActivity(CustomerSettingContactNum.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_name)).setText("Mina");
        ((EditText) editor.findViewById(R.id.edit_phone_num)).setText("01012345678");
        editor.findViewById(R.id.btn_ok).performClick();
        assertEquals(10007, shadowOf(editor).getResultCode());

        // Dropping the singleton makes the reopened screen read the contact from the stored
        // database instead of from the earlier instance.
        DatabaseManager.instance = null;
        DatabaseManager.installer = null;
        MainContactSOS again = openFromMenu();
        again.findViewById(R.id.btn_tap_friend).performClick();
        // the phone-edit button is for the customer centre's EDIT_NUMBER only
        assertEquals(View.GONE, again.findViewById(R.id.btn_edit_phone_num).getVisibility());
        assertEquals("Mina", text(again, R.id.txt_call_to));
        // The ten digits typed without dashes are shown split 3-4-4.
        assertEquals("010-1234-5678", text(again, R.id.txt_call_number));
    }

    @Test
    public void callButtonCallsTheShownNumber() {
        MainContactSOS sos = openFromMenu();
        // On opening, the screen shows this number without the test choosing any tab.
        assertEquals("080-555-0199", text(sos, R.id.txt_call_number));
        sos.findViewById(R.id.btn_calling).performClick();
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the shown text, dashes included, as a tel: URI.
        assertEquals("tel:080-555-0199", call.getDataString());
    }
}
