package pcsync;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Stands in for the PC sync program that talks to the phone app's PC sync server
 * (app.network.DiscoveryService on UDP 8988, app.network.ClientThread on TCP 8989).
 * It speaks the "CPNS" packets: announces itself over UDP and waits for the phone's reply,
 * logs in, makes a folder, uploads a file, lists that folder and the user's media lists, fetches
 * thumbnails, downloads the file back and compares the bytes, moves it and deletes it, printing
 * each reply it gets.
 *
 * Run: java stubs/pcsync/PcSyncClient.java [host [replyPort]]   (defaults 127.0.0.1 8990)
 * The app must send its discovery reply to that port: start it with -Dpcsync.replyPort=8990.
 */
public class PcSyncClient implements Closeable {
    public static final int UDP_PORT = 8988;
    public static final int TCP_PORT = 8989;
    static final String[] KEYS = {"pc user", "pc session key 1", "pc session key 2"};

    public final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;
    int nextId = 1;

    public PcSyncClient(String host, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 5000);
        socket.setSoTimeout(15000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    static void log(String text) {
        System.out.println("[pcsync] " + text);
    }

    /** A request being built: 16-byte header, then the body; the length at 6 is set by done(). */
    public static class Req {
        final ByteBuffer buf;

        public Req(int cmd, int capacity) {
            buf = ByteBuffer.allocate(16 + capacity);
            buf.put("CPNS".getBytes(StandardCharsets.US_ASCII)).putShort((short) 0x0101).putInt(0)
                    .putShort((short) cmd).putInt(0);
        }

        public Req(int cmd) {
            this(cmd, 4096);
        }

        public Req u8(int v) { buf.put((byte) v); return this; }
        public Req i16(int v) { buf.putShort((short) v); return this; }
        public Req i32(int v) { buf.putInt(v); return this; }
        public Req i64(long v) { buf.putLong(v); return this; }
        public Req raw(byte[] b) { buf.put(b); return this; }

        public Req str(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
            buf.putShort((short) b.length).put(b);
            return this;
        }

        public Req keys() {
            for (String k : KEYS) str(k);
            return this;
        }

        public byte[] done() {
            buf.putInt(6, buf.position());
            return Arrays.copyOf(buf.array(), buf.position());
        }
    }

    /** One packet from the phone, read from its body (after the 16-byte header). */
    public static class Reply {
        public final int cmd;
        final ByteBuffer buf;

        Reply(byte[] packet, int length) {
            buf = ByteBuffer.wrap(packet, 0, length);
            if (packet[0] != 'C' || packet[1] != 'P' || packet[2] != 'N' || packet[3] != 'S')
                throw new IllegalStateException("not a CPNS packet");
            cmd = buf.getShort(10);
            buf.position(16);
        }

        public int u8() { return buf.get() & 0xff; }
        public int i16() { return buf.getShort() & 0xffff; }
        public int i32() { return buf.getInt(); }
        public long i64() { return buf.getLong(); }

        public byte[] bytes(int n) {
            byte[] b = new byte[n];
            buf.get(b);
            return b;
        }

        public String str() {
            return new String(bytes(i16()), StandardCharsets.UTF_16LE);
        }
    }

    public void send(byte[] packet) throws IOException {
        out.write(packet);
        out.flush();
    }

    public Reply read() throws IOException {
        byte[] head = new byte[16];
        in.readFully(head);
        int length = ByteBuffer.wrap(head).getInt(6);
        byte[] packet = Arrays.copyOf(head, length);
        in.readFully(packet, 16, length - 16);
        return new Reply(packet, length);
    }

    Reply expect(int cmd) throws IOException {
        Reply r = read();
        if (r.cmd != cmd) throw new IOException("expected reply " + cmd + ", got " + r.cmd);
        return r;
    }

    byte[] cmdId() {
        return ByteBuffer.allocate(4).putInt(nextId++).array();
    }

    static void skipKeys(Reply r) {
        r.str();
        r.str();
        r.str();
    }

    /** Command 1: sessions, PC name, group, MAC, flag, password, nick, ss, ip. */
    public static byte[] announcePacket(String pcName, byte[] mac) {
        return new Req(1).i16(1).i16(1).str(pcName).str("WORKGROUP").i16(mac.length).raw(mac).u8(1)
                .str("").str("pc").str("").str("127.0.0.1").done();
    }

    /** Announce (command 1) from a UDP socket bound to replyPort; returns the phone's reply 2, or null. */
    public static Reply announce(String host, int replyPort, String pcName, byte[] mac, int timeoutMs) throws IOException {
        try (DatagramSocket udp = new DatagramSocket(replyPort)) {
            udp.setSoTimeout(timeoutMs);
            byte[] packet = announcePacket(pcName, mac);
            udp.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), UDP_PORT));
            log("announce sent as " + pcName);
            byte[] buf = new byte[1024];
            DatagramPacket answer = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(answer);
            } catch (SocketTimeoutException e) {
                log("no discovery reply on port " + replyPort);
                return null;
            }
            Reply r = new Reply(buf, answer.getLength());
            int srv = r.i16(), cli = r.i16();
            String pc = r.str(), sender = r.str();
            byte[] phoneMac = r.bytes(r.i16());
            log("discovery reply " + r.cmd + " from " + answer.getAddress().getHostAddress() + ": sessions " + srv + "/" + cli
                    + ", name '" + pc + "', kind '" + sender + "', mac " + hex(phoneMac));
            r.buf.position(16);
            return r;
        }
    }

    /** Bye (command 3): the phone marks this PC inactive and drops its connections. */
    public static void bye(String host, String pcName, byte[] mac) throws IOException {
        try (DatagramSocket udp = new DatagramSocket()) {
            byte[] packet = new Req(3).i16(1).i16(1).str(pcName).str("WORKGROUP").i16(mac.length).raw(mac).str("").done();
            udp.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), UDP_PORT));
            log("bye sent");
        }
    }

    public String login(String user, String password) throws IOException {
        send(new Req(1282).str("").str(user).str(password).done());
        Reply r = expect(1283);
        String session = r.str();
        log("login reply: session " + session + ", '" + r.str() + "', user '" + r.str() + "'");
        return session;
    }

    public int mkdir(int mediaType, String path) throws IOException {
        send(new Req(39).raw(cmdId()).u8(mediaType).str(path).keys().done());
        Reply r = expect(40);
        r.bytes(4);
        int resp = r.u8();
        log("mkdir reply: resp " + resp + " (0 made, 1 exists, 2 failed), path '" + r.str() + "'");
        return resp;
    }

    /** Listing (command 17); each entry as "type size duration date path title". */
    public List<String> list(String dir, int listType) throws IOException {
        return list(dir, listType, 500);
    }

    /** Listing (command 17) of at most limit entries. */
    public List<String> list(String dir, int listType, int limit) throws IOException {
        send(new Req(17).raw(cmdId()).str(dir).u8(listType).i32(7).i32(0).i32(limit).i64(0).keys().done());
        Reply r = expect(18);
        r.bytes(4);
        int resp = r.u8(), count = r.i32();
        r.i32();
        log("list " + listType + " '" + dir + "' reply: resp " + resp + ", " + count + " entries, url " + r.str());
        List<String> entries = new ArrayList<>();
        int flag = resp == 0 && count > 0 ? 0 : 4;
        while (flag != 4) {
            Reply c = expect(19);
            c.bytes(4);
            flag = c.u8();
            c.i32();
            int n = c.i32();
            for (int i = 0; i < n; i++) {
                String e = c.u8() + " " + c.i64() + " " + c.i64() + " " + c.i64() + " " + c.str() + " " + c.str();
                log("  " + e);
                entries.add(e);
            }
        }
        return entries;
    }

    /** Thumbnails (command 21); the length of each thumbnail in order (0 = none). */
    public List<Integer> thumbnails(int mediaType, String... paths) throws IOException {
        Req q = new Req(21).raw(cmdId()).u8(mediaType).i32(paths.length);
        for (String p : paths) q.str(p);
        send(q.keys().done());
        List<Integer> lengths = new ArrayList<>();
        while (lengths.size() < paths.length) {
            Reply r = expect(22);
            r.bytes(4);
            r.u8();
            int n = r.i32();
            for (int i = 0; i < n; i++) {
                String p = r.str();
                int len = r.i32();
                r.bytes(len);
                log("thumbnail reply: '" + p + "' " + len + " bytes");
                lengths.add(len);
            }
        }
        return lengths;
    }

    /** Upload (command 25, flags 0) then the 27 chunks; returns {resp, saved path}. */
    public String[] upload(int mediaType, String remotePath, byte[] data) throws IOException {
        byte[] id = cmdId();
        send(new Req(25).raw(id).i16(0).u8(mediaType).i64(data.length).str("C:/pc/" + remotePath).str(remotePath).keys().done());
        Reply r = expect(26);
        r.bytes(4);
        r.i16();
        r.u8();
        r.i64();
        r.str();
        String saved = r.str();
        int resp = r.u8();
        log("upload reply: resp " + resp + " (0 ok, 1 refused, 2 no space), saved as '" + saved + "'");
        if (resp != 0) return new String[]{String.valueOf(resp), saved};
        int chunk = 150000, total = Math.max(1, (data.length + chunk - 1) / chunk);
        for (int i = 0; i < total; i++) {
            int from = i * chunk, n = Math.min(chunk, data.length - from);
            send(new Req(27, n + 512).raw(id).i16(1).i32(total).i32(i).keys().i32(n).raw(Arrays.copyOfRange(data, from, from + n)).done());
        }
        Reply end = expect(28);
        log("upload done: close notice code " + end.i32() + "/" + end.i16() + "/" + end.u8() + ", " + data.length + " bytes in " + total + " chunks");
        return new String[]{"0", saved};
    }

    /** Download (command 25, flags 1): the phone streams the file in 27 chunks; null when refused. */
    public byte[] download(int mediaType, String phonePath) throws IOException {
        send(new Req(25).raw(cmdId()).i16(1).u8(mediaType).i64(0).str(phonePath).str("C:/pc/download").keys().done());
        Reply r = expect(26);
        r.bytes(4);
        r.i16();
        r.u8();
        long size = r.i64();
        r.str();
        r.str();
        int resp = r.u8();
        log("download reply: resp " + resp + ", size " + size);
        if (resp != 0) return null;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int index = -1, total = 1;
        while (index < total - 1) {
            Reply c = expect(27);
            c.bytes(4);
            c.i16();
            total = c.i32();
            index = c.i32();
            skipKeys(c);
            data.write(c.bytes(c.i32()));
        }
        log("download done: " + data.size() + " bytes in " + total + " chunks");
        return data.toByteArray();
    }

    public int move(int mediaType, String src, String dst) throws IOException {
        send(new Req(37).raw(cmdId()).str(src).str(dst).u8(mediaType).keys().done());
        Reply r = expect(38);
        r.bytes(4);
        int resp = r.u8();
        log("move reply: resp " + resp + " (0 ok, 1 failed, 2 no source, 3 no type), '" + r.str() + "' -> '" + r.str() + "'");
        return resp;
    }

    public int delete(int mediaType, String path) throws IOException {
        send(new Req(29).raw(cmdId()).str(path).u8(mediaType).keys().done());
        Reply r = expect(30);
        r.bytes(4);
        int resp = r.u8();
        log("delete reply: resp " + resp + " (0 ok, 1 failed, 2 not found), '" + r.str() + "', type " + r.u8());
        return resp;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(s.length() > 0 ? ":" : "").append(String.format("%02x", x));
        return s.toString();
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int replyPort = args.length > 1 ? Integer.parseInt(args[1]) : 8990;
        byte[] mac = {0x02, 0x11, 0x22, 0x33, 0x44, 0x55};
        announce(host, replyPort, "PCSYNC-STANDIN", mac, 3000);
        byte[] data = new byte[200000];
        new Random(8).nextBytes(data);
        boolean ok;
        try (PcSyncClient pc = new PcSyncClient(host, TCP_PORT)) {
            pc.login("pcuser", "secret");
            pc.mkdir(5, "pcsync");
            String saved = pc.upload(5, "pcsync/sample.bin", data)[1];
            pc.list("pcsync", 5);
            for (int type : new int[]{49, 33, 17}) pc.list("", type);
            pc.thumbnails(4, saved);
            byte[] back = pc.download(5, saved);
            ok = Arrays.equals(data, back);
            log(ok ? "downloaded bytes match the upload" : "downloaded bytes DIFFER from the upload");
            String moved = saved.substring(0, saved.lastIndexOf('/') + 1) + "moved.bin";
            ok &= pc.move(5, saved, moved) == 0;
            ok &= pc.delete(5, moved) == 0;
        }
        bye(host, "PCSYNC-STANDIN", mac);
        System.exit(ok ? 0 : 1);
    }
}
