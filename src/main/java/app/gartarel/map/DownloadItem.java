package app.gartarel.map;

import java.io.File;

// One map-data file: named by the car, downloaded to the phone, then uploaded to the car.
public class DownloadItem {
    public String title;
    /**
     * In version-list entries this holds the offered version, not an address.
     */
    public String url;
    public String fileName;
    public int fileSize;
    public String directory;
    public String version;
    public File localFile;
    public String dbType;
    public int uploadedSize;
    public String fileInfo;
}
