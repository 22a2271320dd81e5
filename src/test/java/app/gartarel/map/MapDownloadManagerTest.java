/*
 * End-to-end test of a map update. With the download options on, storage stats registered, and the
 * first 1000 bytes of the network map already in the download folder, the app gets the head unit's
 * version list and answers with command 38. It then downloads both maps and uploads them to the
 * car. The loop runs the main looper until completedList is set or 20 s pass, then checks the
 * upload log and the stored network version.
 */
package app.gartarel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import app.car.socket.LinkFixture;
import app.car.socket.SocketService;
import app.core.AppServices;
import app.prefs.PreferenceHelper;
import app.slink.transfer.AppHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MapDownloadManagerTest {
    LinkFixture link;

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void newMapVersionsAreDownloadedResumingPartsAndUploadedToTheCar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServices.appState = 1;
        // Reset to null so the wait loop below ends only on this run's completion.
        MapDownloadManager.completedList = null;
        AppHolder.appContext = app;
        AppHolder.downloadPath = app.getFilesDir().getPath() + "/SLink/Download";
        // Registers StatFs numbers for the external storage path, so free-space queries there
        // return values under Robolectric.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        PreferenceHelper.putBoolean("KEY_MAP_ROAD_INFO_DOWNLOAD", true, app);
        PreferenceHelper.putBoolean("KEY_MAP_TITLE_DATA_DOWNLOAD", true, app);
        PreferenceHelper.putBoolean("KEY_MAP_3G_4G_OK", true, app);
        link = new LinkFixture();
        link.unit.start();
        // The partial file uses the version;name form of the expected download, holding only the
        // first 1000 bytes of the archive. Reaching the matching 3000-byte upload therefore
        // requires resuming from that part.
        File part = new File(AppHolder.downloadPath, "20240115;SKMAP_NETWORK.zip");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(new File(link.unit.mapDir, "SKMAP_NETWORK.zip").toPath()), 1000));
        new SocketService().startReceiver(app);
        assertNotNull(link.await(40));

        link.unit.sendVersionList();
        assertNotNull(link.await(38));
        long end = System.currentTimeMillis() + 20000;
        while (MapDownloadManager.completedList == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("20240115;SKMAP_NETWORK.zip type network 3000 bytes (matches)",
                "20240201;SKMAP_POI.zip type poi 2500 bytes (matches)"), link.unit.uploads);
        // The network map's version is stored under NAVI_DB_NETWORK once its download completes.
        assertEquals("20240115", PreferenceHelper.getString("NAVI_DB_NETWORK", app));
    }
}
