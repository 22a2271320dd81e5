/*
 * Follows a bookmark from its creation on Send2CarRunAct, through its listing on
 * Send2CarBookMarkAct and the sending of the list to a local UDP socket that acts as the car, to
 * its deletion in edit mode. SocketService's static port and started flag, together with
 * AppHolder.hostAddress, direct the send to that socket. tearDown closes the socket and resets the
 * flag and the host so that later tests do not send to it.
 */
package com.eltara.slink.dalnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.eltara.slink.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.car.socket.SocketService;
import app.db.bookmark.BookmarkDao;
import app.model.PlaceInfo;
import app.slink.transfer.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class Send2CarBookMarkActTest {

    /**
     * Receiving socket on the loopback address; it stays null until the send step.
     */
    private DatagramSocket car;

    @After
    public void tearDown() {
        if (car != null) car.close();
        SocketService.started = false;
        AppHolder.hostAddress = null;
    }

    @Test
    public void bookmarkAddedOnDestinationIsListedSentAndDeleted() throws Exception {
        PlaceInfo place = new PlaceInfo("Seoul Station", "1001", 37.5547, 126.9706, "02-123-4567", (byte) 1);
        place.summary = "Jung-gu, Seoul";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Send2CarRunAct.class).putExtra("data", place);
        ActivityController<Send2CarRunAct> run = Robolectric.buildActivity(Send2CarRunAct.class, intent).setup();
        run.get().findViewById(R.id.btnAddBookmark).performClick();
        assertTrue(run.get().findViewById(R.id.btnAddBookmark).isActivated());
        // The run activity is destroyed before the bookmark screen is built, so the list has to
        // read the bookmark from storage.
        run.pause().stop().destroy();

        ActivityController<Send2CarBookMarkAct> marks = Robolectric.buildActivity(Send2CarBookMarkAct.class).setup();
        ListView list = marks.get().findViewById(R.id.listBookmark);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Seoul Station", ((PlaceInfo) list.getAdapter().getItem(0)).getName());

        // With the car connected the whole list goes to it as one 0x22 frame.
        car = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        SocketService.carPort = car.getLocalPort();
        // The five-second timeout makes receive throw and fail the test, instead of hanging, if no
        // frame arrives.
        car.setSoTimeout(5000);
        SocketService.started = true;
        AppHolder.hostAddress = "127.0.0.1";
        // With started set and the host pointing at loopback, the send goes to this socket.
        marks.get().findViewById(R.id.btn_send).performClick();
        // The buffer is larger than the single expected frame, because a datagram longer than its
        // buffer is truncated.
        DatagramPacket frame = new DatagramPacket(new byte[2000], 2000);
        car.receive(frame);
        assertEquals(0x22, frame.getData()[0]);
        // With one bookmark listed, the test expects 1 at index 11.
        assertEquals(1, frame.getData()[11]);

        marks.get().findViewById(R.id.btn_edit_bookmark).performClick();
        ListView edit = marks.get().findViewById(R.id.listBookmarkEdit);
        // Item 0 of the edit list is selected; a null view is enough for the click.
        edit.performItemClick(null, 0, 0);
        marks.get().findViewById(R.id.btnDel).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // The delete removes the row from the bookmark DAO as well as from the adapter.
        assertTrue(new BookmarkDao(marks.get()).getAllBookmarks().isEmpty());
        marks.pause().stop().destroy();
    }
}
