package app.car.socket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.receiver.HotspotManager;
import app.slink.transfer.AppHolder;
import app.slink.transfer.UploadTask;
import headunit.HeadUnit;

import java.io.IOException;
import java.net.ServerSocket;

// Test support: the stand-in head unit on free local ports, with the app's link ports pointed at it
// (the head unit starts with unit.start(), as when the car is switched on).
public class LinkFixture {
    public final HeadUnit unit;

    public LinkFixture() throws IOException {
        HotspotManager.registered = false; // a fresh application: nothing registered on it yet
        AppHolder.mapCheckDone = false;
        // The ports are taken from the OS before the head unit is built, because it receives them
        // as constructor arguments and the app reads them from these statics.
        SocketService.listenPort = freePort();
        SocketService.carPort = freePort();
        UploadTask.port = freePort();
        unit = new HeadUnit(SocketService.listenPort, SocketService.carPort, UploadTask.port, freePort());
    }

    /**
     * Port 0 makes the OS choose a free port. The socket closes on return so the port can be
     * reused, though another process could take it in between.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // The first frame with that command the head unit got, running the app's main looper meanwhile.
    public byte[] await(int cmd) {
        // Waits up to 8 s in 50 ms slices and idles the main looper between slices so work the app
        // posted can run. Returns null on timeout.
        long end = System.currentTimeMillis() + 8000;
        byte[] frame = null;
        while (frame == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            frame = unit.await(cmd, 50);
        }
        return frame;
    }

    // Ends the head unit and the app's receiver.
    public void close() throws InterruptedException {
        if (unit.running) unit.close();
        // The stop flag is set before the socket is closed, so it is already set when the receiver
        // sees the close.
        SocketService.stopRequested = true;
        if (SocketService.receiveSocket != null) SocketService.receiveSocket.close();
        // the receiver may be inside a keep-alive's handling (three 200 ms waits); let it end
        // before a next test resets stopRequested and opens a new socket
        Thread.sleep(1000);
        // These statics are reset after the wait, so the next fixture starts with no socket and
        // not started.
        SocketService.receiveSocket = null;
        SocketService.started = false;
        AppHolder.hostAddress = null;
    }
}
