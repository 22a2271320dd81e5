package headunit;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the car's head unit (a device these machines lack). It speaks the car side of the
 * UDP control link with the phone app on 127.0.0.1 (keep-alive command 1 every second, requests,
 * ACC, route settings, exit, map version list 37 and data list 39 on request 38), takes the map
 * files the phone uploads over TCP and serves the map files over HTTP with Range. Frames: byte 0
 * command, 1-4 int value, 5-6 payload length, 7 XOR checksum, then the payload (big-endian).
 *
 * Run alone: java -cp target/test-classes headunit.HeadUnit [phonePort carPort uploadPort httpPort]
 * (defaults 7125 17125 17126 17180; start the app with -Dslink.carPort=17125 -Dslink.uploadPort=17126).
 */
public class HeadUnit {
    public static final String[][] MAPS = { // title, version, file size
            { "SKMAP_NETWORK", "20240115", "3000" }, { "SKMAP_SDI", "20240115", "1500" }, { "SKMAP_POI", "20240201", "2500" } };

    public final int phonePort, carPort, uploadPort, httpPort;
    public final File mapDir;
    public final List<byte[]> received = new ArrayList<>();
    public final List<String> uploads = new ArrayList<>();
    public DatagramSocket udp;
    public ServerSocket uploadServer;
    public HttpServer http;
    public volatile boolean running;

