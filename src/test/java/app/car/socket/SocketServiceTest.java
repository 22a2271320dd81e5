/*
 * Robolectric tests that run SocketService's receiver against a head unit on local ports from
 * LinkFixture and check the frames exchanged. Each test connects, usually waits for command 40 as
 * a sign the link is up, then sends commands and waits for replies with link.await, which also
 * runs the main looper. setUp marks the app as open, and tearDown closes the fixture, resetting
 * the static SocketService and AppHolder state the next test relies on.
 */
package app.car.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.core.AppServices;
import app.gartarel.map.MapDownloadManager;
import app.media2.DeviceUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
    Application app;
    LinkFixture link;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // appState 1 marks the app as open, as MainPage.setupPage does. The exit test expects it
        // to drop back to 0.
        AppServices.appState = 1;
    }

    void connect() throws Exception {
        link = new LinkFixture();
        link.unit.start();
        // The head unit starts before the receiver, as when the car is already on when the app
        // starts listening.
        new SocketService().startReceiver(app);
    }

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void modelRequestIsAnsweredInAFrame() throws Exception {
        connect();
        assertNotNull(link.await(40));
        link.unit.send(16, 1, new byte[0]);
        byte[] frame = link.await(17);
        assertNotNull(frame);
        byte[] model = Arrays.copyOf(Build.MODEL.getBytes("UTF-8"), 16);
        // The reply layout checked here: byte 0 is the command, bytes 1-4 the model name's length,
        // bytes 5-6 the value 16, byte 7 the checksum, and bytes 8-23 the model name, zero-padded
        // or cut to 16 bytes.
        assertEquals(24, frame.length);
        assertEquals(Build.MODEL.length(), ByteBuffer.wrap(frame, 1, 4).getInt());
        assertEquals(16, ByteBuffer.wrap(frame, 5, 2).getShort());
        assertArrayEquals(model, Arrays.copyOfRange(frame, 8, 24));
        // The checksum is computed over the frame with its own byte set to zero, so the sent value
        // is saved and the byte cleared before recomputing.
        byte sent = frame[7];
        frame[7] = 0;
        assertEquals(DeviceUtil.checksum(frame), sent);
    }

    @Test
    public void keptDestinationAndBookmarksGoOutAtFirstConnect() throws Exception {
        // A kept destination named Home and a bookmark flag are stored before connecting, so the
        // first connect sends both.
        app.getSharedPreferences("send2car", 0).edit().putBoolean("isExistSend2Car", true).putBoolean("isExistBookmark", true)
                .putString("send2CarItemName", "Home").putString("send2CarItemRpFlag", "1")
                .putString("send2CarItemPosX", "37.5").putString("send2CarItemPosY", "127.0").commit();
        connect();
        byte[] item = link.await(0x20);
        assertNotNull(item);
        // Byte 8 holds the name length (4 for Home), the name starts at byte 9, and a double read
        // at byte 14 equals 37.5.
        assertEquals(4, item[8]);
        assertEquals("Home", new String(item, 9, 4, "UTF-8"));
        assertEquals(37.5, ByteBuffer.wrap(item, 14, 8).getDouble(), 0);
        assertNotNull(link.await(0x22));
        assertNotNull(link.await(40));
        // The default of true shows the app stored false after sending, so the kept destination
        // goes out only once.
        assertFalse(app.getSharedPreferences("send2car", 0).getBoolean("isExistSend2Car", true));
    }

    @Test
    public void exitAnswersAndEndsTheSession() throws Exception {
        connect();
        assertNotNull(link.await(40));
        link.unit.send(24, 1, new byte[0]);
        assertNotNull(link.await(25));
        // After exit reply 25, the session is over: appState is 0, started is false, and MainPage
        // was started with FinishSelf.
        assertEquals(0, AppServices.appState);
        assertFalse(SocketService.started);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eltara.slink.MainPage", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("FinishSelf", false));
    }

    @Test
    public void accStatusGoesOutAsSetWhenTheLinkAppRuns() throws Exception {
        ActivityManager.RunningAppProcessInfo linkApp = new ActivityManager.RunningAppProcessInfo();
        linkApp.processName = "com.skplanet.tmaplink";
        // Listing a running process with the map-link app's name makes the status frame (command
        // 6) carry 1 in bytes 1-4.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(linkApp));
        connect();
        byte[] status = link.await(6);
        assertNotNull(status);
        assertEquals(1, ByteBuffer.wrap(status, 1, 4).getInt());
    }

    @Test
    public void aBadPacketLeavesTheReceiverRunning() throws Exception {
        connect();
        assertNotNull(link.await(40));
        link.unit.send(39, 1, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 });
        // The pause lets the unparsable command 39 reach the receiver before the 18/19 probe,
        // whose reply proves the loop kept running.
        Thread.sleep(200);
        link.unit.send(18, 1, new byte[0]);
        assertNotNull(link.await(19));
    }

    @Test
    public void aDataListKeepsAUrlOfMoreThan127Bytes() throws Exception {
        MapDownloadManager.dataList = null;
        connect();
        assertNotNull(link.await(40));
        link.unit.sendVersionList();
        // The URL is 22 + 120 + 14 = 156 characters. As a Java byte its length prefix is -100, so
        // the test checks the length is read unsigned.
        String url = "http://127.0.0.1/maps/" + "0123456789".repeat(12) + "/SKMAP_POI.zip";
        ByteBuffer list = ByteBuffer.allocate(200).putLong(2500).putInt(1);
        list.put((byte) 9).put("SKMAP_POI".getBytes()).put((byte) url.length()).put(url.getBytes());
        list.put((byte) 1).put((byte) 9).put("SKMAP_POI".getBytes()).put((byte) 4).put("2500".getBytes());
        link.unit.send(39, 1, Arrays.copyOf(list.array(), list.position()));
        // The 18/19 exchange sent after the list shows the receiver has got past command 39 before
        // dataList is checked.
        link.unit.send(18, 1, new byte[0]);
        assertNotNull(link.await(19));
        assertEquals(url, MapDownloadManager.dataList.get(0).url);
    }

    @Test
    public void aFrameFromAnotherAddressIsNotTakenAsTheCars() throws Exception {
        MapDownloadManager.versionList = null;
        connect();
        assertNotNull(link.await(40));
        try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            byte[] frame = { 37, 0, 0, 0, 1, 0, 10, 0, 0, 0, 0, 1, 3, 'P', 'O', 'I', 1, '2' };
            other.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), SocketService.listenPort));
        }
        link.unit.send(18, 1, new byte[0]);
        assertNotNull(link.await(19));
        // versionList stays null, so the receiver did not act on the frame from the other address.
        assertNull(MapDownloadManager.versionList);
    }

    @Test
    public void aStoppedReceiverStartsAgain() throws Exception {
        connect();
        assertNotNull(link.await(40));
        // The flag alone stops the receiver. The 3 s wait lets its loop end before a second
        // receiver starts on the same port.
        SocketService.stopRequested = true;
        Thread.sleep(3000);
        new SocketService().startReceiver(app);
        while (SocketService.receiveSocket == null) Thread.sleep(50);
        link.unit.send(18, 1, new byte[0]);
        assertNotNull(link.await(19));
    }
}
