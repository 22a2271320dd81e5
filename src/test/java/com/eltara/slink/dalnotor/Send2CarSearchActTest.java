/*
 * Runs a destination search from MainPage's send-to-car menu against a MapServer started by the
 * test. It then either picks the first result and sends it to a loopback UDP socket, or handles
 * the no-result dialog. The search answers on a worker thread, so nextStarted and the dialog wait
 * loop alternate sleeping with idling the main looper until the expected intent or dialog appears
 * or ten seconds pass. tearDown destroys the search activity, stops the server, closes the socket
 * and resets SocketService.started and AppHolder.hostAddress; it checks each resource for null
 * because a test can fail before creating it.
 */
package com.eltara.slink.dalnotor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import mapserver.MapServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.car.socket.SocketService;
import app.map.view.WebMercator;
import app.slink.transfer.AppHolder;
import app.slink.transfer.RouteSettings;

@RunWith(RobolectricTestRunner.class)
public class Send2CarSearchActTest {

    private MapServer server;
    private DatagramSocket car;
    /**
     * Held in a field so tearDown can destroy it even when an assertion fails.
     */
    private ActivityController<Send2CarSearchAct> search;

    @After
    public void tearDown() {
        if (search != null) search.pause().stop().destroy();
        if (server != null) server.stop();
        if (car != null) car.close();
        SocketService.started = false;
        AppHolder.hostAddress = null;
    }

    // Searches through the stand-in map server; the answer comes on the search's worker thread.
    private void searchFor(String keyword) throws Exception {
        // Started before MainPage and the search screen are built, so the server is already
        // listening when they start up.
        server = MapServer.start();
        RouteSettings.defaultEntryType = 2;
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.btn_menu_send2car).performClick();
        search = Robolectric.buildActivity(Send2CarSearchAct.class, shadowOf(main).getNextStartedActivity()).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!WebMercator.authorized && System.currentTimeMillis() < end) Thread.sleep(50);
        search.get().searchEdit.setText(keyword);
        search.get().searchButton.performClick();
    }

    /**
     * Polls every 50 ms for up to ten seconds, idling the main looper each time so that results
     * posted from the worker thread get handled; it returns null if nothing started in time.
     */
    private Intent nextStarted() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(search.get()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void searchedDestinationIsPickedAndSentToTheCar() throws Exception {
        searchFor("Hanbit");
        ActivityController<Send2CarResultAct> result = Robolectric.buildActivity(Send2CarResultAct.class, nextStarted()).setup();
        ((ListView) result.get().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityController<Send2CarRunAct> run =
                Robolectric.buildActivity(Send2CarRunAct.class, shadowOf(result.get()).getNextStartedActivity()).setup();

        car = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        SocketService.carPort = car.getLocalPort();
        car.setSoTimeout(5000);
        // With started true and a loopback host, the send click goes out as a frame straight away.
        SocketService.started = true;
        AppHolder.hostAddress = "127.0.0.1";
        run.get().findViewById(R.id.btn_send2car).performClick();
        DatagramPacket frame = new DatagramPacket(new byte[256], 256);
        car.receive(frame);
        // Here the first frame received is the destination frame, unlike the connect case, where
        // other answers can arrive first.
        assertEquals(0x20, frame.getData()[0]);
        // Byte 8 gives the name's length, and the name is read as UTF-8 from byte 9.
        assertEquals("Hanbit Tower", new String(frame.getData(), 9, frame.getData()[8], "UTF-8"));
        run.pause().stop().destroy();
        result.pause().stop().destroy();
    }

    @Test
    public void searchWithNoMatchShowsItsDialogAndReturnsToTheSearchPanel() throws Exception {
        searchFor("Nowhere at all");
        long end = System.currentTimeMillis() + 10000;
        // Waits in the same way for the no-result dialog, because it also comes from the worker
        // thread's answer.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared with the screen's no-result text.
        assertEquals("검색결과가 없습니다.", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog shows the main panel again, hides the search panel and clears the
        // typed keyword.
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.main).getVisibility());
        assertEquals(View.GONE, search.get().findViewById(R.id.search).getVisibility());
        assertEquals("", search.get().searchEdit.getText().toString());
    }
}