    public HeadUnit(int phonePort, int carPort, int uploadPort, int httpPort) throws IOException {
        this.phonePort = phonePort;
        this.carPort = carPort;
        this.uploadPort = uploadPort;
        this.httpPort = httpPort;
        mapDir = Files.createTempDirectory("headunit").toFile();
        for (String[] map : MAPS) {
            byte[] data = new byte[Integer.parseInt(map[2])];
            for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + map[0].length());
            Files.write(new File(mapDir, map[0] + ".zip").toPath(), data);
        }
    }

    public void start() throws IOException {
        running = true;
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", carPort));
        uploadServer = new ServerSocket(uploadPort, 5, InetAddress.getByName("127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 5);
        http.createContext("/", exchange -> {
            File file = new File(mapDir, new File(exchange.getRequestURI().getPath()).getName());
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
            log("http GET " + file.getName() + " Range " + range);
            if (range != null) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            exchange.sendResponseHeaders(range != null ? 206 : 200, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, from, data.length - from);
            }
        });
        http.start();
        thread(this::receive);
        thread(this::acceptUploads);
        thread(() -> {
            while (running) {
                send(1, 1, new byte[0]);
                sleep(1000);
            }
        });
    }

    public void close() {
        running = false;
        udp.close();
        try {
            uploadServer.close();
        } catch (IOException e) {
        }
        http.stop(0);
    }

    // Sends one frame to the phone.
    public synchronized void send(int cmd, int value, byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(8 + payload.length);
        frame.put((byte) cmd).putInt(value).putShort((short) payload.length).put((byte) 0).put(payload);
        byte[] bytes = frame.array();
        bytes[7] = checksum(bytes);
        if (cmd != 1) log("car -> phone: cmd " + cmd + " value " + value + " len " + payload.length);
        try {
            udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), phonePort));
        } catch (IOException e) {
            if (running) log("send failed: " + e);
        }
    }

    public static byte checksum(byte[] frame) {
        byte sum = 0;
        for (byte b : frame) sum ^= b;
        return sum;
    }

    // The first received frame with that command, waiting up to timeoutMs; null if none came.
    public byte[] await(int cmd, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (byte[] frame : received) {
                    if (frame[0] == (byte) cmd) return frame;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    // The version list (37): count, then title and version, each with a one-byte length.
    public void sendVersionList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(4).putInt(MAPS.length).array(), 0, 4);
        for (String[] map : MAPS) {
            text(out, map[0]);
            text(out, map[1]);
        }
        send(37, 1, out.toByteArray());
    }

    // The data list (39): total size, count, then title, url, status, file name (no ".zip"), size text.
    public void sendDataList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long total = 0;
        for (String[] map : MAPS) total += Long.parseLong(map[2]);
        out.write(ByteBuffer.allocate(12).putLong(total).putInt(MAPS.length).array(), 0, 12);
        for (String[] map : MAPS) {
            text(out, map[0]);
            text(out, "http://127.0.0.1:" + httpPort + "/" + map[0] + ".zip");
            out.write(1);
            text(out, map[0]);
            text(out, map[2]);
        }
        send(39, 1, out.toByteArray());
    }

    static void text(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    void receive() {
        byte[] buffer = new byte[65536];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
            if (frame[0] != 2) log("phone -> car: " + describe(frame, frame.length));
            synchronized (received) {
                received.add(frame);
                received.notifyAll();
            }
            if (frame[0] == 38) sendDataList();
        }
    }

    void acceptUploads() {
        while (running) {
            try (Socket socket = uploadServer.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                String[] header = new String[7]; // count, index, "version;fileName", size, info, type, version
                for (int i = 0; i < header.length; i++) header[i] = in.readUTF();
                byte[] data = in.readAllBytes();
                byte[] expected = Files.readAllBytes(new File(mapDir, header[2].substring(header[2].indexOf(';') + 1)).toPath());
                String line = header[2] + " type " + header[5] + " " + data.length + " bytes" + (Arrays.equals(data, expected) ? " (matches)" : " (differs)");
                log("upload " + line);
                synchronized (uploads) {
                    uploads.add(line);
                    uploads.notifyAll();
                }
            } catch (IOException e) {
                if (running) log("upload failed: " + e);
            }
        }
    }

    // "cmd C value V len L" and the payload as text (control bytes as dots); the app's side prints it too.
    public static String describe(byte[] frame, int length) {
        int value = ByteBuffer.wrap(frame, 1, 4).getInt();
        int payload = ByteBuffer.wrap(frame, 5, 2).getShort() & 0xffff;
        String body = length > 8 ? new String(frame, 8, length - 8, StandardCharsets.UTF_8).replace("\0", "") : "";
        return "cmd " + frame[0] + " value " + value + " len " + payload
                + (length > 8 ? " body \"" + body.replaceAll("\\p{Cntrl}", ".") + "\"" : "");
    }

    static void log(String line) {
        System.out.println("[headunit] " + line);
    }

    static void thread(Runnable task) {
        Thread thread = new Thread(task, "headunit");
        thread.setDaemon(true);
        thread.start();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // A session as a car runs it once the phone answers: ask time, model, OS and versions, report
    // ACC, push route settings and announce the map versions.
    public void runSession() {
        if (await(2, 10000) == null) return;
        // One request at a time, each after the answer to the one before.
        for (int cmd : new int[] { 7, 16, 18, 20, 22 }) {
            send(cmd, 1, new byte[0]);
            await(cmd + 1, 3000);
        }
        send(5, 0, new byte[0]);
        await(6, 3000);
        send(41, 1, new byte[] { 1, 2 });
        sendVersionList();
    }

    public static void main(String[] args) throws Exception {
        int[] ports = { 7125, 17125, 17126, 17180 };
        for (int i = 0; i < args.length && i < 4; i++) ports[i] = Integer.parseInt(args[i]);
        HeadUnit unit = new HeadUnit(ports[0], ports[1], ports[2], ports[3]);
        unit.start();
        log("car on 127.0.0.1:" + ports[1] + ", phone at 127.0.0.1:" + ports[0] + ", uploads :" + ports[2] + ", maps http://127.0.0.1:" + ports[3] + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> unit.send(24, 1, new byte[0])));
        while (unit.await(2, 60000) == null) ; // until the phone answers a keep-alive
        unit.runSession();
        Thread.currentThread().join();
    }
}
