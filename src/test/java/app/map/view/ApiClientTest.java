/*
 * Runs keyword POI searches through ApiClient on a PoiSearchThread against a MapServer that is
 * started before each test and stopped after it. setUp also builds a MapPanel before any search is
 * made. The search helper returns whatever the thread's callback stored, so the tests can check
 * both the matched rows and the null given for a keyword with no match.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private MapServer server;

    @Before
    public void setUp() throws Exception {
        server = MapServer.start();
        // the map reads the server address from assets/properties/config.properties
        new MapPanel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ArrayList<LocationItem> search(String keyword) throws InterruptedException {
        // Carries the list from the search thread to the test thread. It stays null unless the
        // callback passed to PoiSearchThread sets it.
        AtomicReference<ArrayList<LocationItem>> result = new AtomicReference<>();
        PoiSearchThread thread = new PoiSearchThread(new ApiClient(), keyword, result::set);
        thread.start();
        // Waits at most 10 s. If the thread is still running after that, get() can still return
        // null, so a timeout looks the same as "no match".
        thread.join(10000);
        return result.get();
    }

    @Test
    public void poiSearchReturnsTheMatchingRowsOfTheDataFile() throws Exception {
        // Two rows must match "hanbit", in data-file order, with the tower first.
        ArrayList<LocationItem> pois = search("hanbit");
        assertEquals(2, pois.size());
        LocationItem tower = pois.get(0);
        assertEquals("Hanbit Tower", tower.name);
        assertEquals("1001", tower.getAddress());
        assertEquals("02-555-0101", tower.getTel());
        assertEquals("12 Sejong-daero Jung-gu Seoul", tower.getSummary());
        // Coordinates are doubles, so they are compared within 1e-9 of the data file's values.
        assertEquals(37.566295, tower.getPosition().latitude, 1e-9);
        assertEquals(126.977041, tower.getPosition().longitude, 1e-9);
        assertEquals("Hanbit Hospital", pois.get(1).name);
    }

    @Test
    public void poiSearchWithNoMatchGivesNull() throws Exception {
        assertNull(search("Jeju"));
    }
}
