package app.gartarel.map;

import android.content.Context;

import app.model.WifiCredentials;

import java.util.ArrayList;

// Map-data download: the car's version list, its data list, download to the phone, upload to the car.
public class MapDownloadManager {

    public static ArrayList<WifiCredentials> infoList;
    public static ArrayList<DownloadItem> versionList;
    public static ArrayList<DownloadItem> dataList;
    public static ArrayList<DownloadItem> completedList;

    public static void setVersionList(ArrayList<DownloadItem> list) {
        versionList = list;
    }

    public static void setDataList(ArrayList<DownloadItem> list) {
        dataList = list;
    }

    public static void setCompletedList(ArrayList<DownloadItem> list) {
        completedList = list;
    }

    public void launch(Context context) {
    }

    public class DownloadTask {
        public final Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        public void execute() {
        }
    }
}
