package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPanelTest {
    private MapServer server;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = MapServer.start();
        WebMercator.authorized = false;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        server.stop();
    }

    @Test
    public void viewerMapDrawsStandInTilesAndItsMarkerAtTheCentre() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);

        // as Send2CarMapViewer builds it
        MapPanel map = new MapPanel(activity);
        map.setSKTMapApiKey("YOUR_TMAP_API_KEY");
        container.addView(map);
        map.setTrackingMode(false);
        map.setEnabled(false);
        map.setCenterPoint(126.977041, 37.566295);
        MapItem marker = new MapItem();
        marker.id = "pmarker0";
        marker.latitude = 37.566295;
        marker.longitude = 126.977041;
        marker.drawType = 2;
        marker.icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        marker.icon.eraseColor(Color.RED);
        map.updateMarker(marker);
        map.setZoomLevel(17);
        map.setUserScrollZoomEnable(false);
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 10000;
        while ((!WebMercator.authorized || map.zoom != 17 || map.animatedDraggingThread.thread != null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("key check passed", WebMercator.authorized);
        assertEquals(17f, map.zoom, 0f);

        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        while (System.currentTimeMillis() < end) {
            map.draw(new Canvas(shot));
            if ((shot.getPixel(5, 5) & 0xFFFFFF) == MapServer.TILE_COLOR) break;
            Thread.sleep(100);
        }
        assertEquals(MapServer.TILE_COLOR, shot.getPixel(5, 5) & 0xFFFFFF);
        assertEquals(Color.RED, shot.getPixel(map.getWidth() / 2, map.getHeight() / 2));
    }

    private static void drag(MapPanel map) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 160, 180, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 160, 180, 0));
    }

    @Test
    public void dragMovesTheMapUnlessUserScrollZoomIsDisabled() {
        MapPanel map = new MapPanel(RuntimeEnvironment.getApplication());
        new LinearLayout(RuntimeEnvironment.getApplication()).addView(map);
        map.setCenterPoint(126.977041, 37.566295);
        map.setUserScrollZoomEnable(false);
        drag(map);
        assertEquals(37.566295, map.centerLat, 1e-9);
        assertEquals(126.977041, map.centerLon, 1e-9);
        map.setUserScrollZoomEnable(true);
        drag(map);
        assertTrue(map.centerLat > 37.566295 && map.centerLon < 126.977041);
    }
}
