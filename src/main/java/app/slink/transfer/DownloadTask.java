/*
 * Downloads each item of a list over HTTP into its directory, resuming from the bytes already on
 * disk, and reports every outcome as an integer message on a Handler. run walks the list in order
 * and calls downloadFile for each item while the shared TransferState has running set and status
 * is not 2. downloadFile checks the local size and free storage, streams the body, and on a
 * complete file records the item's version in preferences. Another thread can cancel by clearing
 * running or setting status to 2, and the handler is replaced by the state's downloadHandler
 * during streaming.
 */
package app.slink.transfer;

import android.os.Handler;
import android.util.Log;

import app.gartarel.map.DownloadItem;
import app.media2.DeviceUtil;
import app.util.StringUtil;
import app.prefs.PreferenceHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadTask implements Runnable {
    public final ArrayList<DownloadItem> downloadList;
    /**
     * Not final: downloadFile replaces it after each chunk, so later messages, including the ones
     * run sends, go to whatever handler the state holds at that point.
     */
    public Handler handler;
    public TransferState state;

    public DownloadTask(ArrayList<DownloadItem> downloadList, Handler handler) {
        this.downloadList = downloadList;
        this.handler = handler;
        this.state = TransferState.getInstance();
    }

    /**
     * Reports through the handler rather than by return value: 0 for progress or a finished file,
     * negative codes for failures and cancels. Some IOExceptions escape to run, such as those from
     * opening the connection or closing streams.
     */
    public final void downloadFile(DownloadItem downloadItem) throws IOException {
        long downloaded;
        Log.i("download", "start download");
        String directory = downloadItem.directory;
        String fileName = downloadItem.fileName;
        File file = new File(directory);
        // A failed mkdirs is only logged; the isDirectory check below decides, and sends -5 if the
        // directory is still not usable.
        if (!file.exists() && !file.mkdirs()) {
            Log.i("Download", " directory failed.");
        }
        if (file.isDirectory() && file.exists()) {
            // The target path is directory/version;fileName, e.g. directory "/maps", version "3"
            // and file "a.db" give "/maps/3;a.db".
            String filePath = StringUtil.joinBuilder(directory, "/").append(downloadItem.version).append(";").append(fileName).toString();
            URL url;
            try {
                url = new URL(downloadItem.url);
                Log.i("download", "url = " + url);
            } catch (MalformedURLException e7) {
                e7.printStackTrace();
                Log.i("download ", "failed download : MalformedURLException");
                // If running is still set this counts as an error (-1); otherwise the task was
                // cancelled and -100 is sent. The later catch blocks make the same split.
                if (this.state.running) {
                    this.handler.sendMessage(this.handler.obtainMessage(-1));
                    return;
                }
                Log.i("download ", "7 - canceled download");
                this.handler.sendMessage(this.handler.obtainMessage(-100));
                return;
            }
            // openConnection does not contact the server yet; the request goes out at
            // getInputStream, so the Range header set below still applies.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            boolean complete = false;
            // File.length is 0 for a missing file. Equal sizes count as already done (0) and a
            // longer local file as an error (-8). Too little free space for the remaining bytes
            // gives -6, e.g. fileSize 5000 with 1200 on disk needs 3800 bytes free.
            if (downloadItem.fileSize == downloadItem.localFile.length()) {
                StringBuilder message = StringUtil.newBuilder("download done : ");
                message.append(downloadItem.fileName);
                Log.i("download", message.toString());
                this.handler.sendMessage(this.handler.obtainMessage(0));
                httpURLConnection.disconnect();
                return;
            } else if (downloadItem.fileSize < downloadItem.localFile.length()) {
                StringBuilder message = StringUtil.newBuilder("download file err : ");
                message.append(downloadItem.fileName);
                Log.i("download", message.toString());
                this.handler.sendMessage(this.handler.obtainMessage(-8));
                return;
            } else if (DeviceUtil.getFreeStorage(false) < downloadItem.fileSize - downloadItem.localFile.length()) {
                this.handler.sendMessage(this.handler.obtainMessage(-6));
                return;
            }
            // Resume from the part already on disk.
            if (downloadItem.localFile.exists()) {
                downloaded = downloadItem.localFile.length();
            } else {
                downloaded = 0;
            }
            // Asks the server for bytes from downloaded onward, e.g. 1000 requests "bytes=1000-"; the
            // output is then opened in append mode so the parts join.
            httpURLConnection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            httpURLConnection.setDoInput(true);
            BufferedInputStream bufferedInputStream;
            try {
                // Status is checked both before and after getInputStream, so a cancel that arrives
                // while connecting is caught before any file is opened.
                if (this.state.status == 2) {
                    this.handler.sendMessage(this.handler.obtainMessage(-100));
                    return;
                }
                bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                if (this.state.status == 2) {
                    this.handler.sendMessage(this.handler.obtainMessage(-100));
                    httpURLConnection.disconnect();
                    return;
                }
            } catch (FileNotFoundException e5) {
                e5.printStackTrace();
                httpURLConnection.disconnect();
                Log.i("download ", "failed download : Server File Not Found");
                this.handler.sendMessage(this.handler.obtainMessage(-4));
                return;
            } catch (IOException e6) {
                e6.printStackTrace();
                httpURLConnection.disconnect();
                if (this.state.running) {
                    this.handler.sendMessage(this.handler.obtainMessage(-1));
                } else {
                    Log.i("download ", "8 - canceled download");
                    this.handler.sendMessage(this.handler.obtainMessage(-100));
                }
                return;
            }
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = downloaded == 0 ? new FileOutputStream(filePath) : new FileOutputStream(filePath, true);
            } catch (FileNotFoundException e4) {
                e4.printStackTrace();
                httpURLConnection.disconnect();
                if (this.state.running) {
                    this.handler.sendMessage(this.handler.obtainMessage(-3));
                    return;
                }
                Log.i("download ", "3 - canceled download");
                this.handler.sendMessage(this.handler.obtainMessage(-100));
                return;
            }
            // 512 KiB buffers; each read may return fewer bytes, and only the count actually read
            // is written and added to downloaded.
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 524288);
            byte[] buffer = new byte[524288];
            Log.i("download ", "on downloading");
            // A 0 message is sent before the loop and after every chunk, so receivers get a tick
            // rather than a byte count.
            this.handler.sendMessage(this.handler.obtainMessage(0));
            while (true) {
                try {
                    int read = bufferedInputStream.read(buffer, 0, 524288);
                    if (read < 0) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                    downloaded += read;
                    // Picks up the handler from the shared state on every chunk, so a handler
                    // registered mid-transfer receives the remaining messages.
                    this.handler = this.state.downloadHandler;
                    // After each chunk the checks run in this order: status 2 (-100), running
                    // cleared (-100), battery below 10 (-7). Each one flushes and closes the
                    // output, so the bytes written so far stay on disk for a later resume.
                    if (this.state.status == 2) {
                        this.handler.sendMessage(this.handler.obtainMessage(-100));
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        httpURLConnection.disconnect();
                        return;
                    } else if (!this.state.running) {
                        Log.i("download ", "2 - canceled download");
                        this.handler.sendMessage(this.handler.obtainMessage(-100));
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        httpURLConnection.disconnect();
                        return;
                    } else if (AppHolder.getBatteryLevel(AppHolder.appContext) < 10) {
                        this.handler.sendMessage(this.handler.obtainMessage(-7));
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        httpURLConnection.disconnect();
                        return;
                    } else {
                        this.handler.sendMessage(this.handler.obtainMessage(0));
                        try {
                            // Pauses 5 ms between chunks; an interrupt is only printed and the
                            // loop goes on.
                            Thread.sleep(5);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    httpURLConnection.disconnect();
                    if (this.state.running) {
                        this.handler.sendMessage(this.handler.obtainMessage(-1));
                        return;
                    }
                    Log.i("download ", "7 - canceled download");
                    this.handler.sendMessage(this.handler.obtainMessage(-100));
                    return;
                }
            }
            bufferedInputStream.close();
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // downloaded began at the on-disk length, so 1200 resumed plus 3800 read equals
            // fileSize 5000. A shorter body sends no message and records no version.
            if (downloaded == downloadItem.fileSize) {
                complete = true;
            }
            if (complete) {
                Log.i("download ", "completed download");
                this.handler.sendMessage(this.handler.obtainMessage(0));
                // The version is stored under one key, chosen by the first substring found in
                // dbType: NETWORK, then POI, then SDI. Any other type records nothing.
                if (downloadItem.dbType.contains("NETWORK")) {
                    PreferenceHelper.putString("NAVI_DB_NETWORK", downloadItem.version, AppHolder.appContext);
                } else if (downloadItem.dbType.contains("POI")) {
                    PreferenceHelper.putString("NAVI_DB_POI", downloadItem.version, AppHolder.appContext);
                } else if (downloadItem.dbType.contains("SDI")) {
                    PreferenceHelper.putString("NAVI_DB_SDI", downloadItem.version, AppHolder.appContext);
                }
            }
            httpURLConnection.disconnect();
            return;
        }
        Log.i("download ", "failed download : folder doesn't exist");
        this.handler.sendMessage(this.handler.obtainMessage(-5));
    }

    @Override
    public void run() {
        // i advances whenever downloadFile returns normally, including after it has sent a failure
        // code, so the next item is tried as long as running stays set.
        this.state.running = true;
        int size = this.downloadList.size();
        int i = 0;
        while (i < size) {
            StringBuilder message = StringUtil.countBuilder("mdSize = ", size, ", mdList.size() = ");
            message.append(this.downloadList.size());
            Log.i("downloadTread", message.toString());
            if (this.state.running && this.state.status != 2) {
                try {
                    downloadFile(this.downloadList.get(i));
                    i++;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    Log.i("download ", "failed download : IO Error");
                    if (!this.state.running) {
                        Log.i("download ", "4 - canceled download");
                    }
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    this.handler.sendMessage(this.handler.obtainMessage(-100));
                    return;
                }
            } else {
                this.handler.sendMessage(this.handler.obtainMessage(-100));
                return;
            }
        }
        // Also reached at once for an empty list. The task waits 2 s and then sends 100, unless
        // status is 2, in which case it sends -100.
        if (this.state.status != 2) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e4) {
                e4.printStackTrace();
            }
            this.handler.sendMessage(this.handler.obtainMessage(100));
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(-100));
    }
}
