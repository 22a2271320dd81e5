/*
 * Loads thumbnails for list views one item at a time, driven by Handler messages. load() registers
 * an item and view pair and starts message 1, which picks a pending item that is not busy. Local
 * kinds go to a DecodeThread; remote kinds are parked in queuedByPath until a message 2 five
 * seconds later. A decoded bitmap is cached and posted to its view through ApplyDrawable. Each
 * finished decode sends message 1 again, so the queue drains until pendingViews is empty.
 */
package app.filelist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.media2.Id3CoverLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ThumbnailLoader {

	/**
	 * True while a message-1 chain is active; load() starts a chain only when this is false.
	 */
	public boolean running = false;
	public Runnable pendingTask = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the loader, so every
	 * message is handled on that thread.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					pendingViews.size();
					queuedByPath.size();
					// With nothing pending, the chain stops and pendingTask, if set, is posted
					// once.
					if(pendingViews.isEmpty())
					{
						if(pendingTask != null && running)
							handler.post(pendingTask);
						running = false;
						return ;
					}
					// Hashtable enumeration order is unspecified; the loop takes the first key
					// that is not busy, or the last key if all are busy.
					Enumeration<MediaItem> keys = pendingViews.keys();
					MediaItem item = keys.nextElement();
					while(keys.hasMoreElements() && item.busy) 
						item = keys.nextElement();
					// Only one remote item waits at a time; while queuedByPath holds one, the
					// chain pauses here until a later message 1 or 2 arrives.
					if(item.busy || queuedByPath.size() >= 1) break;
				
					// remote items are not decoded here; they wait in queuedByPath until the timeout
					boolean remote = false;
					if(item.busy == false)
					switch(item.type)
					{
						case REMOTE_AUDIO_TYPE:
						case REMOTE_VIDEO_TYPE:
						case REMOTE_IMAGE_TYPE:
						case REMOCON_AUDIO_TYPE:
						case REMOCON_VIDEO_TYPE:
						case REMOCON_IMAGE_TYPE:
						case REMOTE_APK_TYPE:
							remote = true;
						break;
					}
					// Marking the item busy makes later message-1 passes skip it.
					if(remote)
						item.busy = true;
					
					if(!remote)
						new DecodeThread(item).start();
					else
					{
						queuedByPath.put(item.path,item );
						Message m = handler.obtainMessage(2);
						m.obj = item;
						// The timeout message carries the item so that case 2 can match it against
						// queuedByPath after 5000 ms.
						handler.sendMessageDelayed(m,5000);
					}
				break;
				case 2:
					queuedByPath.size();
					MediaItem timeoutedItem = (MediaItem)msg.obj;
					// Items no longer in queuedByPath, for example after clear(), are ignored.
					if(queuedByPath.containsValue(timeoutedItem))
					{
						timeoutedItem.busy = false;
						// Post-decrement: with retries at 2, the item is retried twice (2 and 1
						// pass, 0 fails).
						boolean retry = (timeoutedItem.retries-- > 0);
						if(retry)
						{
							ImageView view = pendingViews.get(timeoutedItem);
							if(view != null) {
								// Removing and re-putting keeps the pair pending for another pass
								// of message 1.
								pendingViews.remove(timeoutedItem);
								pendingViews.put(timeoutedItem, view);
							}
						}
						else
						{
							// Out of retries, the view is recorded in doneViews and the item
							// leaves the pending maps.
							doneViews.put(timeoutedItem, pendingViews.get(timeoutedItem));
							viewItems.remove(pendingViews.get(timeoutedItem));
							pendingViews.remove(timeoutedItem);
						}
						// Emptying queuedByPath frees the single remote slot before the chain
						// restarts.
						queuedByPath.remove(timeoutedItem.path);
						ThumbnailLoader.this.dispatchMessage(1);
					}
			
				break;
			}
		};
	};
	
		
	/**
	 * Runs off the handler thread, reads and writes the shared maps, and ends by sending message 1
	 * to continue the chain.
	 */
	public class DecodeThread extends Thread
	{
		public MediaItem item;
		public DecodeThread(MediaItem item)
		{
			this.item = item;
		}
		@Override
		public void run() {
			MediaItem track = item;
			// The listener is set to the loader's callback, which is non-null from its
			// initializer, so decoding proceeds unless callback has been set to null.
			if((track.listener = callback) != null)
			{
				Bitmap bm = null;
				BitmapDrawable drawable = null;
			
				switch(track.type)
				{
					case LOCAL_IMAGE_TYPE:
						if(!track.enabled){
							try {
								// A mediaId of -1 marks a path-built item; other items use the
								// content store's micro thumbnail.
								if(track.mediaId != -1)
									bm = MediaStore.Images.Thumbnails.getThumbnail(
							    		    track.resolver, track.mediaId, 
							    		    MediaStore.Images.Thumbnails.MICRO_KIND, null);
								else
								{
									Bitmap decoded = BitmapFactory.decodeFile(track.path); 
									// Images wider or taller than 100 px are scaled to 100x100
									// without keeping the aspect ratio, so 400x200 becomes
									// 100x100; smaller images are used as decoded.
									if (decoded != null && (decoded.getWidth() > 100 || decoded.getHeight() > 100)) {
										Bitmap scaled = Bitmap.createScaledBitmap(decoded, 100, 100, false);
										decoded.recycle();
										bm = scaled;
									}
									else
										bm = decoded;
								}
							} catch (Exception e) {
								// the thumbnail stays empty
							}
						}
					break;
					case LOCAL_VIDEO_TYPE:
						if(track.enabled)break;
					
						bm = ThumbnailUtils.createVideoThumbnail(track.path,MediaStore.Images.Thumbnails.MICRO_KIND);
					break;
					case LOCAL_AUDIO_TYPE:
						if(!track.enabled){
							bm = Id3CoverLoader.loadAlbumArt(track.path);
						}
					break;
					case REMOTE_AUDIO_TYPE:
					case REMOTE_VIDEO_TYPE:
					case REMOTE_IMAGE_TYPE:
					case REMOCON_AUDIO_TYPE:
					case REMOCON_VIDEO_TYPE:
					case REMOCON_IMAGE_TYPE:
					case REMOTE_APK_TYPE:
						if(!track.enabled){
							track.busy = false;
							bm = BitmapFactory.decodeByteArray(null, 0, 0);
						}
					break;
					case TEMPLETE_IMAGE_TYPE:
						if(!track.enabled)
						{
							try {
								Bitmap decoded = BitmapFactory.decodeFile(track.path);
								if (decoded != null && (decoded.getWidth() > 100 || decoded.getHeight() > 100)) {
									Bitmap scaled = Bitmap.createScaledBitmap(decoded, 100, 100, false);
									decoded.recycle();
									bm = scaled;
								}
								else
									bm = decoded;
							} catch (Exception e) {
								// the thumbnail stays empty
							}
						}
					break;
				}
				// The view is looked up after decoding, so if load() has since given this view
				// another item, this lookup returns null and nothing is posted.
				ImageView targetView = pendingViews.get(track);
				boolean failed = true;
				if(bm != null)
				{
					failed = false;
					// An item that is already cached keeps its first drawable; the new bitmap goes
					// unused and the pair counts as failed.
					if(!drawableCache.containsKey(track)) {
						drawableCache.put(track,new BitmapDrawable(bm) );
						if(!cacheOrder.contains(track))
							cacheOrder.add(track);
						drawable = drawableCache.get(track);
						if(targetView != null)
							targetView.post(new ApplyDrawable(track, targetView, drawable));
						else 
							failed = true;
					}
					else
						failed = true;
				}
				// Failed items leave the pending maps so that message 1 does not pick them again.
				if(failed)
				{
					pendingViews.remove(track);
					viewItems.remove(targetView);
				}
				dispatchMessage(1);
			}
		}
	}
	/**
	 * Posted to the view; it clears the pending pair and sets the drawable only if the view still
	 * waits for this item.
	 */
	public class ApplyDrawable implements Runnable
	{
	
		public ImageView view;
		public BitmapDrawable drawable;
		public MediaItem item;

		public ApplyDrawable(MediaItem item,ImageView view, BitmapDrawable drawable)
		{
			this.item = item;
			this.view = view;
			this.drawable = drawable;
		}

		@Override
		public void run() {
			ImageView targetView = pendingViews.get(item);
			if(targetView != null)
			{
				pendingViews.remove(item);
				viewItems.remove(targetView);
				if(targetView.equals(view))
				{
					view.setImageDrawable(drawable);
				}
			}
		}
	}
	public MediaItem.Listener callback = new MediaItem.Listener() {
	};
	
	/**
	 * Each waiting item maps to its view; viewItems is the reverse index that load() uses to drop
	 * a view's earlier item.
	 */
	public Hashtable<MediaItem,ImageView> pendingViews = new Hashtable<MediaItem,ImageView>();
	// viewItems, drawableCache and cacheOrder are also changed by DecodeThread, so they are synchronized.
	public Map<ImageView,MediaItem> viewItems = Collections.synchronizedMap(new HashMap<ImageView,MediaItem>());
	/**
	 * Holds at most one remote item, because message 1 queues one only when this map is empty.
	 */
	public HashMap<String,MediaItem> queuedByPath = new HashMap<String,MediaItem>();
	public Map<MediaItem,BitmapDrawable> drawableCache = Collections.synchronizedMap(new HashMap<MediaItem,BitmapDrawable>());
	public List<MediaItem> cacheOrder = Collections.synchronizedList(new ArrayList<MediaItem>());
	/**
	 * Every view ever passed to load(), scanned during cache eviction.
	 */
	public ArrayList<ImageView> knownViews = new ArrayList<ImageView>();
	/**
	 * Items that ran out of retries, kept with their views.
	 */
	public HashMap<MediaItem,ImageView> doneViews = new HashMap<MediaItem,ImageView>();
	
	public void load(MediaItem item,ImageView view)
	{
		// A view reused for another item first drops its previous pending item.
		if(pendingViews.containsValue(view))
		{
			if(viewItems.containsKey(view))
				pendingViews.remove(viewItems.get(view));
			viewItems.remove(view);
		}
		if(!knownViews.contains(view))
			knownViews.add(view);
		// Past 300 cached drawables, entries at the front of cacheOrder are checked; each one that
		// no known view shows is recycled and dropped from the cache.
		if(cacheOrder.size() > 300)
		{
			for(int i = 0; i < 30; i++)
			{
				MediaItem currentItem = cacheOrder.get(i);
				boolean shown = false;
				for(int ii = 0; ii < knownViews.size(); ii++)
				{
					ImageView currentView = knownViews.get(ii);
					BitmapDrawable cachedDrawable = (BitmapDrawable)currentView.getDrawable();
					// a view without a drawable ends the search
					if(cachedDrawable == null)
						break;
					if(cachedDrawable.equals(drawableCache.get(currentItem)))
					{
						shown = true;
						break;
					}
				}
				if(!shown)
				{
					drawableCache.get(currentItem).getBitmap().recycle();
					drawableCache.remove(currentItem);
					cacheOrder.remove(currentItem);
				}
			}
		}
		
		// A cache hit sets the drawable at once, with no message.
		if(drawableCache.containsKey(item))
		{
			BitmapDrawable drawable = drawableCache.get(item);
			view.setImageDrawable(drawable);
		}
		else 
		{
			switch (item.type) {
				case REMOTE_AUDIO_TYPE:
						break;
					case REMOCON_AUDIO_TYPE:
					case LOCAL_AUDIO_TYPE:
						break;
				}
				
			// The view stays blank until its drawable arrives.
			view.setImageBitmap(null);
			pendingViews.put(item, view);
			viewItems.put(view, item);
			// Starts the chain if it is idle; a chain that is already running reaches this item on
			// a later pass.
			if(!running)
			{
				running = true;
				dispatchMessage(1);
			}
		}
				
	}
	/**
	 * Drops all tracking and cache references without recycling bitmaps; running and pendingTask
	 * keep their values.
	 */
	public void clear()
	{
		pendingViews.clear();
		viewItems.clear();
		queuedByPath.clear();
		drawableCache.clear();
		cacheOrder.clear();
		knownViews.clear();
		doneViews.clear();
	}
	/**
	 * Called from both the handler thread and DecodeThread; the message is always handled on the
	 * handler's thread.
	 */
	public void dispatchMessage(int type)
	{
		Message msg = handler.obtainMessage(type);
		handler.sendMessage(msg);
	}
	

}
