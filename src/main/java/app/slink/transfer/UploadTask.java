/*
 * Sends files from a list to a head unit over TCP, using one socket per file, and reports progress
 * and outcomes as integer messages on a Handler. run first sums the total and already-sent sizes.
 * For each file it resolves the host, writes seven UTF header strings, skips the bytes already
 * uploaded and streams the rest. Finished files are removed from the front of the list, so every
 * pass reads element 0. TransferState is polled per chunk so the upload can be stopped, and the
 * handler is replaced by its uploadHandler.
 */
package app.slink.transfer;

import android.os.Handler;
import android.util.Log;

import app.car.socket.SocketService;
import app.gartarel.map.DownloadItem;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

public class UploadTask implements Runnable {
    /**
     * Fields holding the current file's streams, replaced for each file and closed once it is
     * fully sent.
     */
    public BufferedInputStream inputStream;
    public FileInputStream fileStream;
    public Handler handler;
    public TransferState state;
    public final ArrayList<DownloadItem> uploadList;
    // The car's upload port (setting slink.uploadPort; 7126 with a car).
    public static int port = Integer.getInteger("slink.uploadPort", 7126);

    public UploadTask(ArrayList<DownloadItem> uploadList, Handler handler) {
        this.uploadList = uploadList;
        this.handler = handler;
        this.state = TransferState.getInstance();
    }

    @Override
    public void run() {
        Log.i("upload", "start upload");
        this.state.uploading = true;
        int size = this.uploadList.size();
        // An empty list sends -100 and nothing else.
        if (size == 0) {
            this.handler.sendMessage(this.handler.obtainMessage(-100));
            return;
        }
        // Totals span the whole list, and sentSize starts from the bytes already uploaded, so a
        // resumed batch continues from its earlier percentage.
        long totalSize = 0L;
        long sentSize = 0L;
        for (int i = 0; i < size; i++) {
            totalSize += this.uploadList.get(i).fileSize;
            sentSize += this.uploadList.get(i).uploadedSize;
        }
        int index = 0;
        while (index < size) {
            Log.i("upload", "listCount = " + size + ", i = " + index);
            if (!this.state.uploading) {
                this.handler.sendMessage(this.handler.obtainMessage(-100));
                return;
            }
            try {
                String ip = AppHolder.hostAddress;
                if (ip == null) {
                    ip = AppHolder.findHostAddress();
                    AppHolder.hostAddress = ip;
                }
                // A null address even after lookup ends the upload with -99.
                if (ip == null) {
                    Log.i("upload", "1 - canceled download : ip = null");
                    this.handler.sendMessage(this.handler.obtainMessage(-99));
                    return;
                }
                // One socket connection per file to the upload port on the head unit address, found once
                // and cached in AppHolder.
                InetAddress address = InetAddress.getByName(InetAddress.getByName(ip).getHostAddress());
                Socket socket = new Socket(address, port);
                try {
                    Log.i("upload", "on upload");
                    DataOutputStream stream = new DataOutputStream(socket.getOutputStream());
                    // Every header field comes from element 0; the name has the same
                    // version;fileName form the download task writes to disk.
                    String name = this.uploadList.get(0).version + ";" + this.uploadList.get(0).fileName;
                    String fileSize = String.valueOf(this.uploadList.get(0).fileSize);
                    String fileInfo = this.uploadList.get(0).fileInfo;
                    String type = this.uploadList.get(0).dbType;
                    String version = this.uploadList.get(0).version;
                    // SKMAP_NETWORK types all become "network", while SKMAP_POI and SKMAP_SDI are
                    // replaced in place and keep any suffix, e.g. "SKMAP_POI_2" becomes "poi_2".
                    if (type.contains("SKMAP_NETWORK")) {
                        type = "network";
                    } else if (type.contains("SKMAP_POI")) {
                        type = type.replace("SKMAP_POI", "poi");
                    } else if (type.contains("SKMAP_SDI")) {
                        type = type.replace("SKMAP_SDI", "sdi");
                    }
                    // The header order is count, index, name, size, info, type, version, each
                    // written by writeUTF as a two-byte length plus modified UTF-8. The raw file
                    // bytes follow directly after the seventh string.
                    stream.writeUTF(String.valueOf(size));
                    stream.writeUTF(String.valueOf(index));
                    stream.writeUTF(name);
                    stream.writeUTF(fileSize);
                    stream.writeUTF(fileInfo);
                    stream.writeUTF(type);
                    stream.writeUTF(version);
                    this.fileStream = new FileInputStream(this.uploadList.get(0).directory + "/" + name);
                    this.inputStream = new BufferedInputStream(this.fileStream);
                    socket.setReceiveBufferSize(524288);
                    byte[] buffer = new byte[524288];
                    int skipSize = this.uploadList.get(0).uploadedSize;
                    Log.i("upload", this.uploadList.get(0).fileName + " : upload skip size = " + skipSize);
                    // If skipSize exceeds fileSize, no data is sent, but the file is still removed
                    // from the list as done.
                    if (skipSize <= this.uploadList.get(0).fileSize) {
                        // Resume after the part the head unit already has.
                        this.inputStream.skip(skipSize);
                        int lastProgress = 0;
                        while (true) {
                            int read = this.inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            // Status 6 or a cleared uploading flag ends the run with -100; the
                            // finally block still closes the socket.
                            if (this.state.status == 6) {
                                this.handler.sendMessage(this.handler.obtainMessage(-100));
                                return;
                            }
                            if (!this.state.uploading) {
                                this.handler.sendMessage(this.handler.obtainMessage(-100));
                                return;
                            }
                            try {
                                // A stopped SocketService is reported as -98 both before and after
                                // the write, but sending continues.
                                if (!SocketService.started) {
                                    Log.d("UploadThread", "isConnectedToHeadUnit - false");
                                    this.handler.sendMessage(this.handler.obtainMessage(-98));
                                }
                                stream.write(buffer, 0, read);
                                this.handler = this.state.uploadHandler;
                                if (!SocketService.started) {
                                    Log.d("UploadThread", "isConnectedToHeadUnit - false");
                                    this.handler.sendMessage(this.handler.obtainMessage(-98));
                                }
                            } catch (NullPointerException npe) {
                                this.handler.sendMessage(this.handler.obtainMessage(-100));
                                npe.printStackTrace();
                            }
                            sentSize += 524288;
                            // Progress percent is reported as 1000 + percent.
                            int progress = (int) (sentSize / (totalSize / 100L));
                            if (progress > lastProgress) {
                                this.handler.sendMessage(this.handler.obtainMessage(progress + 1000));
                                lastProgress = progress;
                            }
                        }
                    }
                    // Removal happens only after the whole file has been read, so a failure leaves
                    // that file at the head of the list.
                    this.uploadList.remove(0);
                    stream.flush();
                    stream.close();
                    this.inputStream.close();
                    this.fileStream.close();
                } catch (Exception uploadError) {
                    Log.d("UploadThread", "UploadThread error : " + uploadError.getMessage());
                    this.handler.sendMessage(this.handler.obtainMessage(-97));
                    uploadError.printStackTrace();
                    socket.close();
                    return;
                } finally {
                    socket.close();
                }
                index++;
            } catch (Exception error) {
                this.handler.sendMessage(this.handler.obtainMessage(-100));
                error.printStackTrace();
                return;
            }
        }
        // After the last file the task waits 2 s and then sends 100.
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.handler.sendMessage(this.handler.obtainMessage(100));
    }
}
