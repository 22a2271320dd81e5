package app.gartarel.map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.car.socket.SocketService;
import app.model.WifiCredentials;
import app.prefs.PreferenceHelper;
import app.slink.transfer.AppHolder;
import app.slink.transfer.TransferState;
import app.slink.transfer.UploadTask;

import java.io.File;
import java.util.ArrayList;

// Map-data download: the car's version list, its data list, download to the phone, upload to the car.
public class MapDownloadManager {

    public static ArrayList<WifiCredentials> infoList;
    public static ArrayList<DownloadItem> versionList;
    public static ArrayList<DownloadItem> dataList;
    public static ArrayList<DownloadItem> completedList;

    // Each kind of map database with the setting that asks for it.
    public static final String[][] KINDS = {
            { "NETWORK", "KEY_MAP_ROAD_INFO_DOWNLOAD" },
            { "SDI", "KEY_MAP_SAFETY_DRIVING_DOWNLOAD" },
            { "POI", "KEY_MAP_TITLE_DATA_DOWNLOAD" } };

    public static void setVersionList(ArrayList<DownloadItem> list) {
        versionList = list;
    }

    public static void setDataList(ArrayList<DownloadItem> list) {
        dataList = list;
    }

    public static void setCompletedList(ArrayList<DownloadItem> list) {
        completedList = list;
    }

    // The version the car offers for a database: the url field of its entry in the version list.
    public static String versionOf(String title) {
        // versionList must be set before this runs. The first entry with an equal title wins, and
        // null means the car offers none.
        for (DownloadItem item : versionList) {
            if (item.title.equals(title)) return item.url;
        }
        return null;
    }

    // A database is wanted when its setting is on and its offered version is not the one downloaded last.
    public static boolean isWanted(String title, Context context) {
        for (String[] kind : KINDS) {
            // Titles are matched by substring in KINDS order, so a title holding both "NETWORK"
            // and "POI" counts as NETWORK.
            if (title.contains(kind[0])) {
                String version = versionOf(title);
                // A version equal to the stored NAVI_DB_<kind> value is already on hand. A title
                // missing from the version list is never wanted.
                return PreferenceHelper.getBoolean(kind[1], context) && version != null
                        && !version.equals(PreferenceHelper.getString("NAVI_DB_" + kind[0], context));
            }
        }
        return false;
    }

    // Asks the car for its data list (request 38) when a wanted database has a new version; on a
    // mobile network only when the user allowed 3G/4G downloads.
    public void launch(Context context) {
        // With no active network, network is null and the request still goes out.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.getType() == ConnectivityManager.TYPE_MOBILE
                && !PreferenceHelper.getBoolean("KEY_MAP_3G_4G_OK", context)) {
            return;
        }
        for (DownloadItem item : versionList) {
            if (isWanted(item.title, context)) {
                // One request covers every database, so the loop stops at the first wanted one.
                SocketService.instance.handler.sendEmptyMessage(38);
                return;
            }
        }
    }

    // Downloads the wanted entries of the data list into AppHolder.downloadPath, then uploads them to
    // the car; the uploaded list becomes the completed list.
    public class DownloadTask {
        public final Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        public void execute() {
            final ArrayList<DownloadItem> items = new ArrayList<>();
            // Entries are updated in place, so dataList and items share the same objects.
            for (DownloadItem item : dataList) {
                if (!isWanted(item.title, context)) continue;
                item.directory = AppHolder.downloadPath;
                item.dbType = item.title;
                item.version = versionOf(item.title);
                // The local name is version;fileName, e.g. version "2" and file "a.db" give
                // "2;a.db" in downloadPath.
                item.localFile = new File(item.directory, item.version + ";" + item.fileName);
                item.fileInfo = item.title;
                item.uploadedSize = 0;
                items.add(item);
            }
            // When nothing is wanted, no handlers are installed and no thread starts.
            if (items.isEmpty()) return;
            final TransferState state = TransferState.getInstance();
            state.status = 0;
            // uploadHandler must exist before the download thread starts, because downloadHandler
            // reads it on message 100.
            state.uploadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Log.i("MapDownloadManager", "upload " + msg.what);
                    // Only message 100 from the upload records these items as the completed list.
                    if (msg.what == 100) setCompletedList(items);
                }
            };
            state.downloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Log.i("MapDownloadManager", "download " + msg.what);
                    if (msg.what == 100) {
                        // The upload gets its own copy of the list, so changes to that list don't
                        // reach items.
                        new Thread(new UploadTask(new ArrayList<>(items), state.uploadHandler)).start();
                    }
                }
            };
            // Fully qualified, because the inner class here has the same simple name.
            new Thread(new app.slink.transfer.DownloadTask(items, state.downloadHandler)).start();
        }
    }
}
