/*
 * Holds one entry of a file listing and sorts entries with directories first, then by name. The
 * full constructor cleans up the name and folder and passes the joined path to the attached
 * MediaItem. For directories it also swaps the media kind for a list or grid directory look. With
 * a null name it stops after setting type and mediaId.
 */
package app.filelist;

import app.filelist.MediaItem.MediaType;

public class FileItem implements Comparable {
	public int type;
	
	public long mediaId;
	
	public long audioId;
	
	public String name;
	
	public String folder;
	
	public String extra;
	
	public long fileSize;
	
	public long fileDate;
	
	public boolean directory;
	
	public MediaItem displayInfo;
	
	public String label;

	public boolean checked;
	
	public FileItem() {
		
	}
	
	public FileItem(int type, long mediaId, String name, String folder,
			String extra, long fileSize, long fileDate,MediaItem displayInfo,boolean isDirectory) {
		this.type = type;
		this.mediaId = mediaId;
		
		this.name = name;
		// A null name ends construction here, so folder, size, date, the directory flag and
		// displayInfo keep their defaults.
		if(name == null) return;
		// Slashes are stripped so the name is one segment; for example "a/b.jpg" becomes "ab.jpg".
		this.name = name.replace("/", "");
		this.folder = folder;
		// The folder is forced to start and end with "/": null or empty gives "/", and "music"
		// becomes "/music/", so folder + name below joins with a separator.
		if (this.folder == null || this.folder.length() < 1){
			this.folder = "/";
		}
		if(!this.folder.startsWith("/")){
			this.folder = "/" + this.folder;
		}
		if (!this.folder.endsWith("/")){
			this.folder += "/";
		}
		this.extra = extra;
		this.fileSize = fileSize;
		this.fileDate = fileDate;
		this.directory = isDirectory;
		if(displayInfo != null)
		{
			// applyPath records this path only for remote, remocon and local video kinds, and only
			// when the item has no path yet.
			displayInfo.applyPath(this.folder + this.name);
			if(this.directory && displayInfo.type != null)
			{
				// directories take the list or grid look of their media kind
				switch(displayInfo.type)
				{
					case LOCAL_AUDIO_TYPE:
					case LOCAL_VIDEO_TYPE:
						displayInfo.type = MediaType.DIR_LIST_TYPE;
					break;
					case LOCAL_IMAGE_TYPE:
						displayInfo.type = MediaType.DIR_GRID_TYPE;
					break;
					case REMOTE_AUDIO_TYPE:
					case REMOTE_VIDEO_TYPE:
						displayInfo.type = MediaType.DIR_LIST_TYPE;
					break;
					case REMOTE_IMAGE_TYPE:
						displayInfo.type = MediaType.DIR_GRID_TYPE;
					break;
					default:
					break;
				}
			}
			// displayInfo stays null when none is given.
			this.displayInfo = displayInfo;
		}
		checked = false;
	}
	
	@Override
	public int compareTo(Object o) {
		FileItem item = (FileItem)o;
		int result;
		// Directories sort before files whatever their names; within the same kind,
		// String.compareTo gives case-sensitive order, so "B" comes before "a".
		if(this.directory != item.directory){
			result = (this.directory) ? -1 : 1;
		}else{
			result = this.name.compareTo(item.name);
		}
		return result;
	}

}
