package app.music.model;

/**
 * Plain holder for one row of the mymusic table; the trailing numbers on each field give its
 * column position in that table's create statement.
 */
public class MusicItem {
	//  CREATE TABLE "mymusic" ("_id" INTEGER PRIMARY KEY  AUTOINCREMENT,  "filetype" INTEGER,  "mediaid" INTEGER,  "filename" TEXT,  "artistname" TEXT,  "parentpath" TEXT,  "filesize" INTEGER,  "filedate" INTEGER,  "mymusicname" TEXT,  "playtime" TEXT,  "description" TEXT)
	public long rowId;                   //  0
	public int fileType = 0;             //  1
	public long mediaId = 0;             //  2
	public String fileName = "";         //  3
	public String artistName = "";       //  4
	public String parentPath = "";       //  5
	public long fileSize = 0;            //  6
	public long fileDate = 0;            //  7
	public String musicName = "";        //  8
	public String playTime = "";         //  9
	public String description = "";      //  10

}
