package com.eltara.slink.tmaplink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.car.socket.SocketService;
import app.media2.DeviceUtil;
import app.slink.transfer.AppHolder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class TMapLinkChargeActivityTest {

    // The car: a UDP peer on this machine at the port the app sends to.
    private DatagramSocket car;

    @Before
    public void startCar() throws Exception {
        // Port 0 lets the system pick a free port, and carPort points the app at it.
        car = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        SocketService.carPort = car.getLocalPort();
        AppHolder.hostAddress = "127.0.0.1";
    }

    @After
    public void stopCar() {
        car.close();
        AppHolder.hostAddress = null;
        // The static flags are reset so the next test starts with the link down.
        SocketService.started = false;
    }

    private TMapLinkChargeActivity clickRun() {
        TMapLinkChargeActivity activity = Robolectric.buildActivity(TMapLinkChargeActivity.class).setup().get();
        activity.runButton.performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void runSendsTheRunFrameToTheCar() throws Exception {
        // This marks the car link as up. Without it nothing is sent, as the next test checks.
        SocketService.started = true;
        clickRun();

        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        // A lost frame makes the test fail after 5 s instead of hanging.
        car.setSoTimeout(5000);
        car.receive(packet);
        byte[] frame = {3, 0, 0, 0, 1, 0, 0, 0};
        // Byte 7 is computed from the frame while it still holds 0.
        frame[7] = DeviceUtil.checksum(frame);
        assertArrayEquals(frame, java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
    }

    @Test
    public void runSendsNothingWhileTheCarLinkIsDown() throws Exception {
        clickRun();

        // Half a second of silence is taken to mean nothing was sent.
        car.setSoTimeout(500);
        try {
            car.receive(new DatagramPacket(new byte[64], 64));
            fail("a frame was sent with the car link down");
        } catch (SocketTimeoutException expected) {
        }
    }
}
