/*
 * Robolectric tests for the map-data settings screen. One test fills a download folder with two
 * files and stores a network version, checks the size and version lines, then removes the data
 * through the confirm dialog. The other checks that the 3G/4G and road-info check boxes write
 * their preferences. Both tests set the static AppHolder.downloadPath before building the
 * activity.
 */
package com.eltara.slink.gartarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.gartarel.map.DownloadItem;
import app.gartarel.map.MapDownloadManager;
import app.prefs.PreferenceHelper;
import app.slink.transfer.AppHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GartaRelSettingPageTest {

    /**
     * Writes size zero bytes, so the file's length on disk is exactly size, and the expected size
     * line below follows from these lengths.
     */
    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Presses OK on the newest AlertDialog, then idles the main looper so work posted by the click
     * runs before the next assertion.
     */
    private static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removeMapDataEmptiesTheFolderAndTheSizeLine() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SLink/Download");
        folder.mkdirs();
        // Together with the next file this is 1024 + 512 = 1536 bytes, which is 1536 / 1024 = 1.50
        // KB in the expected size line.
        write(new File(folder, "20150312;network.zip"), 1024);
        write(new File(folder, "20150312;poi.zip"), 512);
        AppHolder.downloadPath = folder.getPath();
        // The version line is expected to show this stored value with its first two characters
        // dropped.
        PreferenceHelper.putString("NAVI_DB_NETWORK", "20150312", RuntimeEnvironment.getApplication());
        // Starts from an empty completed list; after removal the test expects the field to be
        // null, not just empty.
        MapDownloadManager.setCompletedList(new ArrayList<DownloadItem>());

        GartaRelSettingPage page = Robolectric.buildActivity(GartaRelSettingPage.class).setup().get();
        assertEquals("총 1.50KB 사용중.", page.mapDataSizeText.getText().toString());
        assertEquals("150312", page.networkVersionText.getText().toString());

        page.removeMapDataButton.performClick();
        confirmLatestDialog();

        // After confirming, the folder remains but holds no files, the static list is null, the
        // size line shows the no-data text, and the button is disabled so it can't be pressed
        // again.
        assertEquals(0, folder.list().length);
        assertNull(MapDownloadManager.completedList);
        assertEquals("다운받은 데이터가 없습니다.", page.mapDataSizeText.getText().toString());
        assertFalse(page.removeMapDataButton.isEnabled());
    }

    @Test
    public void checking3G4GStoresTrueOnlyAfterTheNoticeIsConfirmed() {
        AppHolder.downloadPath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        GartaRelSettingPage page = Robolectric.buildActivity(GartaRelSettingPage.class).setup().get();

        page.threeG4GCheckBox.performClick();
        // Checking the box only opens a notice, so the preference stays false until that notice's
        // OK is pressed.
        assertFalse(PreferenceHelper.getBoolean("KEY_MAP_3G_4G_OK", page));
        confirmLatestDialog();
        assertTrue(PreferenceHelper.getBoolean("KEY_MAP_3G_4G_OK", page));

        // The road-info box shows no notice, so its preference is already true right after the
        // click.
        page.roadInfoCheckBox.performClick();
        assertTrue(PreferenceHelper.getBoolean("KEY_MAP_ROAD_INFO_DOWNLOAD", page));
    }
}
