/*
 * Exercises MapPanel under Robolectric with native graphics, against a MapServer started for each
 * test. The tests cover drawing tiles and a marker, dragging with user scroll and zoom switched
 * off and on, capturing a map laid out below a bar, releasing the compass sensors, avoiding a
 * repeat traffic fetch, and the threads used for double taps and flings. Much of the map's work
 * runs on background threads. For that reason, several tests poll fields such as zoom, centerLat
 * or animatedDraggingThread with Thread.sleep under a deadline instead of asserting at once.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPanelTest {
    private MapServer server;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = MapServer.start();
        // The flag is static and some tests set it true. It is reset here so no test inherits
        // another test's key check.
        WebMercator.authorized = false;
    }

    @After
    public void tearDown() {
        // Only the tests that build an Activity set controller. Destroying it detaches the map
        // before the server stops.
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
        map.updateMarker(redMarkerAtTheCentre());
        map.setZoomLevel(17);
        map.setUserScrollZoomEnable(false);
        // Runs the posted layout and setup messages, so the map has a size and its calls have
        // taken effect.
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 10000;
        // Each of the three conditions settles on its own thread: the key check, reaching zoom 17,
        // and the end of the animated drag. The loop gives all of them the same 10 s deadline.
        while ((!WebMercator.authorized || map.zoom != 17 || map.animatedDraggingThread.thread != null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("key check passed", WebMercator.authorized);
        assertEquals(17f, map.zoom, 0f);

        // Sized to the laid-out map, so the pixel coordinates below are in map space.
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        while (System.currentTimeMillis() < end) {
            map.draw(new Canvas(shot));
            // Masking with 0xFFFFFF drops alpha, so only the RGB is compared with TILE_COLOR.
            // Pixel (5,5) is a corner far from the centre marker. The map is redrawn until the
            // tiles have arrived or the deadline passes.
            if ((shot.getPixel(5, 5) & 0xFFFFFF) == MapServer.TILE_COLOR) break;
            Thread.sleep(100);
        }
        assertEquals(MapServer.TILE_COLOR, shot.getPixel(5, 5) & 0xFFFFFF);
        // The marker sits at the centre point with an opaque red icon, so the centre pixel must be
        // exactly Color.RED, alpha included.
        assertEquals(Color.RED, shot.getPixel(map.getWidth() / 2, map.getHeight() / 2));
    }

    // a red marker at the centre point the tests set
    private static MapItem redMarkerAtTheCentre() {
        MapItem marker = new MapItem();
        marker.id = "pmarker0";
        marker.latitude = 37.566295;
        marker.longitude = 126.977041;
        marker.drawType = 2;
        // A 16×16 icon filled with red makes any pixel it covers read as Color.RED.
        marker.icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        marker.icon.eraseColor(Color.RED);
        return marker;
    }

    private static void drag(MapPanel map) {
        // Presses at (100,100) and moves 60 px right and 80 px down within 50 ms. It lifts at the
        // same point, so the gesture is a pure drag.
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
        // With user scroll and zoom disabled, the drag must leave the centre exactly where it was
        // set.
        assertEquals(37.566295, map.centerLat, 1e-9);
        assertEquals(126.977041, map.centerLon, 1e-9);
        map.setUserScrollZoomEnable(true);
        drag(map);
        // Pulling the map right and down brings the north-west into view, so latitude rises and
        // longitude falls.
        assertTrue(map.centerLat > 37.566295 && map.centerLon < 126.977041);
    }

    // a map laid out below a 100 px bar, as a screen with a title bar shows it
    private MapPanel mapBelowABar() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(container);
        // A 100 px plain view above the map means the map's top is not at the window origin.
        container.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        MapPanel map = new MapPanel(activity);
        container.addView(map);
        map.setCenterPoint(126.977041, 37.566295);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    @Test
    public void mapBelowABarCapturesItsOwnSizeAndDrawsClusteredMarkers() {
        // Set up front so this test does not wait for a key check.
        WebMercator.authorized = true;
        MapPanel map = mapBelowABar();
        map.setEnableClustering(true);
        map.updateMarker(redMarkerAtTheCentre());

        Bitmap shot = map.getCaptureImage();
        // The capture must be the map's own height, not the window's, which includes the 100 px
        // bar.
        assertEquals(map.getHeight(), shot.getHeight());
        assertEquals(Color.RED, shot.getPixel(map.getWidth() / 2, map.getHeight() / 2));
    }

    @Test
    public void compassSensorsAreReleasedWhenTheMapLeavesTheScreen() {
        MapPanel map = mapBelowABar();
        ShadowSensorManager sensors = shadowOf((SensorManager) map.getContext().getSystemService(Activity.SENSOR_SERVICE));
        // Both sensors are added before setCompassMode so the map can register for them. The map
        // itself is the listener checked below.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        map.setCompassMode(true);
        assertTrue(sensors.hasListener(map));
        ((LinearLayout) map.getParent()).removeView(map);
        // Removing the map from its parent must unregister it.
        assertFalse(sensors.hasListener(map));
    }

    @Test
    public void smallPanInsideTheRequestedTrafficAreaFetchesNoTrafficAgain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Counts every request to the traffic path on the server's HTTP server and answers each
        // with an empty road list.
        server.server.createContext("/tmapv20/traffic", ex -> {
            requests.incrementAndGet();
            byte[] body = "{\"roads\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        WebMercator.authorized = true;
        MapPanel map = mapBelowABar();
        map.setTrafficInfoActive(true);
        long end = System.currentTimeMillis() + 5000;
        while (requests.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        // Pans 60 by 80 px, a move small enough to stay inside the area first requested.
        drag(map);
        // Gives any refetch a second to reach the server.
        Thread.sleep(1000);
        // Only the first fetch, after traffic is switched on, may have been made.
        assertEquals(1, requests.get());
    }

    private static long threadsNamed(String name) {
        // Counts live threads in the whole JVM whose name matches exactly.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals(name)).count();
    }

    @Test
    public void secondDoubleTapEndsThePanOfTheFirst() throws Exception {
        MapPanel map = mapBelowABar();
        map.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The second tap comes while the first tap's pan may still be running.
        map.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        Thread.sleep(100);
        // One "Animatable Moving" thread must remain: the first has ended and the second runs.
        assertEquals(1, threadsNamed("Animatable Moving"));
    }

    @Test
    public void doubleTapDuringAZoomIsReplayedWithItsZoomStep() throws Exception {
        MapPanel map = mapBelowABar();
        // Starts at 13. The double tap must end at 16, so 3 levels are added in all.
        map.setZoomLevel(13);
        map.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        long end = System.currentTimeMillis() + 5000;
        while (map.zoom != 16 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(16f, map.zoom, 0f);
    }

    @Test
    public void secondFlingStopsTheFirstFlingThread() throws Exception {
        MapPanel map = new MapPanel(RuntimeEnvironment.getApplication());
        new LinearLayout(RuntimeEnvironment.getApplication()).addView(map);
        map.setScrollAnimation(3);
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        MotionEvent to = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 100, 0);
        map.onFling(from, to, 5000, 0);
        // Keeps the first fling's thread before the second fling replaces the field.
        Thread first = map.scrollThread;
        map.onFling(from, to, 5000, 0);
        // The first thread must end within 200 ms of the second fling.
        first.join(200);
        assertFalse(first.isAlive());
    }
}
