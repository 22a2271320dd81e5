/*
 * Runs LAN peer discovery on two background threads. One receives UDP command packets on port
 * 8988; the other accepts TCP connections on port 8989 and runs each as a ClientThread kept in
 * peers. Command 1 and 2 packets are parsed field by field and handed to registerSession, which
 * adds or refreshes a TransferQueue entry; command 1 also gets a unicast reply built in
 * broadcastPacket. Command 3 deactivates the sender's entry and closes its connections. The
 * constructor fills the static localAddress and localId through configureAddresses before starting
 * the threads, because packet handling compares senders against them.
 */
package app.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.media2.DeviceUtil;
import app.media2.LocalIpFinder;
import app.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscoveryService {
    /**
     * Filled by configureAddresses; registerSession ignores packets whose sender address equals
     * it.
     */
    public static String localAddress;
    /**
     * Starts from a system property. configureAddresses replaces it with the subnet broadcast
     * address, or with the property again when detection fails.
     */
    public static String broadcastAddress = System.getProperty("pcsync.broadcastAddress", "192.168.0.255");
    // Port the discovery reply goes to on the sender; a PC on this same machine needs another than 8988
    public static int replyPort = Integer.getInteger("pcsync.replyPort", 8988);
    /**
     * Formatted MAC of this device. Command 1 packets and registrations carrying it are treated as
     * this device's own and dropped.
     */
    public static String localId;
    /**
     * Static, so each new instance replaces it; broadcastPacket reads the device MAC through it.
     */
    public static Context appContext;
    /**
     * Synchronized because the TCP thread adds entries while the UDP thread removes them.
     */
    public List<ClientThread> peers = Collections.synchronizedList(new ArrayList<ClientThread>());
    /**
     * Set true only after the UDP socket binds, and back to false when its loop exits. Clearing it
     * stops the loop only after the next received packet.
     */
    public boolean listening = false;
    /**
     * Same pattern for the TCP accept loop, which checks it after each accepted connection.
     */
    public boolean serving = false;
    public DatagramSocket receiveSocket = null;
    public DatagramSocket sendSocket = null;
    public ServerSocket serverSocket = null;
    public Runnable tcpTask;
    public Runnable udpTask;

    public DiscoveryService(Context context) {
        // new Handler() needs a Looper on the calling thread, so the service must be constructed
        // on such a thread, for example the main thread.
        Handler incomingHandler = new Handler();

        appContext = context;

        tcpTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // If binding fails the task returns before serving is set, so no accept loop
                    // runs.
                    serverSocket = new ServerSocket(8989);
                } catch (IOException ioE){
                    ioE.printStackTrace();
                	return;
                } catch (Exception ex){
                    return;
                }
                serving = true;
                while(serving){
                    try {

                        // accept blocks until a client connects. The thread is listed in peers
                        // before it starts, so a command 3 from that host can find and close it.
                        ClientThread clientThread = new ClientThread(serverSocket.accept());
                        peers.add(clientThread);
                        clientThread.start();
                    }
                    catch (Exception ex){
                        // Any failure ends the loop, including the exception raised when
                        // serverSocket is closed from another thread.
                        break;
                    }
                }
                serving = false;

                // Closes the socket unless it was already closed, which frees port 8989 for a
                // later bind.
                if(!serverSocket.isClosed()){
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        udpTask = new Runnable() {

            @Override
            public void run() {
                try {
                    // If port 8988 is already bound, the task returns with listening still false.
                    receiveSocket = new DatagramSocket(8988);
                } catch (SocketException e1) {
                    e1.printStackTrace();
                    return;
                } catch(Exception ex) {
                    return;
                }
                // One buffer and one packet serve every datagram; packetLen below gives the valid
                // byte count for the current one.
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                // Shared across packets and never cleared, so bytes past the current MAC length
                // keep values from earlier packets. All 50 bytes are passed to formatMac.
                byte[] macBytes = new byte[50];
                listening = true;

                while (listening) {
                    try {
                        receiveSocket.receive(packet);
                    } catch (SocketTimeoutException es) {
                        continue;
                    } catch (SocketException bt) {
                        break;
                    } catch (IOException e) {

                        e.printStackTrace();
                        break;
                    } catch (Exception ex) {
                    	ex.printStackTrace();
                        break;
                    }
                    // Per-packet parse state, reset on each iteration; nextOffset walks through
                    // the variable-length fields.
                    int serverSessionId = 0;
                    int clientSessionId = 0;
                    int len3 = 0;
                    int len4 = 0;
                    int len5 = 0;
                    int nextOffset = 0;
                    int passwordLen = 0;
                    String decodedString = "";
                    String pcName = "";
                    String groupName = "";

                    int packetLen = packet.getLength();
                    int port = packet.getPort();
                    String host = packet.getAddress().getHostAddress();
                    short command = 0;
                    command = DeviceUtil.readCommand(buffer, 0, packet.getLength());
                    // Unknown command values fall to the default branch, and the packet is
                    // ignored.
                    switch (command) {
                        case 1:
                            try {

                                // The first 16 bytes are only passed to readCommand. Two 16-bit
                                // session ids sit at 16 and 18. Then come count-prefixed pcName,
                                // groupName and MAC, a single flags byte, and count-prefixed
                                // password, nickname, ss and ip, each count being a 16-bit byte
                                // length and text being UTF-16LE. Example: a 10-byte pcName ends
                                // at 32, so groupName's count is read at 32 and its text starts at
                                // 34.
                                serverSessionId = DeviceUtil.readInt16(buffer, 16);
                                clientSessionId = DeviceUtil.readInt16(buffer, 18);
                                len3 = DeviceUtil.readInt16(buffer, 20);
                                nextOffset = 22;

                                // Counts are in bytes, so 10 bytes decode to 5 characters. A zero
                                // count, or one not below the packet length, leaves the text
                                // empty, while the offset still advances by the count.
                                if (len3 > 0 && packet.getLength() > len3)
                                    pcName = new String(buffer, 22, len3, "UTF-16LE");
                                else
                                    pcName = "";

                                nextOffset += len3;
                                len4 = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                if (len4 > 0 && packet.getLength() > len4)
                                    groupName = new String(buffer, nextOffset, len4, "UTF-16LE");
                                else
                                    groupName = "";

                                nextOffset += len4;
                                len5 = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;
                                // A MAC count above 50 makes arraycopy throw, and the catch below
                                // then drops the packet.
                                System.arraycopy(buffer, nextOffset, macBytes, 0, len5);

                                String macAddress = DeviceUtil.formatMac(macBytes);

                                // This device's own announcements are dropped here, before the
                                // rest is parsed.
                                if ( macAddress.equals(localId))
                                    break;

                                nextOffset += len5;
                                byte flags = buffer[nextOffset];

                                nextOffset += 1;
                                passwordLen = DeviceUtil.readInt16(buffer, nextOffset);

                                nextOffset += 2;

                                // This check and the next two leave the switch when a field would
                                // run past the received bytes, so a truncated packet is dropped
                                // without registration.
                                if(packetLen < nextOffset + passwordLen)
                            		break;

                                // decoded but not used; a fixed placeholder is registered instead
                                if (passwordLen > 0 && packet.getLength() > passwordLen) {
                                    decodedString = new String(buffer, nextOffset, passwordLen, "UTF-16LE");
                                }

                                nextOffset += passwordLen;

                                if(packetLen < nextOffset + 2)
                            		break;

                                int labelLen = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                if(packetLen < nextOffset + labelLen)
                                    break;

                                String nickStr = "", ss = "";

                                if (labelLen > 0 && packet.getLength() > labelLen)
                                    nickStr = new String(buffer, nextOffset, labelLen, "UTF-16LE").replace("\0", "");

                                nextOffset += labelLen;

                                int ssLen = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                if (ssLen > 0 && packet.getLength() > ssLen)
                                    ss = new String(buffer, nextOffset, ssLen, "UTF-16LE");

                                nextOffset += ssLen;

                                int labelIpLen = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;
                                String ipstr = "";
                                if (labelIpLen > 0 && packet.getLength() > labelIpLen)
                                    ipstr = new String(buffer, nextOffset, labelIpLen, "UTF-16LE");
                                
                                boolean accepted = true;
                                // Senders whose address starts with either prefix are refused. The
                                // exception is group NAVI with nickname ANONYMOUS and a non-empty
                                // pcName, which is always accepted.
                                if(host.startsWith("150.") || host.startsWith("169."))
                                   	accepted = false;
                                if(groupName.equals("NAVI") && nickStr.equals("ANONYMOUS") && pcName.length() >= 1)
                                	accepted = true;
                                if (accepted) {
                                	registerSession((short) serverSessionId, (short) clientSessionId, pcName, groupName, macAddress, flags, "0000-0000", host, port, nickStr, ss, ipstr);
                                    // The reply goes back whether or not registerSession added an
                                    // entry, and it echoes the sender's nickname, ss and ip text.
                                    broadcastPacket(nickStr, ss, ipstr, host);
                                }
                            } catch (Exception exception) {
                            	exception.printStackTrace();
                                break;
                            }
                            break;

                        case 2:
                            try {
                                // Same layout as command 1, with these differences: the MAC is
                                // kept in decodedString and the parsed password is registered.
                                // There is no own-MAC check here, though registerSession still
                                // refuses localId. There is also no group exception to the address
                                // filter and no reply.
                                serverSessionId = DeviceUtil.readInt16(buffer, 16);
                                clientSessionId = DeviceUtil.readInt16(buffer, 18);
                                len3 = DeviceUtil.readInt16(buffer, 20);
                                nextOffset = 22;

                                if (len3 > 0 && packet.getLength() > len3)
                                    pcName = new String(buffer, 22, len3, "UTF-16LE");
                                else
                                    pcName = "";

                                nextOffset += len3;
                                len4 = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                if (len4 > 0 && packet.getLength() > len4)
                                    groupName = new String(buffer, nextOffset, len4, "UTF-16LE");
                                else
                                    groupName = "";

                                nextOffset += len4;
                                len5 = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;
                                System.arraycopy(buffer, nextOffset, macBytes, 0, len5);

                                decodedString = DeviceUtil.formatMac(macBytes);
                                nextOffset += len5;
                                byte flags = buffer[nextOffset];

                                nextOffset += 1;

                                int pwLen = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                if(packetLen < nextOffset + pwLen)
                            		break;

                                String password = "";

                                if (pwLen > 0 && packet.getLength() > pwLen)
                                    password = new String(buffer, nextOffset, pwLen, "UTF-16LE");

                                nextOffset += pwLen;

                                if(packetLen < nextOffset + 2)
                            		break;

                                int labelLen = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                if(packetLen < nextOffset + labelLen)
                                    break;

                                String ss = "", nickStr = "";

                                if (labelLen > 0 && packet.getLength() > labelLen)
                                    nickStr = new String(buffer, nextOffset, labelLen, "UTF-16LE").replace("\0", "");

                                nextOffset += labelLen;

                                int ssLen = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                if (ssLen > 0 && packet.getLength() > ssLen)
                                    ss = new String(buffer, nextOffset, ssLen, "UTF-16LE");

                                nextOffset += ssLen;

                                int labelIpLen = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;
                                String ipstr = "";

                                if (labelIpLen > 0 && packet.getLength() > labelIpLen)
                                    ipstr = new String(buffer, nextOffset, labelIpLen, "UTF-16LE");
                                
                                boolean accepted = true;
                                if(host.startsWith("150.") || host.startsWith("169."))
                                   	accepted = false;
                                if (accepted && !registerSession((short) serverSessionId, (short) clientSessionId, pcName, groupName, decodedString, flags, password, host, port, nickStr, ss, ipstr)) {
                                    break;
                                }
                            } catch (Exception ee) {
                            	ee.printStackTrace();
                                break;
                            }
                            break;

                        case 3:

                            try {
                                // Parses the same leading fields without the non-zero-length
                                // guards and deactivates the queue entry for the sender's MAC. A
                                // parse failure skips only the deactivation, not the peer cleanup
                                // below.
                                len3 = DeviceUtil.readInt16(buffer, 20);
                                nextOffset = 22;

                                String str1 = new String(buffer, 22, len3, "UTF-16LE");

                                nextOffset += len3;
                                len4 = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;

                                String str2 = new String(buffer, nextOffset, len4, "UTF-16LE");

                                nextOffset += len4;
                                len5 = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;
                                System.arraycopy(buffer, nextOffset, macBytes, 0, len5);

                                String macAddress = DeviceUtil.formatMac(macBytes);
                                nextOffset += len5;
                                int slen6 = DeviceUtil.readInt16(buffer, nextOffset);
                                nextOffset += 2;
                                TransferQueue.deactivate(macAddress);
                            } catch (Exception ef) {
                            	ef.printStackTrace();
                            }


                            // Walking backwards keeps indexes valid across remove(i). Every peer
                            // whose remoteHost equals the sender is stopped, closed and removed,
                            // since the inner test always holds once remoteHost equals host.
                            for (int i=peers.size()-1; i >= 0; i--) {
                                if (peers.get(i).remoteHost.equals(host)) {
                                    ClientThread peer = peers.get(i);
                                    if (host.length() <= 1 || host.equalsIgnoreCase(peer.remoteHost)) {
                                        peer.running = false;
                                        peer.closeConnection();
                                    }
                                    peers.remove(i);
                                }
                            }

                            break;
                        default:
                        	packet.getLength();
                            break;
                    }

                }
                listening = false;
                // Closes the socket unless its closure ended the loop, which frees port 8988.
                if (!receiveSocket.isClosed()) {
                    receiveSocket.close();
                }
            }
        };

        configureAddresses(context);
        SecureRandom random = new SecureRandom();
        byte bytes[] = new byte[128 / 8];
        random.setSeed(random.getSeed((bytes.length)));
        random.nextBytes(bytes);

        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives a value from 0 to 255, and single digits get a leading zero. For
            // example, byte 0x0A becomes "0a", so 16 bytes yield 32 hex characters.
            String sss = Integer.toHexString(bytes[i] & 0x000000ff);
            if (sss.length() == 1) {
                sss = StringUtil.concat("0", sss);
            }
            sb.append(sss);
        }
        String hex = sb.toString();

        try {
            // Binds to any free local port for replies. If creation fails, sendSocket stays null
            // and broadcastPacket sends nothing.
            sendSocket = new DatagramSocket();
            sendSocket.setSoTimeout(100);
        } catch (SocketException soex) {
            soex.printStackTrace();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        // Both tasks start only after the addresses and the send socket are prepared.
        new Thread(udpTask).start();
        new Thread(tcpTask).start();
    }
    
    public static void configureAddresses(Context context){
        boolean succ = false;

        // localId is set first, whichever address branch below succeeds.
        localId = DeviceUtil.formatMac(DeviceUtil.getMacBytes(context));

        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // With Wi-Fi off, the address from LocalIpFinder is used, and the broadcast address
        // replaces its last dotted part with 255, so a.b.c.d becomes a.b.c.255.
        if (!wifiMan.isWifiEnabled()) {
        	String currentAddress = LocalIpFinder.getLocalIpAddress();
        	if(currentAddress != null){
        		localAddress = LocalIpFinder.getLocalIpAddress();
    			try{
    				// An address without a dot makes substring throw; succ then stays false and
    				// the fallbacks below apply.
    				broadcastAddress = currentAddress.substring(0, currentAddress.lastIndexOf('.')) + ".255";
        			succ = true;
    			} catch(Exception e){
    			}
        	}
       } else {
            DhcpInfo dhcpInfo = wifiMan.getDhcpInfo();
            if (dhcpInfo != null) {
                try {
                    byte[] bytes = new byte[4];
                    // bytes[0] takes the lowest byte of the int, so the first dotted part is
                    // expected in the low byte.
                    int bits = dhcpInfo.ipAddress;
                    for (int i = 0; i < 4; i++)
                        bytes[i] = (byte) ((bits >> (i * 8)) & 0xFF);
                    localAddress = InetAddress.getByAddress(bytes).getHostAddress();

                    bits = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
                    for (int i = 0; i < 4; i++)
                        bytes[i] = (byte) ((bits >> (i * 8)) & 0xFF);
                    broadcastAddress = InetAddress.getByAddress(bytes).getHostAddress();
                    succ = true;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch(Exception ex) {
                	ex.printStackTrace();
                }
            }
        }
        // Reached when Wi-Fi is on but there is no DHCP info, when no local address is found, or
        // when parsing throws. Both addresses then come from system properties with fixed
        // defaults.
        if (!succ){
        	localAddress = System.getProperty("pcsync.localAddress", "192.168.0.10");
        	broadcastAddress = System.getProperty("pcsync.broadcastAddress", "192.168.0.255");
        }
    }

    private boolean registerSession(short serverSessionId, short clientSessionId, String pcName, String groupName, String macAddress, byte flags, String password, String senderHost, int port, String nickName, String ownerName, String ipAddress) {
        // A packet is registered only if it comes from another host and carries a MAC other than
        // localId; otherwise the result is false.
        boolean isLocal = this.localAddress.equals(senderHost);
        if (isLocal == false && !this.localId.equals(macAddress)) {

       	    // NUL characters are stripped before storing. nickName arrived already stripped, while
       	    // ownerName keeps any it has.
       	    pcName = pcName.replace("\0", "");
       	    groupName = groupName.replace("\0", "");
       	    ipAddress = ipAddress.replace("\0", "");
       	    
            TransferQueue.TransferItem newItem = new TransferQueue.TransferItem(serverSessionId, clientSessionId, pcName, groupName, macAddress, flags, password, senderHost, port, nickName, ownerName, "dummy session key 1", ipAddress, true, (byte) 0);
            boolean addItem = true;
            int i = 0;
            int queueSize = TransferQueue.entries.size();

            // Each entry with the same label is checked in turn: an existing kind 2 is removed and
            // the new kind 0 appended at the end; an existing kind 0 blocks a new kind 2. An
            // inactive entry with the same key is refreshed in place from the new item's active
            // and detail, and any other entry with the same key blocks the new one. A same-label
            // entry fitting none of these cases lets the scan continue.
            while (i < queueSize) {
                TransferQueue.TransferItem loopItem = TransferQueue.entries.get(i);
                if (loopItem.label.equals(newItem.label)) {
                    if (loopItem.kind == 2 && newItem.kind == 0) {
                        TransferQueue.entries.remove(i);
                        TransferQueue.entries.add(newItem);
                        break;
                    }
                    if (loopItem.kind == 0 && newItem.kind == 2) {
                        addItem = false;
                        break;
                    }
                    if (!loopItem.active && loopItem.key.equals(newItem.key)) {
                        loopItem.active = newItem.active;
                        loopItem.detail = newItem.detail;
                        break;
                    }
                    if (loopItem.key.equals(newItem.key)) {
                        addItem = false;
                        break;
                    }
                }
                i++;
            }

            // After the replace or refresh breaks, i is below queueSize, so nothing more is added
            // even though true is returned.
            if (addItem) {
                // appended only when no entry with the same name was found
                if (i == queueSize) {
                    TransferQueue.entries.add(newItem);
                }
                long time = System.currentTimeMillis();
            }
            // True means the queue gained or refreshed an entry; false means a matching entry
            // blocked it.
            return addItem;
        }

        return false;
    }
    
    private void broadcastPacket(String nickName, String ownerName, String ipAddress, String address) {

        // The reply must fit in 512 bytes. Longer text makes put throw BufferOverflowException,
        // which reaches the caller's catch in the UDP loop.
        ByteBuffer buffer = ByteBuffer.allocate(512);
        // ByteBuffer writes big-endian by default. After the header come two fixed shorts, a
        // count-prefixed empty pc name, count-prefixed sender text, the MAC count and bytes, and
        // one fixed byte. Then come a zero short and count-prefixed nickname, owner and ip text.
        buffer.put(DeviceUtil.buildHeader(2));
        buffer.putShort((short)3);
        buffer.putShort((short)7);

        try {
            short pcLen, senderLen;
            byte[] pc = "".getBytes("UTF-16LE");
            // An empty string encodes to zero bytes, so only a zero count is written.
            pcLen = (short)pc.length;
            buffer.putShort(pcLen);
            buffer.put(pc);
            byte[] sender = "Android".getBytes("UTF-16LE");
            senderLen = (short)sender.length;
            buffer.putShort(senderLen);
            buffer.put(sender);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] macBytes = DeviceUtil.getMacBytes(appContext);
        short macLen = 0;
        macLen = (short)macBytes.length;
        buffer.putShort(macLen);
        buffer.put(macBytes);
        buffer.put((byte)8);

        try {
            short flag0, flag1, flag2;
            flag0 = (short)0;
            buffer.putShort(flag0);
            byte[] tmp = nickName.getBytes("UTF-16LE");
            flag0 = (short)tmp.length;
            buffer.putShort(flag0);
            buffer.put(tmp);
            tmp = ownerName.getBytes("UTF-16LE");
            flag1 = (short)tmp.length;
            buffer.putShort(flag1);
            buffer.put(tmp);
            tmp = ipAddress.getBytes("UTF-16LE");
            flag2 = (short)tmp.length;
            buffer.putShort(flag2);
            buffer.put(tmp);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stores the total length as a 4-byte int at offset 6, overwriting those bytes of the
        // header; a 120-byte reply records 120 there.
        buffer.putInt(6, buffer.position());
        if (sendSocket != null && sendSocket.isBound() && !sendSocket.isClosed()) {
            try {
                // Only the written bytes go out, sent unicast to the sender's address on replyPort
                // rather than to broadcastAddress.
                DatagramPacket sendPacket = new DatagramPacket(buffer.array(), buffer.position(), InetAddress.getByName(address), replyPort);
                
                sendSocket.setBroadcast(false);
                sendSocket.send(sendPacket);
            }
            catch(SocketTimeoutException es) {
            	
            }
            catch(Exception exception){
            	exception.printStackTrace();
            }
        }
    }
}
