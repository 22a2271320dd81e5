package app.car.socket;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import headunit.HeadUnit;

// Test support for the start: prints the app's side of the car link (each frame it gets from the car
// and sends to it, keep-alives aside) and keeps the commands it sent.
@Implements(value = SocketService.class, isInAndroidSdk = false)
public class ShadowSocketService {
    /**
     * Static and never cleared here. It is synchronized because the receiver thread adds to it
     * while a test thread reads it in awaitSent.
     */
    public static final List<Integer> sent = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    SocketService real;

    @Implementation
    protected void dispatch(byte[] data, int length) {
        // A null frame is passed on to the real method without printing. Command 1 is left out of
        // the log.
        if (data != null && data[0] != 1) System.out.println("[app] car -> phone: " + HeadUnit.describe(data, length));
        // @Direct calls the real method, not this shadow, so there is no recursion.
        reflector(SocketServiceReflector.class, real).dispatch(data, length);
    }

    @Implementation
    protected static void sendPacket(byte[] frame) {
        if (frame[0] != 2) System.out.println("[app] phone -> car: " + HeadUnit.describe(frame, frame.length));
        // Every sent command is recorded, including those not printed. The value comes from a
        // signed byte, so commands above 127 are stored as negatives.
        sent.add((int) frame[0]);
        reflector(SocketServiceReflector.class).sendPacket(frame);
    }

    // Whether the app sent a frame with that command within timeoutMs, running its main looper meanwhile.
    public static boolean awaitSent(int cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!sent.contains(cmd) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return sent.contains(cmd);
    }

    @ForType(SocketService.class)
    interface SocketServiceReflector {
        @Direct
        void dispatch(byte[] data, int length);

        @Static
        @Direct
        void sendPacket(byte[] frame);
    }
}
