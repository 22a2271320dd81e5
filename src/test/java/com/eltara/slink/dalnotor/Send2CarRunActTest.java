/*
 * Sends a place from Send2CarRunAct while no car is connected and accepts the dialog that offers
 * to keep it. It then acts out a car connecting, so that SocketService sends the kept destination
 * to a loopback UDP socket. tearDown closes the socket and resets SocketService's started and stop
 * flags and AppHolder.hostAddress, because these statics would otherwise carry over into other
 * tests.
 */
package com.eltara.slink.dalnotor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import app.car.socket.SocketService;
import app.model.PlaceInfo;
import app.slink.transfer.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class Send2CarRunActTest {

    /**
     * Loopback socket that receives the phone's frames.
     */
    private DatagramSocket car;

    @After
    public void tearDown() {
        if (car != null) car.close();
        SocketService.started = false;
        SocketService.stopRequested = false;
        AppHolder.hostAddress = null;
    }

    @Test
    public void destinationKeptWithoutCarIsSentWhenCarConnects() throws Exception {
        PlaceInfo place = new PlaceInfo("Seoul Station", "1001", 37.5547, 126.9706, "02-123-4567", (byte) 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Send2CarRunAct.class).putExtra("data", place);
        ActivityController<Send2CarRunAct> run = Robolectric.buildActivity(Send2CarRunAct.class, intent).setup();
        // started is left false here, unlike in the tests that expect an immediate frame, so the
        // click opens the dialog.
        run.get().findViewById(R.id.btn_send2car).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog puts the kept-for-later text in the forwarding line.
        assertEquals(run.get().getString(R.string.s2c_send_temp),
                ((TextView) run.get().findViewById(R.id.txt_forwading_info)).getText().toString());
        // The activity is destroyed before the car connects, so the destination has to come from
        // where it was kept and not from the live screen.
        run.pause().stop().destroy();

        // The car connects: its command 1 makes the phone send the kept destination.
        car = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        SocketService.carPort = car.getLocalPort();
        car.setSoTimeout(5000);
        AppHolder.hostAddress = "127.0.0.1";
        // dispatch handles this eight-byte packet as if it had arrived from the car, without
        // SocketService having been started.
        new SocketService(RuntimeEnvironment.getApplication()).dispatch(new byte[] {1, 0, 0, 0, 1, 0, 0, 0}, 8);
        // Idling runs the work that dispatch posted to the main thread before the socket is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatagramPacket frame = new DatagramPacket(new byte[256], 256);
        // Other answers to the car's command may come first; the destination is the 0x20 frame.
        do car.receive(frame); while (frame.getData()[0] != 0x20);
        // Byte 8 is read as the length of the name, and the UTF-8 name starts at byte 9.
        assertEquals("Seoul Station", new String(frame.getData(), 9, frame.getData()[8], "UTF-8"));
    }
}
