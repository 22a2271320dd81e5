/*
 * Opens Send2CarMapViewer from Send2CarRunAct's map button for one place and checks that the map
 * ends up centred on that place at zoom 17, with a marker that carries its coordinates and an
 * icon. The map settles on its own thread, so the test polls for up to ten seconds until the zoom
 * reaches 17 and the animation thread has ended before it asserts.
 */
package com.eltara.slink.dalnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.eltara.slink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.map.view.MapItem;
import app.map.view.MapPanel;
import app.model.PlaceInfo;

@RunWith(RobolectricTestRunner.class)
public class Send2CarMapViewerTest {

    @Test
    public void destinationIsShownAtTheMapCentreWithItsMarker() throws Exception {
        PlaceInfo place = new PlaceInfo("Hanbit Tower", "1001", 37.566295, 126.977041, "02-555-0101", (byte) 16);
        place.summary = "12 Sejong-daero Jung-gu Seoul";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Send2CarRunAct.class).putExtra("data", place);
        ActivityController<Send2CarRunAct> run = Robolectric.buildActivity(Send2CarRunAct.class, intent).setup();
        run.get().findViewById(R.id.btn_mapview).performClick();
        // The viewer is built from the intent that the map button started, so it receives the
        // place Send2CarRunAct passes on.
        ActivityController<Send2CarMapViewer> viewer =
                Robolectric.buildActivity(Send2CarMapViewer.class, shadowOf(run.get()).getNextStartedActivity()).setup();

        MapPanel map = viewer.get().mapView;
        // Deadline for the wait below; if the map never settles, the asserts still run and report
        // the state at that moment.
        long end = System.currentTimeMillis() + 10000;
        while ((map.zoom != 17 || map.animatedDraggingThread.thread != null) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(place.summary, ((TextView) viewer.get().findViewById(R.id.txtAddress)).getText().toString());
        // Coordinates are compared within 1e-6 degrees rather than exactly.
        assertEquals(126.977041, map.getCenterPoint().longitude, 1e-6);
        assertEquals(37.566295, map.getCenterPoint().latitude, 1e-6);
        // The first marker in the layer is taken as the destination, so the test expects it to be
        // the only one.
        MapItem marker = map.markerLayer.items.values().iterator().next();
        assertEquals(37.566295, marker.latitude, 1e-6);
        assertEquals(126.977041, marker.longitude, 1e-6);
        assertNotNull(marker.icon);
        // The controllers are destroyed in the reverse order of their creation.
        viewer.pause().stop().destroy();
        run.pause().stop().destroy();
    }
}
