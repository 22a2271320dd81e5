/*
 * Loads map tile bitmaps in the background, either from a local file path or over HTTP, and
 * reports each finished tile to registered listeners. Callers build a Tile, set its url or path,
 * and pass it to queueDownload or queueFileLoad, which hand a task to a shared thread pool. The
 * task decodes the image into the tile's bitmap or sets its failure flags. pendingKeys holds the
 * url or path of each load that is running, so a second request for the same key is dropped.
 * Listeners are called on the worker thread, and must check failed and outOfMemory themselves.
 */
package app.map.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TileLoader
{
   public ThreadPoolExecutor executor = null;
   public static interface TileListener
   {
      void onTileLoaded(Tile tile);
   }
   /**
    * Worker threads copy this list before each notification, so a listener that adds or removes
    * listeners during its callback does not disturb the loop.
    */
   public List<TileListener> listeners = new ArrayList<TileListener>();
   /**
    * Holds url keys for network loads and path keys for file loads in one set. A key is added when
    * a task starts running and removed when it ends.
    */
   public Set<String> pendingKeys = null;

   public class Tile
   {
      public Bitmap bitmap = null;
      public final int column;
      public final int row;
      public final int zoom;
      public final int size;
      public final String url;
      /**
       * Set when a load ends without a usable bitmap. outOfMemory is set with it when decoding
       * threw OutOfMemoryError.
       */
      public boolean failed = false;
      public boolean outOfMemory = false;
      /**
       * Chooses how an hd_tile url is rewritten before download. The default 0 spreads requests by
       * row.
       */
      public int variant = 0;
      public String path = "";

      public Tile(String url,Bitmap bitmap,int column,int row,int zoom,TileLayer layer,int size)
      {
         this.url = url;
         this.bitmap = bitmap;
         this.column = column;
         this.row = row;
         this.zoom = zoom;
         this.size = size;
      }
   }

   public class FileTile extends Tile {
      public final String cacheKey;

      public FileTile(File file, String url, Bitmap bitmap, String cacheKey, TileLayer layer, int column, int row, int zoom, int size) {
         super(url, null, column, row, zoom, layer, size);
         this.cacheKey = cacheKey;
      }
   }

   public TileLoader()
   {

      if(executor==null) {
         int processors = Runtime.getRuntime().availableProcessors();
         // The work queue is unbounded, so the pool never needs to grow beyond its core size. For
         // example, on a four-core device at most four loads run at once, and the rest wait in the
         // queue.
         executor = new ThreadPoolExecutor(processors, 18, 25, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
      }
      executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

      // Synchronized because tasks on different worker threads add and remove keys concurrently.
      pendingKeys = Collections.synchronizedSet(new HashSet<String>());
   }

   public void queueDownload(final Tile tile)
   {
      // A tile without a url is dropped without notifying any listener.
      if(tile.url==null) return;

      try {
         // Keys enter the set only once a task runs, so this check skips keys that are loading
         // right now. Tiles that are merely queued can still be queued twice, and run repeats the
         // check.
         if (!pendingKeys.contains(tile.url)) {
            executor.execute(new NetworkLoadTask(tile));
         }
      }
      catch(Exception e)
      {

      }
   }

   public void queueFileLoad(final Tile tile)
   {
      if(tile.path==null) return;

      try {
         if (!pendingKeys.contains(tile.path)) {
            executor.execute(new FileLoadTask(tile));
         }
      }
      catch(Exception e)
      {

      }
   }

   public void clearQueue()
   {
      // Drains only tasks that have not started. Running tasks finish and still notify listeners.
      while (!executor.getQueue().isEmpty()) {
         executor.getQueue().poll();
      }
   }

   public class FileLoadTask implements Runnable, Comparable {
      public Tile tile = null;

      public FileLoadTask(Tile tile) {
         this.tile = tile;
      }

      @Override
      public void run() {
         if (tile == null || tile.url == null) {

         } else {


            // Returns without notifying, because the task already loading this path will report
            // the tile.
            if (pendingKeys.contains(tile.path)) {
               return;
            }
            pendingKeys.add(tile.path);

            // try-with-resources closes the file stream before the key is released in finally.
            try (FileInputStream is = new FileInputStream(new File(tile.path))) {
               tile.bitmap = BitmapFactory.decodeStream(is);
            } catch (OutOfMemoryError e) {
               tile.failed = true;
               tile.outOfMemory = true;
            } catch (IOException ex) {
               tile.failed = true;
            } catch (Exception ex) {
               tile.failed = true;
            } finally {
               pendingKeys.remove(tile.path);
            }

            ArrayList<TileListener> copyList = new ArrayList<TileListener>(listeners);
            for (TileListener l : copyList) {
               l.onTileLoaded(tile);
            }
         }
      }
      /**
       * Ranks every task as equal. The FIFO LinkedBlockingQueue used by the executor does not
       * consult this ordering anyway.
       */
      @Override
      public int compareTo(Object other) {
         return 0;
      }
   }

   public class NetworkLoadTask implements Runnable, Comparable {
      public Tile tile = null;


      public NetworkLoadTask(Tile tile) {
         this.tile = tile;
      }

      @Override
      public void run() {
         if (tile == null) {

            return;
         }

         if (tile.url == null) {
            return;
         }

         if (pendingKeys.contains(tile.url)) {
            return;
         }

         pendingKeys.add(tile.url);


         HttpURLConnection connection = null;
         try {
            InputStream ins = null;
            String urlName = tile.url;
            // Only urls containing hd_tile are rewritten, by replacing toptmaptile1. With variant
            // 0 the choice follows row % 3: row 6 gives 0 and toptmaptile2, row 7 gives 1 and
            // toptmaptile3, and row 8 gives 2 and keeps toptmaptile1. A negative row such as -1
            // gives -1, so the url is kept as well.
            if(urlName.indexOf("hd_tile")>-1)
            {
               int variant = tile.variant;
               switch(variant)
               {
                  case 0:
                     if(tile.row%3==0)
                     {
                        urlName = urlName.replace("toptmaptile1","toptmaptile2");
                     }
                     else if(tile.row%3==1)
                     {
                        urlName = urlName.replace("toptmaptile1","toptmaptile3");
                     }
                     break;
                  case 1:
                     urlName = urlName.replace("toptmaptile1","toptmaptile1");
                     break;
                  case 2:
                     urlName = urlName.replace("toptmaptile1","toptmaptile2");
                     break;
                  default:
                     urlName = urlName.replace("toptmaptile1","toptmaptile3");
                     break;
               }

            }
            URL url = new URL(urlName);
            connection = (HttpURLConnection) url.openConnection();
            // Both the connect and the read phase give up after 10 seconds, throwing
            // SocketTimeoutException, which marks the tile failed.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);


            int status = connection.getResponseCode();
            if(status==HttpURLConnection.HTTP_OK) {
               try {
                  ins = connection.getInputStream();
                  if(ins==null)
                  {
                     tile.failed=true;
                     return;
                  }
                  ins = connection.getInputStream();
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  // RGB_565 uses 2 bytes per pixel, so a 256x256 tile takes 131072 bytes instead
                  // of the 262144 needed by ARGB_8888.
                  options.inPreferredConfig=Bitmap.Config.RGB_565;

                  // The wrapper makes skip() advance even when the network stream reports that
                  // zero bytes were skipped during decoding.
                  Bitmap bitmap = BitmapFactory.decodeStream(new ForceSkipInputStream(ins),null,options);

                  if(bitmap==null)
                  {
                     tile.failed = true;
                  }
                  else
                  {
                     tile.bitmap = bitmap;
                     tile.failed = false;
                  }
               }
               finally
               {
                  if(ins!=null)
                  {
                     ins.close();
                  }
               }

            }
            else
            {
               // Clearing the bitmap makes any non-200 status, such as 404, report as a tile with
               // no image.
               tile.failed = true;
               tile.bitmap = null;
            }

         }
         catch (IllegalStateException ex) {
            tile.failed = true;
         }
         catch (SocketTimeoutException ex) {
            tile.failed = true;
         }catch (UnknownHostException ex) {
            tile.failed = true;
         }
         catch (MalformedURLException ex) {
            tile.failed = true;
         }
         catch (UnsupportedEncodingException ex) {
            tile.failed = true;
         }
         catch (IOException ex) {
            tile.failed = true;
         }
         catch (OutOfMemoryError ex) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // listeners as a failed tile instead of killing the worker.
            tile.failed = true;
            tile.outOfMemory = true;
         }
         catch (Exception ex) {
            tile.failed = true;
         }
         finally {
            if (connection != null) {
               connection.disconnect();
            }
            if(pendingKeys.size()>0)
            {
               pendingKeys.remove(tile.url);
            }
            // Because notification runs in finally, listeners also hear about the early return
            // taken when the input stream is null.
            for (TileListener l : new ArrayList<TileListener>(listeners))
            {
               l.onTileLoaded(tile);
            }
         }
      }

      @Override
      public int compareTo(Object other) {
         return 0;
      }
   }

   // skip() that reads a single byte whenever the wrapped stream skips nothing
   public static class ForceSkipInputStream extends FilterInputStream {

      public ForceSkipInputStream(InputStream in) {
         super(in);
      }

      @Override
      public long skip(long n) throws IOException {
         long m = 0L;
         while (m < n) {
            long _m = in.skip(n-m);
            if (_m == 0L) {
               if(read()<0)
               {
                  return m;
               }
               else
               {
                  _m=1;
               }
            }
            m += _m;
         }
         return m;
      }
   }
}
