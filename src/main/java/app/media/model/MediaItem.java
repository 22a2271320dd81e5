/*
 * Plain mutable holder for one myphoto row; strings default to empty and numbers to zero.
 */
package app.media.model;

public class MediaItem {
    public long id;
    public int fileType = 0;
    public long mediaId = 0;
    public String fileName = "";
    public String artistName = "";
    public String parentPath = "";
    public long fileSize = 0;
    public long fileDate = 0;

    public String description = "";
    public int rank;
}
