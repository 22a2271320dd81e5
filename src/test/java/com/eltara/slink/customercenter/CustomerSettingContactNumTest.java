/*
 * Saves an insurance contact twice through CustomerSettingContactNum and checks that the second
 * save, which collides with the first, waits for a confirmation dialog before it overwrites the
 * stored row. freshDatabase points AppHolder at the test application and drops the static
 * DatabaseManager instance and installer, so each test gets a newly prepared database instead of
 * one left behind by an earlier test.
 */
package com.eltara.slink.customercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.DatabaseManager;
import app.slink.transfer.AppHolder;

import com.eltara.slink.R;

@RunWith(RobolectricTestRunner.class)
public class CustomerSettingContactNumTest {

    @Before
    public void freshDatabase() {
        AppHolder.context = RuntimeEnvironment.getApplication();
        DatabaseManager.instance = null;
        DatabaseManager.installer = null;
    }

    /**
     * Builds a new editor with EDIT_FRIEND_NUM set to false, fills the three fields and presses
     * OK; the editor is returned so the caller can read its result.
     */
    private static CustomerSettingContactNum saveInsurance(String insurer, String agent, String number) {
        CustomerSettingContactNum editor = Robolectric.buildActivity(CustomerSettingContactNum.class,
                new Intent().putExtra("EDIT_FRIEND_NUM", false)).setup().get();
        ((EditText) editor.findViewById(R.id.edit_name)).setText(insurer);
        ((EditText) editor.findViewById(R.id.edit_underwriter)).setText(agent);
        ((EditText) editor.findViewById(R.id.edit_phone_num)).setText(number);
        editor.findViewById(R.id.btn_ok).performClick();
        return editor;
    }

    @Test
    public void replacingAStoredContactAsksFirstAndSavesOnYes() {
        // The first save stores the contact without any prompt.
        saveInsurance("Hana", "Kim", "0215881234");

        CustomerSettingContactNum editor = saveInsurance("Hana", "Lee", "0215889999");
        // While the replace dialog is open, index 1 of the SOS contact list still holds the first
        // number.
        assertEquals("0215881234", DatabaseManager.getInstance().querySosContacts().get(1).phoneNumber);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the Yes click posts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0215889999", DatabaseManager.getInstance().querySosContacts().get(1).phoneNumber);
        assertEquals("Lee", DatabaseManager.getInstance().querySosContacts().get(1).underwriter);
        // The editor finishes with the same result code as the plain save in MainContactSOSTest
        // and returns the new underwriter name.
        assertEquals(10007, shadowOf(editor).getResultCode());
        assertEquals("Lee", shadowOf(editor).getResultIntent().getStringExtra("EDIT_SUB_NAME"));
    }
}
