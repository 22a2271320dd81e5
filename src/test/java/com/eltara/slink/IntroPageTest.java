package com.eltara.slink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.view.View;

import app.car.socket.LinkFixture;
import app.car.socket.ShadowSocketService;
import app.network.DiscoveryService;
import mediastore.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

// The start: IntroPage's gates as a user passes them, MainPage, then the car (the stand-in head unit)
// switched on and its session answered, each side printing the exchange. Writes target/main-screen.png.
// With -Dslink.carPort given, the car is the stand-in started by hand on the given ports; else it
// runs here on free ports.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSocketService.class, instrumentedPackages = "app.car.socket")
public class IntroPageTest {
    LinkFixture link;
    MediaStoreProvider media;

    @After
    public void tearDown() throws Exception {
        // link is null when slink.carPort is given, so only a car run in this process is closed.
        if (link != null) link.close();
        media.shutdown();
        // The discovery service lives in a static on IntroPage. Its flags are cleared, its sockets
        // closed and the static dropped, so the next test in this process starts without it.
        DiscoveryService discovery = IntroPage.discoveryService;
        if (discovery != null) {
            discovery.listening = false;
            discovery.serving = false;
            if (discovery.serverSocket != null) discovery.serverSocket.close();
            if (discovery.receiveSocket != null) discovery.receiveSocket.close();
            if (discovery.sendSocket != null) discovery.sendSocket.close();
            IntroPage.discoveryService = null;
        }
    }

    @Test
    public void startPassesTheGatesAndReachesTheMainMenuWithTheCarLinked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        link = System.getProperty("slink.carPort") == null ? new LinkFixture() : null;
        // the phone's storage has room (Robolectric reports none), so a PC can upload to it
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // and a MediaStore that answers as a device's does (a PC's delete or move of a file it lacks removes nothing)
        media = MediaStoreProvider.register();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // WRITE_SETTINGS is refused at first, so IntroPage shows its permission alert.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        IntroPage intro = Robolectric.buildActivity(IntroPage.class).setup().get();
        assertEquals(View.VISIBLE, intro.permissionAlertLayout.getVisibility());

        intro.findViewById(R.id.btn_pok).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button posts its work to the main looper. Idling runs it so the settings
        // screen is actually started.
        ShadowLooper.idleMainLooper();
        Intent writeSettings = shadowOf(intro).getNextStartedActivityForResult().intent;
        // Allowed before the result comes back, as if the user had switched it on in system
        // settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(intro).receiveResult(writeSettings, Activity.RESULT_OK, null);

        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Every entry of the all-zero array is PERMISSION_GRANTED, so each asked permission counts
        // as granted.
        intro.onRequestPermissionsResult(20, asked, new int[asked.length]);

        Intent battery = shadowOf(intro).getNextStartedActivityForResult().intent;
        // The exemption is set before the result returns, as the system would after the user
        // agreed.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(intro).receiveResult(battery, Activity.RESULT_OK, null);

        // Advances the main clock 2.5 s, long enough for IntroPage to finish and start MainPage.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(intro.isFinishing());
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), main.getComponent().getClassName());
        MainPage page = Robolectric.buildActivity(MainPage.class, main).setup().get();

        // The car must receive commands 8, 23 and 6. In this process they are awaited through the
        // fixture; with a hand-started car, the shadow's sent record is waited on for up to 30 s
        // each.
        if (link != null) {
            link.unit.start();
            // runSession blocks, so it runs on its own thread while the test waits.
            new Thread(link.unit::runSession).start();
            assertNotNull(link.await(8));
            assertNotNull(link.await(23));
            assertNotNull(link.await(6));
        } else {
            // the car started by hand asks as soon as the app answers its keep-alive
            for (int cmd : new int[] { 8, 23, 6 }) assertTrue(ShadowSocketService.awaitSent(cmd, 30000));
        }

        assertTrue(page.findViewById(R.id.btn_menu_send2car).isShown());
        View screen = page.getWindow().getDecorView();
        // Draws the decor view at its laid-out size. NATIVE graphics mode gives real pixels. The
        // target directory must exist, or the stream throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // -Dstart.keepRunning=SECONDS keeps the started app serving that long, for a stand-in run by hand.
        for (long i = Long.getLong("start.keepRunning", 0) * 10; i > 0; i--) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
