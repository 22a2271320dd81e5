package app.network;

import android.os.Build;
import android.os.Environment;

import app.core.AppServices;
import app.db.media.MovieItemDao;
import app.media.db.MediaDao;
import app.music.store.MusicStore;
import app.media.MediaLibrary;
import app.media2.DeviceUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;

public class ClientThread extends Thread {
    public Socket socket;
    public DataInputStream socketIn;
    public DataOutputStream socketOut;
    public boolean running = false;
    public String remoteHost;
    public int remotePort;
    public String sessionId = "";
    public static long ownerThreadId;
    public int transferState = 0;
    public long bytesWritten;
    public long expectedLength;
    public FileOutputStream fileStream;
    public String currentFilePath;
    public FileInputStream readStream = null;
    public boolean aborted = false;
    public ClientThread(Socket clientSocket) {
        this.socket = clientSocket;
        try {
            this.socket.setSoTimeout(5000);
        } catch(SocketException e2) {
            e2.printStackTrace();
        }
        this.remoteHost = this.socket.getInetAddress().getHostAddress();
        this.remotePort = this.socket.getPort();
    }
    public final String normalizePath(String path) {
        String cleaned = path.replaceAll("\u0000", "");
        if(cleaned.contains("\\")) {
            cleaned = cleaned.replace("\\", "/");
        }
        while(cleaned.startsWith("/")) {
            cleaned = cleaned.substring(1);
        }
        while(cleaned.endsWith("/")) {
            cleaned = cleaned.substring(0, cleaned.length() - 1);
        }
        if(cleaned.contains("//")) {
            cleaned = cleaned.replace("//", "/");
        }
        return cleaned;
    }
    public void closeConnection() {
        if(this.transferState == 2 && this.currentFilePath != null) {
            File partialFile = new File(this.currentFilePath);
            if(partialFile.exists()) {
                partialFile.delete();
            }
            this.currentFilePath = null;
        }
        if(this.socket != null) {
            try {
                if(!this.socket.isInputShutdown()) {
                    this.socket.shutdownInput();
                }
                this.socketIn.close();
            } catch(SocketException e2) {
                e2.printStackTrace();
            } catch(IOException e8) {
                e8.printStackTrace();
            } catch(Exception e3) {
                e3.printStackTrace();
            }
            try {
                this.socketOut.close();
            } catch(SocketException e4) {
                e4.printStackTrace();
            } catch(IOException e7) {
                e7.printStackTrace();
            } catch(Exception e5) {
                e5.printStackTrace();
            }
            try {
                this.socket.close();
                Thread.sleep(1000);
                if(this.socket != null && this.socket.isConnected()) {
                    this.socket.close();
                }
            } catch(Exception e6) {
                e6.printStackTrace();
            }
            this.socketIn = null;
            this.socketOut = null;
            this.socket = null;
        }
    }
    @Override
    public void run() {
        try {
            this.socket.getReceiveBufferSize();
            this.socket.setReceiveBufferSize(150000);
            this.socket.getReceiveBufferSize();
            this.socket.getSendBufferSize();
            this.socket.setSendBufferSize(150000);
            this.socket.getSendBufferSize();
        } catch(SocketException e8) {
            e8.printStackTrace();
        }
        try {
            this.socketIn  = new DataInputStream(this.socket.getInputStream());
            this.socketOut = new DataOutputStream(this.socket.getOutputStream());
        } catch(IOException e6) {
            e6.printStackTrace();
        }
        if(this.socketIn != null && this.socketOut != null) {
            int bufferSize  = 150512;
            byte[] recvBuf  = new byte[bufferSize];
            this.running = true;
            readLoop:
            while(true) {
                int totalLen = 0;
                packetLoop:
                while(true) {
                    if(!this.running) {
                        break readLoop;
                    }
                    int newLen;
                    try {
                        newLen = this.socketIn.read(recvBuf, totalLen, bufferSize - totalLen);
                    } catch(SocketTimeoutException e4) {
                        continue;
                    } catch(IOException e7) {
                        e7.printStackTrace();
                        break readLoop;
                    }
                    int compactOffset;
                    if(totalLen > 0) {
                        totalLen = newLen + totalLen;
                        compactOffset = 0;
                    } else {
                        compactOffset = totalLen;
                        totalLen = newLen;
                    }
                    if(totalLen < 0) {
                        break readLoop;
                    }
                    if(totalLen <= 16) {
                        DeviceUtil.dumpHex("CPNSClientThread", recvBuf, totalLen);
                        continue;
                    }
                    if(totalLen < DeviceUtil.readInt32(recvBuf, 6)) {
                        continue;
                    }
                    while(true) {
                        int pending = totalLen - compactOffset;
                        if(pending <= 16) {
                            totalLen = compactOffset;
                            continue packetLoop;
                        }
                        int command = DeviceUtil.readCommand(recvBuf, 0, totalLen);
                        if(command == 0) {
                            // Unknown packet: keep a copy on external storage, then drop the connection
                            int dumpLength;
                            synchronized(DeviceUtil.class) {
                                DeviceUtil.formatDate(System.currentTimeMillis());
                                String logDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                                if(!logDir.endsWith("/")) {
                                    logDir = logDir + "/";
                                }
                                File f = new File(logDir + "cpns_unknown_packet.log");
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(f);
                                } catch(FileNotFoundException e3) {
                                    e3.printStackTrace();
                                }
                                if(out != null) {
                                    try {
                                        out.write(recvBuf, compactOffset, pending);
                                    } catch(IOException e5) {
                                        e5.printStackTrace();
                                    } finally {
                                        try {
                                            out.close();
                                        } catch(IOException e1) {
                                        }
                                    }
                                }
                                f.getAbsolutePath();
                                dumpLength = totalLen > 50 ? 50 : totalLen;
                            }
                            DeviceUtil.dumpHex("CPNSClientThread", recvBuf, dumpLength);
                            if(!this.socket.isClosed()) {
                                this.closeConnection();
                            }
                            running = false;
                            return;
                        }
                        int consumed = this.handlePacket(command, recvBuf, 0, totalLen);
                        if(consumed >= totalLen) {
                            continue readLoop;
                        }
                        // Move the unprocessed rest to the start of the buffer
                        int remaining = totalLen - consumed;
                        byte[] tmp = new byte[remaining];
                        System.arraycopy(recvBuf, consumed, tmp, 0, remaining);
                        System.arraycopy(tmp, 0, recvBuf, 0, remaining);
                        if(remaining > 16) {
                            if(DeviceUtil.readCommand(recvBuf, 0, totalLen) == 0) {
                                if(!this.socket.isClosed()) {
                                    this.closeConnection();
                                }
                                running = false;
                                return;
                            }
                            if(remaining >= DeviceUtil.readInt32(recvBuf, 6)) {
                                totalLen = remaining;
                                compactOffset = 0;
                                continue;
                            }
                        }
                        totalLen = remaining;
                        continue packetLoop;
                    }
                }
            }
            if(this.socket != null && !this.socket.isClosed()) {
                this.closeConnection();
            }
            ownerThreadId = 0;
            running = false;
        }
    }
    public final int handlePacket(int command, byte[] buffer, int offset, int validCount) {
        int newLength = DeviceUtil.readInt32(buffer, offset + 6);
        int response = 4;
        switch(command) {
            case 17: {
                // Directory or media listing, sent back in chunks of up to 100 entries
                String dirPath = null;
                byte[] cmdID4 = new byte[4];
                System.arraycopy(buffer, 16, cmdID4, 0, 4);
                int dirOffset = 20;
                try {
                    int len6 = DeviceUtil.readInt16(buffer, 20);
                    dirOffset = 22;
                    dirPath = new String(buffer, 22, len6, "UTF-16LE");
                    dirOffset = len6 + 22;
                    dirPath = normalizePath(dirPath);
                } catch(UnsupportedEncodingException e35) {
                    e35.printStackTrace();
                }
                byte listType = buffer[dirOffset];
                dirOffset++;
                int requestTag = DeviceUtil.readInt32(buffer, dirOffset);
                int cursor = dirOffset + 4;
                int startIndex = DeviceUtil.readInt32(buffer, cursor);
                cursor += 4;
                int itemLimit = DeviceUtil.readInt32(buffer, cursor);
                cursor += 4;
                long groupID = DeviceUtil.readInt64(buffer, cursor);
                cursor += 8;
                String userId = null;
                String sessionKey1 = null;
                String sessionKey2 = null;
                try {
                    int len7 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    userId = new String(buffer, cursor, len7, "UTF-16LE");
                    cursor += len7;
                    int len8 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    sessionKey1 = new String(buffer, cursor, len8, "UTF-16LE");
                    cursor += len8;
                    int len9 = DeviceUtil.readInt16(buffer, cursor);
                    sessionKey2 = new String(buffer, cursor + 2, len9, "UTF-16LE");
                } catch(UnsupportedEncodingException e33) {
                    e33.printStackTrace();
                }
                if(userId.length() > 0 && sessionKey1.length() > 0) {
                    sessionKey2.length();
                }
                String baseUrl = "http://" + DiscoveryService.localAddress + ":8080/";
                ByteBuffer bigBuf = ByteBuffer.allocate(150000);
                bigBuf.put(DeviceUtil.buildHeader(18));
                bigBuf.put(cmdID4);

                MediaLibrary.MediaEntry[] listing;
                if(listType == (byte) 5) {
                    listing = MediaLibrary.listDirectory(dirPath);
                } else if(listType == (byte) 17) {
                    // The stores are set by p2c.IntroActivity; a PC may ask before that screen has run
                    if(AppServices.movieItemDao == null) AppServices.movieItemDao = new MovieItemDao(DiscoveryService.appContext);
                    listing = AppServices.movieItemDao.queryPage(startIndex, itemLimit);
                } else if(listType == (byte) 18) {
                    listing = MediaLibrary.queryEntries("", (byte) 11, 0L, startIndex, itemLimit);
                } else if(listType == (byte) 19) {
                    listing = MediaLibrary.queryEntries("", (byte) 12, 0L, startIndex, itemLimit);
                } else if(listType == (byte) 20) {
                    listing = MediaLibrary.queryEntries("", (byte) 10, 0L, startIndex, itemLimit);
                } else if(listType == (byte) 21) {
                    listing = MediaLibrary.queryEntries("", (byte) 14, 0L, startIndex, itemLimit);
                } else if(listType == (byte) 33) {
                    if(AppServices.musicStore == null) AppServices.musicStore = new MusicStore(DiscoveryService.appContext);
                    listing = AppServices.musicStore.loadPage(startIndex, itemLimit);
                } else if(listType == (byte) 49) {
                    if(AppServices.mediaDao == null) AppServices.mediaDao = new MediaDao(DiscoveryService.appContext);
                    listing = AppServices.mediaDao.queryPage(startIndex, itemLimit);
                } else {
                    listing = MediaLibrary.queryEntries(dirPath, listType, groupID, startIndex, itemLimit);
                }

                int entryCount;
                if(listing == null) {
                    response = 1;
                    entryCount = 0;
                } else {
                    entryCount = listing.length;
                    response = 0;
                }
                bigBuf.put((byte) response);
                bigBuf.putInt(entryCount);
                bigBuf.putInt(requestTag);
                try {
                    bigBuf.putShort((short) baseUrl.getBytes("UTF-16LE").length);
                    bigBuf.put(baseUrl.getBytes("UTF-16LE"));
                    bigBuf.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                    bigBuf.put("dummy userid".getBytes("UTF-16LE"));
                    bigBuf.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                    bigBuf.put("dummy session key 1".getBytes("UTF-16LE"));
                    bigBuf.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                    bigBuf.put("dummy session key 2".getBytes("UTF-16LE"));
                } catch(Exception e7) {
                    e7.printStackTrace();
                    return offset + newLength;
                }
                bigBuf.putInt(6, bigBuf.position());
                if(!sendPacket(bigBuf.array(), bigBuf.position())) {
                    return offset + newLength;
                }
                bigBuf.position();
                if(response != 0 || entryCount < 1) {
                    return offset + newLength;
                }
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException e29) {
                    e29.printStackTrace();
                }

                int sentIndex = 0;
                int chunkIdx = 0;
                while(sentIndex < entryCount) {
                    int batchCount = entryCount - sentIndex;
                    if(batchCount > 100) {
                        batchCount = 100;
                    }
                    int endIdx = batchCount + sentIndex;
                    int chunkFlag;
                    if(endIdx >= entryCount) {
                        chunkFlag = 4;
                    } else if(sentIndex == 0) {
                        chunkFlag = 1;
                    } else {
                        chunkFlag = 2;
                    }
                    ByteBuffer chunkBuf = ByteBuffer.allocate(150000);
                    chunkBuf.put(DeviceUtil.buildHeader(19));
                    chunkBuf.put(cmdID4);
                    chunkBuf.put((byte) chunkFlag);
                    chunkBuf.putInt(chunkIdx);
                    chunkBuf.putInt(batchCount);

                    int entryIdx = 0;
                    while(entryIdx < batchCount) {
                        int sent = sentIndex + entryIdx;
                        chunkBuf.put(listing[sent].type);
                        chunkBuf.putLong(listing[sent].size);
                        chunkBuf.putLong(listing[sent].duration);
                        chunkBuf.putLong(listing[sent].dateModified);
                        try {
                            chunkBuf.putShort((short) listing[sent].path.getBytes("UTF-16LE").length);
                            chunkBuf.put(listing[sent].path.getBytes("UTF-16LE"));
                            chunkBuf.putShort((short) listing[sent].title.getBytes("UTF-16LE").length);
                            chunkBuf.put(listing[sent].title.getBytes("UTF-16LE"));
                        } catch(Exception e25) {
                            e25.printStackTrace();
                            break;
                        }
                        entryIdx++;
                    }
                    try {
                        chunkBuf.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                        chunkBuf.put("dummy userid".getBytes("UTF-16LE"));
                        chunkBuf.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                        chunkBuf.put("dummy session key 1".getBytes("UTF-16LE"));
                        chunkBuf.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                        chunkBuf.put("dummy session key 2".getBytes("UTF-16LE"));
                    } catch(Exception e26) {
                        e26.printStackTrace();
                        return offset + newLength;
                    }

                    chunkBuf.putInt(6, chunkBuf.position());
                    if(!sendPacket(chunkBuf.array(), chunkBuf.position())) {
                        return offset + newLength;
                    }
                    chunkBuf.position();
                    chunkIdx++;
                    sentIndex = endIdx;
                }
                return offset + newLength;
            }
            case 21: {
                // Thumbnails for a list of files, sent back five at a time
                String sessionKey2 = null;
                byte[] cmdID3 = new byte[4];
                System.arraycopy(buffer, 16, cmdID3, 0, 4);
                byte itemType = buffer[20];
                int fileCount = DeviceUtil.readInt32(buffer, 21);
                ArrayList<String> filePaths = new ArrayList<>();
                String sessionKey1 = null;
                String userId = null;
                int cursor = 25;
                try {
                    for(int i = 0; i < fileCount; i++) {
                        int len5 = DeviceUtil.readInt16(buffer, cursor);
                        cursor += 2;
                        String filePath = new String(buffer, cursor, len5, "UTF-16LE").replace("\u0000", "");
                        cursor += len5;
                        if(filePath != null && filePath.length() > 0) {
                            filePaths.add(filePath);
                        } else {
                            filePaths.add("");
                        }
                    }
                    fileCount = filePaths.size();
                    int len6 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    userId = new String(buffer, cursor, len6, "UTF-16LE");
                    cursor += len6;
                    int len7 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    sessionKey1 = new String(buffer, cursor, len7, "UTF-16LE");
                    cursor += len7;
                    int len8 = DeviceUtil.readInt16(buffer, cursor);
                    sessionKey2 = new String(buffer, cursor + 2, len8, "UTF-16LE");
                } catch(UnsupportedEncodingException e34) {
                    e34.printStackTrace();
                }

                ByteBuffer fileBuf = ByteBuffer.allocate(150000);
                int fileIndex = 0;
                while(fileIndex < fileCount) {
                    fileBuf.put(DeviceUtil.buildHeader(22));
                    fileBuf.put(cmdID3);
                    fileBuf.put(itemType);
                    int sent = 0;
                    fileBuf.putInt(0);
                    try {
                        for(; sent < 5; sent++) {
                            int i2 = fileIndex + sent;
                            if(i2 >= fileCount || i2 >= filePaths.size()) {
                                break;
                            }
                            fileBuf.putShort((short) filePaths.get(i2).getBytes("UTF-16LE").length);
                            fileBuf.put(filePaths.get(i2).getBytes("UTF-16LE"));
                            byte[] thumbData;
                            if(filePaths.get(i2).length() > 0
                                    && (thumbData = MediaLibrary.loadThumbnail(itemType, filePaths.get(i2))) != null) {
                                if(fileBuf.capacity() - fileBuf.position() < thumbData.length) {
                                    ByteBuffer newBuf = ByteBuffer.allocate(fileBuf.limit() + 150000);
                                    ((Buffer) fileBuf).flip();
                                    newBuf.put(fileBuf);
                                    fileBuf = newBuf;
                                }
                                fileBuf.putInt(thumbData.length);
                                fileBuf.put(thumbData);
                            } else {
                                fileBuf.putInt(0);
                            }
                        }
                        fileBuf.putShort((short) userId.getBytes("UTF-16LE").length);
                        fileBuf.put(userId.getBytes("UTF-16LE"));
                        fileBuf.putShort((short) sessionKey1.getBytes("UTF-16LE").length);
                        fileBuf.put(sessionKey1.getBytes("UTF-16LE"));
                        fileBuf.putShort((short) sessionKey2.getBytes("UTF-16LE").length);
                        fileBuf.put(sessionKey2.getBytes("UTF-16LE"));
                    } catch(UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        break;
                    }

                    fileBuf.putInt(21, sent);
                    fileBuf.putInt(6, fileBuf.position());
                    if(!sendPacket(fileBuf.array(), fileBuf.position())) {
                        break;
                    }
                    fileBuf.position();
                    fileIndex += sent;
                    ((Buffer) fileBuf).clear();
                }
                return offset + newLength;
            }
            case 23:
            case 25: {
                // File transfer request: flags 0 receives a file on the device, anything else sends one
                byte[] cmdID2 = new byte[4];
                System.arraycopy(buffer, 16, cmdID2, 0, 4);
                short transferFlags = (short) DeviceUtil.readInt16(buffer, 20);
                byte mediaType = buffer[22];
                long fileSize = DeviceUtil.readInt64(buffer, 23);
                long resumeOffset;
                int cursor = 39;
                if(command == 23) {
                    resumeOffset = DeviceUtil.readInt64(buffer, 31);
                } else {
                    cursor = 31;
                    resumeOffset = 0L;
                }
                String localPath = null;
                String remotePath = null;
                String userId = null;
                String sessionKey1 = null;
                String sessionKey2 = null;
                try {
                    int len4 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    localPath = new String(buffer, cursor, len4, "UTF-16LE");
                    cursor += len4;
                    localPath = normalizePath(localPath);
                    int len5 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    remotePath = new String(buffer, cursor, len5, "UTF-16LE");
                    cursor += len5;
                    remotePath = normalizePath(remotePath);
                    int len6 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    userId = new String(buffer, cursor, len6, "UTF-16LE");
                    cursor += len6;
                    int len7 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    sessionKey1 = new String(buffer, cursor, len7, "UTF-16LE");
                    cursor += len7;
                    int len8 = DeviceUtil.readInt16(buffer, cursor);
                    sessionKey2 = new String(buffer, cursor + 2, len8, "UTF-16LE");
                } catch(UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                File transferFile;
                if(transferFlags == (short) 0) {
                    this.transferState = 2;
                    String saveDir;
                    String savePath;
                    if(mediaType == (byte) 2) {
                        saveDir = DeviceUtil.syncRoot() + "Music/";
                        savePath = saveDir + new File(remotePath).getName();
                    } else if(mediaType == (byte) 1) {
                        saveDir = DeviceUtil.syncRoot() + "Video/";
                        savePath = saveDir + new File(remotePath).getName();
                    } else if(mediaType == (byte) 4) {
                        saveDir = DeviceUtil.syncRoot() + "Photo/";
                        savePath = saveDir + new File(remotePath).getName();
                    } else if(mediaType == (byte) 5) {
                        saveDir = DeviceUtil.syncRoot() + "Files/";
                        savePath = saveDir + remotePath;
                    } else {
                        return offset + newLength;
                    }
                    long owner = ownerThreadId;
                    if(!isInsideFolder(saveDir, savePath)) {
                        transferFile = null;
                        response = 1;
                    } else if(owner == 0L || owner == this.getId()) {
                        transferFile = new File(savePath);
                        if(transferFile.exists()) {
                            if(command == 23) {
                                // An existing shorter file is resumed from its current length
                                resumeOffset = transferFile.length();
                                if(resumeOffset < fileSize) {
                                    response = 0;
                                } else if(transferFile.delete()) {
                                    // A file already whole is received again from its start
                                    resumeOffset = 0;
                                    response = 0;
                                } else {
                                    response = 1;
                                }
                            } else if(transferFile.delete()) {
                                response = 0;
                            } else {
                                response = 1;
                            }
                        } else {
                            // A file that is not here, such as a partial one deleted on disconnect, is received from its start
                            resumeOffset = 0;
                            response = 0;
                        }
                    } else {
                        transferFile = null;
                        response = 1;
                    }
                    if(DeviceUtil.getFreeStorage(false) < fileSize) {
                        response = 2;
                    } else if(response == 0) {
                        try {
                            // The sync subfolder is made on the first upload into it
                            transferFile.getParentFile().mkdirs();
                            this.fileStream = new FileOutputStream(transferFile, command == 23);
                            this.expectedLength = fileSize;
                            this.bytesWritten = 0;
                            this.currentFilePath = transferFile.getAbsolutePath();
                        } catch(Exception e21) {
                            e21.printStackTrace();
                            return offset + newLength;
                        }
                    }
                } else {
                    this.transferState = 1;
                    // Paths arrive without their leading slash (normalizePath); they are absolute
                    transferFile = new File("/" + localPath);
                    if(isSharedPath(transferFile.getPath()) && transferFile.exists()) {
                        long owner = ownerThreadId;
                        if(owner == 0L || owner == this.getId()) {
                            long actualLength = transferFile.length();
                            if(fileSize != actualLength) {
                                fileSize = actualLength;
                            }
                            response = 0;
                        } else {
                            response = 1;
                        }
                    } else {
                        response = 1;
                    }
                }
                ByteBuffer respBuf2 = ByteBuffer.allocate(1024);
                if(command == 23) {
                    respBuf2.put(DeviceUtil.buildHeader(24));
                    respBuf2.put(cmdID2);
                    respBuf2.putShort(transferFlags);
                    respBuf2.put(mediaType);
                    respBuf2.putLong(fileSize);
                    respBuf2.putLong(resumeOffset);
                } else {
                    respBuf2.put(DeviceUtil.buildHeader(26));
                    respBuf2.put(cmdID2);
                    respBuf2.putShort(transferFlags);
                    respBuf2.put(mediaType);
                    respBuf2.putLong(fileSize);
                }
                try {
                    respBuf2.putShort((short) localPath.getBytes("UTF-16LE").length);
                    respBuf2.put(localPath.getBytes("UTF-16LE"));
                    if(this.transferState == 2 && response == 0) {
                        remotePath = transferFile.getAbsolutePath();
                    }
                    respBuf2.putShort((short) remotePath.getBytes("UTF-16LE").length);
                    respBuf2.put(remotePath.getBytes("UTF-16LE"));
                } catch(UnsupportedEncodingException e4) {
                    e4.printStackTrace();
                }
                respBuf2.put((byte) response);
                respBuf2.putInt(150000);
                try {
                    respBuf2.putShort((short) userId.getBytes("UTF-16LE").length);
                    respBuf2.put(userId.getBytes("UTF-16LE"));
                    respBuf2.putShort((short) sessionKey1.getBytes("UTF-16LE").length);
                    respBuf2.put(sessionKey1.getBytes("UTF-16LE"));
                    respBuf2.putShort((short) sessionKey2.getBytes("UTF-16LE").length);
                    respBuf2.put(sessionKey2.getBytes("UTF-16LE"));
                } catch(UnsupportedEncodingException e3) {
                    e3.printStackTrace();
                }
                respBuf2.putInt(6, respBuf2.position());
                if(!sendPacket(respBuf2.array(), respBuf2.position())) {
                    return offset + newLength;
                }
                respBuf2.position();
                System.currentTimeMillis();
                if(response == 0) {
                    ownerThreadId = this.getId();
                    if(this.transferState != 1) {
                        return offset + newLength;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch(InterruptedException e22) {
                        e22.printStackTrace();
                    }
                    this.currentFilePath = localPath;
                    this.streamFile(transferFile, resumeOffset, cmdID2);
                    ownerThreadId = 0;
                } else if(ownerThreadId == this.getId()) {
                    ownerThreadId = 0;
                }
                this.transferState = 0;
                return offset + newLength;
            }
            case 27: {
                // A chunk of an incoming file
                int chunkTotal = DeviceUtil.readInt32(buffer, offset + 22);
                int chunkIndex = DeviceUtil.readInt32(buffer, offset + 26);
                int cursor = offset + 30;
                try {
                    int len1 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    new String(buffer, cursor, len1, "UTF-16LE");
                    cursor += len1;
                    int len2 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    new String(buffer, cursor, len2, "UTF-16LE");
                    cursor += len2;
                    int len3 = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    new String(buffer, cursor, len3, "UTF-16LE");
                    cursor += len3;
                } catch(UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                int dataLength = DeviceUtil.readInt32(buffer, cursor);
                int dataStart = cursor + 4;
                if(dataStart > validCount) {
                    return offset;
                }
                if(this.transferState == 2) {
                    int written = pipeData(this.fileStream, this.socketIn, buffer, dataStart, validCount, dataLength);
                    long total = this.bytesWritten += written;
                    if(chunkIndex >= --chunkTotal || total >= this.expectedLength) {
                        try {
                            this.fileStream.flush();
                            this.fileStream.close();
                        } catch(Exception e3) {
                            e3.printStackTrace();
                        }
                        MediaLibrary.scanFile(this.currentFilePath);
                        this.currentFilePath = null;
                        sendCloseNotice((short) 0, (byte) 0);
                        ownerThreadId = 0;
                        this.transferState = 0;
                    }
                }
                return offset + newLength;
            }
            case 28: {
                byte closeCode = buffer[offset + 22];
                if(ownerThreadId == this.getId()) {
                    ownerThreadId = 0;
                }
                this.transferState = 0;
                return offset + newLength;
            }
            case 29: {
                // Delete a file; for videos the .smi and .srt subtitles beside it go too
                byte[] cmdID7 = new byte[4];
                System.arraycopy(buffer, 16, cmdID7, 0, 4);
                int pathCursor = 20;
                String targetPath = null;
                try {
                    int len = DeviceUtil.readInt16(buffer, 20);
                    pathCursor = 22;
                    targetPath = new String(buffer, 22, len, "UTF-16LE");
                    pathCursor = 22 + len;
                    targetPath = normalizePath(targetPath);
                } catch(UnsupportedEncodingException e32) {
                    e32.printStackTrace();
                }
                byte mediaType = buffer[pathCursor];
                pathCursor++;
                try {
                    int ulLen = DeviceUtil.readInt16(buffer, pathCursor);
                    pathCursor += 2;
                    new String(buffer, pathCursor, ulLen, "UTF-16LE");
                    pathCursor += ulLen;
                    int pwLen = DeviceUtil.readInt16(buffer, pathCursor);
                    pathCursor += 2;
                    new String(buffer, pathCursor, pwLen, "UTF-16LE");
                    pathCursor += pwLen;
                    int ilLen = DeviceUtil.readInt16(buffer, pathCursor);
                    new String(buffer, pathCursor + 2, ilLen, "UTF-16LE");
                } catch(UnsupportedEncodingException e31) {
                    e31.printStackTrace();
                }
                int deleteType;
                if(mediaType == (byte) 2) {
                    deleteType = 6;
                } else if(mediaType == (byte) 1) {
                    deleteType = 5;
                } else if(mediaType == (byte) 4) {
                    deleteType = 7;
                } else if(mediaType == (byte) 5) {
                    deleteType = 8;
                } else {
                    return offset + newLength;
                }
                File target = new File("/" + targetPath);
                if(!isSharedPath(target.getPath())) {
                    response = 1;
                } else if(!target.exists() && deleteType != 8) {
                    MediaLibrary.deleteMedia((byte) deleteType, targetPath);
                    response = 2;
                } else if(!target.isDirectory()) {
                    if(!target.delete()) {
                        response = 1;
                    } else {
                        if(deleteType != 8) {
                            MediaLibrary.deleteMedia((byte) deleteType, targetPath);
                        }
                        if(deleteType == 5) {
                            int lastIndexOf = targetPath.lastIndexOf(".");
                            String smiPath = targetPath.substring(0, lastIndexOf) + ".smi";
                            File smiFile = new File("/" + smiPath);
                            String srtPath = targetPath.substring(0, lastIndexOf) + ".srt";
                            File srtFile = new File("/" + srtPath);
                            if(smiFile.exists()) {
                                smiFile.delete();
                            }
                            if(srtFile.exists()) {
                                srtFile.delete();
                            }
                        }
                        response = 0;
                    }
                }
                ByteBuffer respBuf5 = ByteBuffer.allocate(1024);
                respBuf5.put(DeviceUtil.buildHeader(30));
                respBuf5.put(cmdID7);
                respBuf5.put((byte) response);
                try {
                    respBuf5.putShort((short) targetPath.getBytes("UTF-16LE").length);
                    respBuf5.put(targetPath.getBytes("UTF-16LE"));
                } catch(UnsupportedEncodingException e30) {
                    e30.printStackTrace();
                    return offset + newLength;
                }
                respBuf5.put((byte) deleteType);
                try {
                    respBuf5.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                    respBuf5.put("dummy userid".getBytes("UTF-16LE"));
                    respBuf5.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                    respBuf5.put("dummy session key 1".getBytes("UTF-16LE"));
                    respBuf5.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                    respBuf5.put("dummy session key 2".getBytes("UTF-16LE"));
                } catch(UnsupportedEncodingException e29) {
                    e29.printStackTrace();
                    return offset + newLength;
                }
                respBuf5.putInt(6, respBuf5.position());
                sendPacket(respBuf5.array(), respBuf5.position());
                return offset + newLength;
            }
            case 31: {
                // Cancel the running transfer
                byte[] cmdID = new byte[4];
                System.arraycopy(buffer, 16, cmdID, 0, 4);
                int transferToken = DeviceUtil.readInt32(buffer, 20);
                byte pathType = buffer[24];
                try {
                    int len = DeviceUtil.readInt16(buffer, 25);
                    new String(buffer, 27, len, "UTF-16LE");
                    int lenOffset2 = len + 27;
                    int len2 = DeviceUtil.readInt16(buffer, lenOffset2);
                    int strOffset2 = lenOffset2 + 2;
                    new String(buffer, strOffset2, len2, "UTF-16LE");
                    int lenOffset3 = strOffset2 + len2;
                    int len3 = DeviceUtil.readInt16(buffer, lenOffset3);
                    new String(buffer, lenOffset3 + 2, len3, "UTF-16LE");
                } catch(UnsupportedEncodingException e40) {
                    e40.printStackTrace();
                }
                if(this.transferState == 2) {
                    try {
                        this.fileStream.close();
                    } catch(IOException e6) {
                        e6.printStackTrace();
                    }
                    new File(this.currentFilePath).exists();
                } else {
                    aborted = true;
                    try {
                        Thread.sleep(2000);
                    } catch(InterruptedException e5) {
                        e5.printStackTrace();
                    }
                    if(this.readStream != null) {
                        try {
                            this.readStream.close();
                        } catch(IOException e30) {
                            e30.printStackTrace();
                        }
                        this.readStream = null;
                    }
                }
                if(ownerThreadId == this.getId()) {
                    ownerThreadId = 0;
                }
                this.transferState = 0;
                this.currentFilePath = null;
                ByteBuffer respBuf = ByteBuffer.allocate(1024);
                respBuf.put(DeviceUtil.buildHeader(32));
                respBuf.put(cmdID);
                respBuf.putInt(transferToken);
                respBuf.put(pathType);
                try {
                    respBuf.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                    respBuf.put("dummy userid".getBytes("UTF-16LE"));
                    respBuf.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                    respBuf.put("dummy session key 1".getBytes("UTF-16LE"));
                    respBuf.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                    respBuf.put("dummy session key 2".getBytes("UTF-16LE"));
                } catch(UnsupportedEncodingException e20) {
                    e20.printStackTrace();
                    return offset + newLength;
                }
                respBuf.putInt(6, respBuf.position());
                if(sendPacket(respBuf.array(), respBuf.position())) {
                    respBuf.position();
                }
                return offset + newLength;
            }
            case 37: {
                // Move or rename a file
                byte[] cmdID5 = new byte[4];
                System.arraycopy(buffer, 16, cmdID5, 0, 4);
                String srcPath = null;
                String dstPath = null;
                int pathCursor = 20;
                try {
                    int srcLen = DeviceUtil.readInt16(buffer, pathCursor);
                    pathCursor += 2;
                    srcPath = new String(buffer, pathCursor, srcLen, "UTF-16LE");
                    pathCursor += srcLen;
                    srcPath = normalizePath(srcPath);
                    int dstLen = DeviceUtil.readInt16(buffer, pathCursor);
                    pathCursor += 2;
                    dstPath = new String(buffer, pathCursor, dstLen, "UTF-16LE");
                    pathCursor += dstLen;
                    dstPath = normalizePath(dstPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte mediaType = buffer[pathCursor];
                pathCursor++;
                try {
                    int ulLen = DeviceUtil.readInt16(buffer, pathCursor);
                    pathCursor += 2;
                    new String(buffer, pathCursor, ulLen, "UTF-16LE");
                    pathCursor += ulLen;
                    int pwLen = DeviceUtil.readInt16(buffer, pathCursor);
                    pathCursor += 2;
                    new String(buffer, pathCursor, pwLen, "UTF-16LE");
                    pathCursor += pwLen;
                    int ilLen = DeviceUtil.readInt16(buffer, pathCursor);
                    new String(buffer, pathCursor + 2, ilLen, "UTF-16LE");
                } catch (UnsupportedEncodingException e33) {
                    e33.printStackTrace();
                }
                if(mediaType == 0) {
                    response = 3;
                } else {
                    File srcFile = new File("/" + srcPath);
                    if(!isSharedPath(srcFile.getPath()) || !isSharedPath("/" + dstPath)) {
                        response = 1;
                    } else if(!srcFile.exists()) {
                        response = 2;
                    } else if(!srcFile.renameTo(new File("/" + dstPath))) {
                        response = 1;
                    } else {
                        MediaLibrary.deleteMedia(mediaType, srcPath);
                        MediaLibrary.scanFile(dstPath);
                        response = 0;
                    }
                }
                ByteBuffer respBuf3 = ByteBuffer.allocate(1024);
                respBuf3.put(DeviceUtil.buildHeader(38));
                respBuf3.put(cmdID5);
                respBuf3.put((byte) response);
                try {
                    respBuf3.putShort((short) srcPath.getBytes("UTF-16LE").length);
                    respBuf3.put(srcPath.getBytes("UTF-16LE"));
                    respBuf3.putShort((short) dstPath.getBytes("UTF-16LE").length);
                    respBuf3.put(dstPath.getBytes("UTF-16LE"));
                    respBuf3.put(mediaType);
                    respBuf3.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                    respBuf3.put("dummy userid".getBytes("UTF-16LE"));
                    respBuf3.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                    respBuf3.put("dummy session key 1".getBytes("UTF-16LE"));
                    respBuf3.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                    respBuf3.put("dummy session key 2".getBytes("UTF-16LE"));
                } catch (UnsupportedEncodingException e29) {
                    e29.printStackTrace();
                    return offset + newLength;
                }
                respBuf3.putInt(6, respBuf3.position());
                sendPacket(respBuf3.array(), respBuf3.position());
                return offset + newLength;
            }
            case 39: {
                // Create a folder
                byte[] cmdID6 = new byte[4];
                System.arraycopy(buffer, 16, cmdID6, 0, 4);
                byte mediaType2 = buffer[20];
                String inPath = null;
                try {
                    int len10 = DeviceUtil.readInt16(buffer, 21);
                    inPath = new String(buffer, 23, len10, "UTF-16LE");
                    int cursor = len10 + 23;
                    inPath = normalizePath(inPath);
                    int ulLen = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    new String(buffer, cursor, ulLen, "UTF-16LE");
                    cursor += ulLen;
                    int pwLen = DeviceUtil.readInt16(buffer, cursor);
                    cursor += 2;
                    new String(buffer, cursor, pwLen, "UTF-16LE");
                    cursor += pwLen;
                    int ilLen = DeviceUtil.readInt16(buffer, cursor);
                    new String(buffer, cursor + 2, ilLen, "UTF-16LE");
                } catch(UnsupportedEncodingException e32) {
                    e32.printStackTrace();
                }
                String fullPath = DeviceUtil.buildLocalPath(inPath, mediaType2);
                File dir = new File(fullPath);
                if(dir.exists() && dir.isDirectory()) {
                    response = 1;
                } else {
                    response = 0;
                    if(!dir.mkdirs()) {
                        response = 2;
                    }
                }
                ByteBuffer respBuf4 = ByteBuffer.allocate(1024);
                respBuf4.put(DeviceUtil.buildHeader(40));
                respBuf4.put(cmdID6);
                respBuf4.put((byte) response);
                try {
                    respBuf4.putShort((short) inPath.getBytes("UTF-16LE").length);
                    respBuf4.put(inPath.getBytes("UTF-16LE"));
                    respBuf4.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                    respBuf4.put("dummy userid".getBytes("UTF-16LE"));
                    respBuf4.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                    respBuf4.put("dummy session key 1".getBytes("UTF-16LE"));
                    respBuf4.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                    respBuf4.put("dummy session key 2".getBytes("UTF-16LE"));
                } catch(UnsupportedEncodingException e27) {
                    e27.printStackTrace();
                    return offset + newLength;
                }
                respBuf4.putInt(6, respBuf4.position());
                sendPacket(respBuf4.array(), respBuf4.position());
                return offset + newLength;
            }
            case 1282: {
                // Authorization: the first string is skipped, the next two are user id and password
                int firstLen = DeviceUtil.readInt16(buffer, 16);
                DeviceUtil.decodeUtf16(buffer, 18, firstLen);
                int idLenOffset = firstLen + 18;
                int idLen = DeviceUtil.readInt16(buffer, idLenOffset);
                int idOffset = idLenOffset + 2;
                String userId = DeviceUtil.decodeUtf16(buffer, idOffset, idLen);
                int pwLenOffset = idOffset + idLen;
                String password = DeviceUtil.decodeUtf16(buffer, pwLenOffset + 2, DeviceUtil.readInt16(buffer, pwLenOffset));
                this.sendAuth(userId, password);
                return offset + newLength;
            }
            default:
                return offset + newLength;
        }
    }
    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch(IOException e) {
            return false;
        }
    }
    // A PC reaches the device's shared storage and the sync folder, not the app's own or system files
    private static boolean isSharedPath(String path) {
        return isInsideFolder(Environment.getExternalStorageDirectory().getPath(), path) || isInsideFolder(DeviceUtil.syncRoot(), path);
    }
    public final int pipeData(FileOutputStream fileOut, DataInputStream socketIn2, byte[] data, int offset,
                        int availBytes, int totalBytes) {
        int bytesWritten = availBytes - offset;
        if(bytesWritten > totalBytes) {
            bytesWritten = totalBytes;
        }
        if(bytesWritten > 0) {
            try {
                fileOut.write(data, offset, bytesWritten);
                fileOut.flush();
            } catch(Exception e3) {
                e3.printStackTrace();
                return -1;
            }
        }
        int remaining = totalBytes - bytesWritten;
        if(remaining > 0) {
            byte[] nextData = new byte[remaining];
            while(bytesWritten < totalBytes) {
                int toRead = totalBytes - bytesWritten;
                if(toRead > nextData.length) {
                    return bytesWritten;
                }
                try {
                    int readCount = socketIn2.read(nextData, 0, toRead);
                    if(readCount > 0) {
                        try {
                            fileOut.write(nextData, 0, readCount);
                            fileOut.flush();
                        } catch(Exception e2) {
                            e2.printStackTrace();
                            return -1;
                        }
                    }
                    bytesWritten += readCount;
                } catch(SocketTimeoutException e5) {
                    continue;
                } catch(IOException e6) {
                    e6.printStackTrace();
                    return bytesWritten;
                }
            }
            return totalBytes;
        }
        return totalBytes;
    }
    public final boolean streamFile(File file, long resumeOffset, byte[] cmdID) {
        try {
            byte[] streamBuf = new byte[150512];
            ByteBuffer headerBuf = ByteBuffer.allocate(512);
            headerBuf.put(DeviceUtil.buildHeader(27));
            headerBuf.put(cmdID);
            headerBuf.putShort((short) 1);
            long remainingBytes = file.length() - resumeOffset;
            long baseOffset = resumeOffset;
            if(remainingBytes <= 0) {
                remainingBytes = file.length();
                baseOffset = 0;
            }
            int totalChunks = (int) (remainingBytes / 150000L);
            if(remainingBytes == 0) {
                totalChunks = 1;
            } else if(totalChunks * 150000 < remainingBytes) {
                totalChunks++;
            }
            headerBuf.putInt(totalChunks);
            headerBuf.putInt(0);
            try {
                headerBuf.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                headerBuf.put("dummy userid".getBytes("UTF-16LE"));
                headerBuf.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                headerBuf.put("dummy session key 1".getBytes("UTF-16LE"));
                headerBuf.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                headerBuf.put("dummy session key 2".getBytes("UTF-16LE"));
            } catch(UnsupportedEncodingException e10) {
                e10.printStackTrace();
            }
            headerBuf.putInt(0);
            int headerLen = headerBuf.position();
            System.arraycopy(headerBuf.array(), 0, streamBuf, 0, headerLen);
            // Each packet patches its total length, chunk index and data length into the copied header
            if(remainingBytes == 0) {
                int packetLen = headerLen + 0;
                System.arraycopy(DeviceUtil.intToBytes(packetLen), 0, streamBuf, 6, 4);
                System.arraycopy(DeviceUtil.intToBytes(0), 0, streamBuf, 26, 4);
                System.arraycopy(DeviceUtil.intToBytes(0), 0, streamBuf, headerLen - 4, 4);
                if(!sendPacket(streamBuf, packetLen)) {
                    return false;
                }
                return true;
            }
            this.readStream = new FileInputStream(file);
            this.readStream.skip(baseOffset);
            long totalSent = 0;
            int bytesRead = this.readStream.read(streamBuf, headerLen, 150000);
            int chunkIndex = 0;
            this.aborted  = false;
            while(totalSent < remainingBytes && bytesRead > 0 && !aborted) {
                int packetLen = headerLen + bytesRead;
                System.arraycopy(DeviceUtil.intToBytes(packetLen), 0, streamBuf, 6, 4);
                System.arraycopy(DeviceUtil.intToBytes(chunkIndex), 0, streamBuf, 26, 4);
                System.arraycopy(DeviceUtil.intToBytes(bytesRead), 0, streamBuf, headerLen - 4, 4);
                if(DeviceUtil.readCommand(streamBuf, 0, headerLen) != 27) {
                    return false;
                }
                if(!sendPacket(streamBuf, packetLen)) {
                    this.readStream.close();
                    this.readStream = null;
                    return false;
                }
                chunkIndex++;
                totalSent += bytesRead;
                System.currentTimeMillis();
                // A cancel request (31) may arrive while sending; answer it and stop
                int avail = this.socketIn.available();
                if(avail > 0 && avail >= 16) {
                    byte[] ackBuf = new byte[512];
                    int ackLen = this.socketIn.read(ackBuf, 0, 512);
                    if(ackLen >= 16 && DeviceUtil.readCommand(ackBuf, 0, ackLen) == 31) {
                        ByteBuffer replyBuf = ByteBuffer.allocate(1024);
                        replyBuf.put(DeviceUtil.buildHeader(32));
                        replyBuf.put(cmdID);
                        replyBuf.putInt(0);
                        replyBuf.put((byte) 0);
                        try {
                            replyBuf.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
                            replyBuf.put("dummy userid".getBytes("UTF-16LE"));
                            replyBuf.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
                            replyBuf.put("dummy session key 1".getBytes("UTF-16LE"));
                            replyBuf.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
                            replyBuf.put("dummy session key 2".getBytes("UTF-16LE"));
                        } catch(UnsupportedEncodingException e6) {
                            e6.printStackTrace();
                            break;
                        }
                        replyBuf.putInt(6, replyBuf.position());
                        if(!sendPacket(replyBuf.array(), replyBuf.position())) {
                            break;
                        }
                        replyBuf.position();
                        break;
                    }
                }
                bytesRead = this.readStream.read(streamBuf, headerLen, 150000);
            }
            this.readStream.close();
            this.readStream = null;
            file.getAbsolutePath();
            this.currentFilePath = file.getAbsolutePath();
            return true;
        } catch(Exception e7) {
            e7.printStackTrace();
            return false;
        }
    }
    public final boolean sendAuth(String userId, String password) {
        SecureRandom random = new SecureRandom();
        byte[] authRand  = new byte[16];
        random.setSeed(SecureRandom.getSeed(16));
        random.nextBytes(authRand);
        StringBuffer hexBuf  = new StringBuffer(32);
        for(int i = 0; i < 16; i++) {
            String hex = Integer.toHexString(authRand[i] & 255);
            if(hex.length() == 1) {
                hex = "0" + hex;
            }
            hexBuf.append(hex);
        }
        sessionId = hexBuf.toString();
        try {
            byte[] sessionBytes = sessionId.getBytes("UTF-16LE");
            Build.MODEL.getBytes("UTF-16LE");
            byte[] dummyBytes = "dummy userid".getBytes("UTF-16LE");
            byte[] userBytes = userId.getBytes("UTF-16LE");
            byte[] pwBytes = password.getBytes("UTF-16LE");
            ByteBuffer authBuf = ByteBuffer.allocate(sessionBytes.length + 24 + dummyBytes.length + userBytes.length + pwBytes.length);
            authBuf.put(DeviceUtil.buildHeader(1283));
            authBuf.putShort((short) sessionBytes.length);
            authBuf.put(sessionBytes);
            authBuf.putShort((short) dummyBytes.length);
            authBuf.put(dummyBytes);
            authBuf.putShort((short) userBytes.length);
            authBuf.put(userBytes);
            authBuf.putShort((short) pwBytes.length);
            authBuf.put(pwBytes);
            authBuf.putInt(6, authBuf.position());
            this.sendPacket(authBuf.array(), authBuf.position());
            return true;
        } catch(UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return false;
        }
    }
    public final synchronized boolean sendPacket(byte[] data, int length) {
        try {
            this.socketOut.write(data, 0, length);
            this.socketOut.flush();
            return true;
        } catch(Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }
    public final void sendCloseNotice(short errorFlag, byte errorCode) {
        ByteBuffer closeBuf = ByteBuffer.allocate(512);
        closeBuf.put(DeviceUtil.buildHeader(28));
        closeBuf.putInt(0);
        closeBuf.putShort(errorFlag);
        closeBuf.put(errorCode);
        try {
            closeBuf.putShort((short) "dummy userid".getBytes("UTF-16LE").length);
            closeBuf.put("dummy userid".getBytes("UTF-16LE"));
            closeBuf.putShort((short) "dummy session key 1".getBytes("UTF-16LE").length);
            closeBuf.put("dummy session key 1".getBytes("UTF-16LE"));
            closeBuf.putShort((short) "dummy session key 2".getBytes("UTF-16LE").length);
            closeBuf.put("dummy session key 2".getBytes("UTF-16LE"));
        } catch(Exception e2) {
            e2.printStackTrace();
        }
        closeBuf.putInt(6, closeBuf.position());
        this.sendPacket(closeBuf.array(), closeBuf.position());
    }
}
