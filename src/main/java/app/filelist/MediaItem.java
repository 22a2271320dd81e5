/*
 * Carries the per-item state that the thumbnail loader reads and writes. That state is the media
 * kind, a path or a content-store id to load from, a busy flag and retry count for remote loads,
 * and the listener set by the decoding thread. One constructor builds content-store items from a
 * resolver and id; the other builds path-based items. applyPath later fills in a path for kinds
 * that start without one.
 */
package app.filelist;

import android.content.ContentResolver;

public class MediaItem {
	public interface Listener
	{
	}
	
	public boolean busy;
	public int retries;
	public MediaType type;
	public Listener listener;
	public String path;
	public ContentResolver resolver;
	public long mediaId;
	/**
	 * Both constructors overwrite this; the loader decodes an item only when enabled is false.
	 */
	public boolean enabled = true;
	
	public MediaItem(MediaType type, ContentResolver resolver, long mediaId){
		this.busy = false;
		this.retries = 0;
		// Content-store items start with enabled false so that the loader decodes them.
		this.enabled = false;		
		this.type = type;
		this. resolver = resolver;
		this.mediaId = mediaId;
	}
	
	public MediaItem(MediaType type,String path){
		
		this.busy = false;
		this.retries = 0;
		this.enabled = true;
		// only local media and templates are set up; other kinds keep no type
		switch(type){
		// Video, image and template kinds fall through to the shared assignment below, which also
		// sets mediaId to -1; for images the loader reads -1 as decoding from the path.
		case LOCAL_VIDEO_TYPE :
			this.enabled = false;
			break;
		// Audio returns before that assignment, so mediaId keeps its default of 0 rather than -1.
		case LOCAL_AUDIO_TYPE :
			this.enabled = false;
			this.type = type;
			this.path = path;
			return;
		case LOCAL_IMAGE_TYPE :
			this.enabled = false;
			break;
		case TEMPLETE_IMAGE_TYPE :
			this.enabled = false;
			break;
		// Any other kind leaves type and path null and enabled true, so applyPath returns at once
		// for it.
		default:
			return;
		}
		this.type = type;
		this.path = path;
		this.mediaId = -1;
	}
	public void applyPath(String path)
	{
		// A null type means the path constructor did not accept the kind.
		if(type == null) return;
		switch(type)
		{
			case REMOCON_AUDIO_TYPE:
			case REMOCON_VIDEO_TYPE:
			case REMOCON_IMAGE_TYPE:
			case REMOTE_AUDIO_TYPE:
			case REMOTE_VIDEO_TYPE:
			case REMOTE_IMAGE_TYPE:
			case REMOTE_APK_TYPE:
			case LOCAL_VIDEO_TYPE:
				// An existing path wins over the listing path. Resetting retries to 0 means a
				// remote item that times out in the loader is not retried.
				if(this.path == null) this.path = path;
				this.retries = 0;
			break;
			default:
			break;
		}

	}
	
	public enum MediaType{
		DIR_LIST_TYPE,
		DIR_GRID_TYPE,
		LOCAL_AUDIO_TYPE,
		LOCAL_VIDEO_TYPE,
		LOCAL_IMAGE_TYPE,
		FILE_DEFAULT_TYPE,
		FILE_DOC_TYPE,
		FILE_EXE_TYPE,
		FILE_HWP_TYPE,
		FILE_PDF_TYPE,
		FILE_PPT_TYPE,
		FILE_XLS_TYPE,
		FILE_ZIP_TYPE,
		REMOTE_AUDIO_TYPE,
		REMOTE_VIDEO_TYPE,
		REMOTE_IMAGE_TYPE,
		REMOTE_FILE_DEFAULT_TYPE,
		REMOTE_FILE_DOC_TYPE	,
		REMOTE_FILE_EXE_TYPE	,
		REMOTE_FILE_HWP_TYPE	,
		REMOTE_FILE_PDF_TYPE	,
		REMOTE_FILE_PPT_TYPE	,
		REMOTE_FILE_XLS_TYPE	,
		REMOTE_FILE_ZIP_TYPE	,
		REMOCON_AUDIO_TYPE,
		REMOCON_VIDEO_TYPE,
		REMOCON_IMAGE_TYPE,
		TEMPLETE_IMAGE_TYPE,
		LOCAL_APK_TYPE,
		REMOTE_APK_TYPE,
		DEFAULT_APK_TYPE,
		TYPE_END

	}
}
