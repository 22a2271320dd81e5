/*
 * Starts a DiscoveryService for each test and talks to it on the loopback as a PC would, through
 * PcSyncClient, using UDP announces and TCP requests. Before each test, the shared transfer queue
 * is emptied and storage is given free space. The service gets a free UDP reply port and is waited
 * on until it is both serving and listening. After each test, the flags are cleared and all three
 * sockets are closed so the service threads end, then each peer thread is joined. The tests cover
 * registration, byte-exact file transfer, listing, path rules, resumed uploads, app-private files,
 * partial packets and cut announces.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import app.core.AppServices;
import app.media.MediaLibrary;
import app.media.db.MediaDao;
import app.media.model.MediaItem;
import app.media2.DeviceUtil;
import mediastore.MediaStoreProvider;
import pcsync.PcSyncClient;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding, for the thumbnails
public class DiscoveryServiceTest {
    /**
     * The key expected below, "2:11:22:33:44:55", is these six bytes in hex joined by colons, with
     * the leading zero of 0x02 dropped.
     */
    private static final byte[] MAC = {0x02, 0x11, 0x22, 0x33, 0x44, 0x55};
    private DiscoveryService service;
    private int replyPort;

    @Before
    public void startServer() throws Exception {
        // Reports free blocks for external storage so that uploads find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The queue is static and shared across tests. It is cleared so each test's count starts
        // at zero.
        TransferQueue.entries.clear();
        // Binding port 0 yields a free port, which is released and then handed to the service
        // through a static field before the service is built.
        try (DatagramSocket free = new DatagramSocket(0)) {
            replyPort = free.getLocalPort();
        }
        DiscoveryService.replyPort = replyPort;
        service = new DiscoveryService(RuntimeEnvironment.getApplication());
        // Polls for at most 400 × 50 ms = 20 s.
        for (int i = 0; i < 400 && !(service.serving && service.listening); i++) Thread.sleep(50);
        assertTrue(service.serving && service.listening);
    }

    @After
    public void stopServer() throws Exception {
        service.serving = false;
        service.listening = false;
        // Closing the sockets unblocks the service threads waiting on them, so they can see the
        // cleared flags and end.
        service.serverSocket.close();
        service.receiveSocket.close();
        service.sendSocket.close();
        for (ClientThread peer : service.peers) peer.join(10000);
        // A static reference, cleared so a later test does not reuse this test's DAO.
        AppServices.mediaDao = null;
    }

    @Test
    public void announceRegistersThePcAndIsAnswered() throws Exception {
        PcSyncClient.Reply reply = PcSyncClient.announce("127.0.0.1", replyPort, "TESTPC", MAC, 3000);

        assertNotNull(reply);
        assertEquals(2, reply.cmd);
        assertEquals(1, TransferQueue.entries.size());
        TransferQueue.TransferItem pc = TransferQueue.entries.get(0);
        assertEquals("TESTPC", pc.label);
        assertEquals("2:11:22:33:44:55", pc.key);
        assertEquals("127.0.0.1", pc.detail);
        assertTrue(pc.active);
    }

    @Test
    public void fileGoesUpAndComesBackWithTheSameBytes() throws Exception {
        // Seeded with 1, so the 200,000 bytes are the same on every run.
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            assertEquals(0, pc.mkdir(5, "up"));
            String[] up = pc.upload(5, "up/a.bin", data);

            // A relative upload path lands under the sync root's "Files/" folder.
            File saved = new File(DeviceUtil.syncRoot() + "Files/up/a.bin");
            // up[0] is the status ("0" here) and up[1] is the absolute path saved. The download
            // then asks for that path.
            assertEquals("0", up[0]);
            assertEquals(saved.getAbsolutePath(), up[1]);
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
            assertArrayEquals(data, pc.download(5, up[1]));
        }
    }

    @Test
    public void userPhotoListIsListedForThePcWithItsThumbnail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "DCIM");
        MediaStoreProvider store = MediaStoreProvider.register();
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dir, "a.jpg"), 0);
        MediaLibrary.resolver = app.getContentResolver(); // as the app start (IntroPage) sets it
        MediaItem photo = new MediaItem();
        photo.fileType = 1;
        photo.fileName = "a.jpg";
        photo.parentPath = dir.getPath();
        photo.description = "trip";
        new MediaDao(app).insert(photo);
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            // Each entry must end with a space, the photo's full path, a space and its list name.
            List<String> entries = pc.list("", 49);

            assertEquals(1, entries.size());
            assertTrue(entries.get(0).endsWith(" " + dir + "/a.jpg trip"));
            assertTrue(pc.thumbnails(4, dir + "/a.jpg").get(0) > 0);
            // Every cursor the provider handed out must have been closed by the service.
            for (Cursor c : store.cursors) assertTrue(c.isClosed());
        } finally {
            // Reset in finally so a failing assertion does not leave the resolver or the provider
            // registered for later tests.
            MediaLibrary.resolver = null;
            store.shutdown();
        }
    }

    @Test
    public void pictureListHasAsManyEntriesAsTheLimitAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider store = MediaStoreProvider.register();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"})
            store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(app.getFilesDir(), name), 0);
        MediaLibrary.resolver = app.getContentResolver();
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            // Three pictures exist, and a limit of 2 must give exactly 2 entries.
            assertEquals(2, pc.list("", 4, 2).size());
        } finally {
            MediaLibrary.resolver = null;
            store.shutdown();
        }
    }

    @Test
    public void listingAFolderThatIsNotThereIsAnsweredWithNoEntries() throws Exception {
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            assertTrue(pc.list("nothere", 5).isEmpty());
        }
    }

    @Test
    public void uploadOutsideTheSyncFolderIsRefused() throws Exception {
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            // "../../" climbs out of the sync folder. The answer is status "1" and no file is
            // written there.
            String[] up = pc.upload(5, "../../outside.bin", new byte[10]);

            assertEquals("1", up[0]);
            assertFalse(new File(DeviceUtil.syncRoot() + "Files/../../outside.bin").exists());
        }
    }

    @Test
    public void resumedUploadOfAWholeOrMissingFileIsReceivedFromItsStart() throws Exception {
        byte[] data = "0123456789".getBytes();
        byte[] id = {0, 0, 0, 9};
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            pc.upload(5, "up/r.bin", data);
            // Request 23 announces the upload of a 10-byte file that is already whole on the
            // device. The reply's field after its first 15 bytes is the offset from which the
            // device wants data.
            pc.send(new PcSyncClient.Req(23).raw(id).i16(0).u8(5).i64(data.length).i64(0).str("C:/pc/r.bin").str("up/r.bin").keys().done());
            PcSyncClient.Reply reply = pc.read();
            reply.bytes(15);
            int from = (int) reply.i64();
            // Request 27 sends the rest of the file from that offset. From 0, that is all 10
            // bytes.
            pc.send(new PcSyncClient.Req(27).raw(id).i16(1).i32(1).i32(0).keys().i32(data.length - from)
                    .raw(Arrays.copyOfRange(data, from, data.length)).done());

            assertEquals(28, pc.read().cmd);
            // The file must hold the data exactly once, not the old bytes followed by the new
            // ones.
            assertArrayEquals(data, Files.readAllBytes(new File(DeviceUtil.syncRoot() + "Files/up/r.bin").toPath()));

            // This asks to go on from offset 4 for a file the device does not have. The expected
            // reply offset of 0 means it is received from its start.
            pc.send(new PcSyncClient.Req(23).raw(id).i16(0).u8(5).i64(data.length).i64(4).str("C:/pc/m.bin").str("up/m.bin").keys().done());
            reply = pc.read();
            reply.bytes(15);
            assertEquals(0L, reply.i64());
        }
    }

    @Test
    public void appFilesAreNeitherSentDeletedNorMovedForThePc() throws Exception {
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.txt");
        Files.write(own.toPath(), "mine".getBytes());
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            // The file sits in the app's private files folder. The download gives null, delete and
            // move answer 1, and the file must remain in place.
            assertNull(pc.download(5, own.getPath()));
            assertEquals(1, pc.delete(5, own.getPath()));
            assertEquals(1, pc.move(5, own.getPath(), Environment.getExternalStorageDirectory() + "/own.txt"));
            assertTrue(own.exists());
        }
    }

    @Test
    public void requestIsAnsweredOnlyOnceAllOfItsLengthHasArrived() throws Exception {
        byte[] login = new PcSyncClient.Req(1282).str("").str("user").str("pw").done();
        try (PcSyncClient pc = new PcSyncClient("127.0.0.1", PcSyncClient.TCP_PORT)) {
            // Only the first 20 bytes are sent, so a read must time out within 1.5 s instead of
            // getting an answer.
            pc.send(Arrays.copyOf(login, 20));
            pc.socket.setSoTimeout(1500);
            try {
                pc.read();
                fail("answered a part of a packet");
            } catch (SocketTimeoutException expected) {
            }
            pc.send(Arrays.copyOfRange(login, 20, login.length));
            PcSyncClient.Reply reply = pc.read();

            // Once the rest arrives, the login is answered with command 1283 carrying a
            // 32-character string.
            assertEquals(1283, reply.cmd);
            assertEquals(32, reply.str().length());
        }
    }

    @Test
    public void cutAnnounceRegistersNothing() throws Exception {
        byte[] full = PcSyncClient.announcePacket("CUTPC", new byte[]{2, 9, 9, 9, 9, 9});
        // The announce is sent with its last 26 bytes cut off. A full announce follows, and only
        // the full one may register.
        byte[] cut = Arrays.copyOf(full, full.length - 26);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(cut, cut.length, InetAddress.getLoopbackAddress(), PcSyncClient.UDP_PORT));
        }
        assertNotNull(PcSyncClient.announce("127.0.0.1", replyPort, "TESTPC", MAC, 3000));

        assertEquals(1, TransferQueue.entries.size());
        assertEquals("TESTPC", TransferQueue.entries.get(0).label);
    }
}
