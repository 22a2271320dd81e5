/*
 * Keeps decoded map tiles in a memory cache and the names of tile files in a disk directory, and
 * routes misses to a loader. getTile builds or takes a key and returns a memory hit. On a miss it
 * either decodes the tile from its URL on the calling thread or queues it: as a file load if the
 * name is in the disk index, otherwise as a network download. putTile keeps only the first bitmap
 * stored per key. tileKey and getTile lock the instance; putTile and trimCache lock the memory
 * cache.
 */
package app.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 灠片點陣圖快取機制。
 */
public class TileCache {
  public String sourceName = "";
  public TileLoader loader = null;
  public String cacheDir = null;
  public int threadCount = 4;
  public MemoryCache<String, Bitmap> memoryCache = null; // 快取的灠片點陣圖
  public ArrayList<String> diskFileNames = new ArrayList<String>(); // 在磁碟快取中的檔名
  public StringBuilder keyBuilder = new StringBuilder(40);
  public int capacity = 2;
  
  public TileCache(Context context, String name, TileLoader tileLoader) {
    loader = tileLoader;
    sourceName = name;
    cacheDir = "/data/data/" + sourceName + "/skttiles_hd";
    
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point screenSize = new Point();
    display.getSize(screenSize);
    int width = screenSize.x;
    int height = screenSize.y;
    double largestDimension = width >= height ? width : height;
    double numTilesNeeded = Math.ceil(largestDimension / 1024.0);
    // 記憶體快取容量依螢幕最大邊長計算
    double tilesPerSide = (numTilesNeeded + numTilesNeeded + 1.0) * 4.0;
    // For a 1080x1920 screen: the largest side is 1920, ceil(1920/1024) = 2, and (2+2+1)*4 = 20.
    // The cache is therefore built with 1024*20*20 = 409600.
    memoryCache = new MemoryCache<String, Bitmap>((int) (1024.0 * tilesPerSide * tilesPerSide));
    trimCache();
    
    File directory = new File(cacheDir);
    // Every file in the directory is deleted at start-up and the index is then emptied, so the two
    // agree.
    if (directory.isDirectory() && directory.listFiles() != null && directory.listFiles().length > 0) {
      for (File file : directory.listFiles()) {
        file.delete();
      }
    }
    
    diskFileNames.clear();
  }

  /**
   * 取得灠片的快取名
   */
  public synchronized String tileKey(TileLayer layer, int column, int row, int zoom) {
    // keyBuilder is one shared buffer, which is why this method is synchronized. Zoom 12, column
    // 3411, row 1560 with a null layer gives 12_3411_1560.jpg. A non-null layer must be a
    // TileLayerData.DefaultLayer or the cast throws.
    keyBuilder.setLength(0);
    keyBuilder.append(zoom).append('_').append(column).append('_').append(row);
    if (layer == null) {
      keyBuilder.append(".jpg");
    } else {
      TileLayerData.DefaultLayer tileLayer = (TileLayerData.DefaultLayer) layer;
      keyBuilder.append(tileLayer.extension);
    }
    
    return keyBuilder.toString();
  }

  public final Bitmap fetchTileFromUrl(TileLoader.FileTile fileTile) {
    if (fileTile.cacheKey == null) {
      return null;
    }
    
    Bitmap bitmap = null;
    
    // A name in the disk index queues a file load, and this call returns null.
    if (diskFileNames.contains(fileTile.cacheKey)) {
      fileTile.path = cacheDir + "/" + fileTile.cacheKey;
      loader.queueFileLoad(fileTile);
    } else {
      // Returns null for a tile already in memory or without a URL. Otherwise the tile is fetched
      // and decoded here as RGB_565, and any URL, I/O or security error yields null.
      if (memoryCache.get(fileTile.cacheKey) != null || fileTile.url == null) {
        return null;
      }
      
      try {
        URL url = new URL(fileTile.url);
        InputStream inputStream = url.openStream();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream input = new TileLoader.ForceSkipInputStream(inputStream);
        bitmap = BitmapFactory.decodeStream(input, null, options);

        if (inputStream != null) {
          inputStream.close();
        }
      } catch (MalformedURLException malformedURLexception) {}
        catch (IOException ioException) {} 
        catch (SecurityException securityException) {}
    }
    
    return bitmap;
  }

  public Bitmap getTile(String key, TileLayer layer, int column, int row, int zoom, boolean buildUrl, boolean loadNow, boolean flag) {
    synchronized (this) {
      String cacheKey = key;
      if (cacheKey == null) {
        cacheKey = tileKey(layer, column, row, zoom);
      }
      
      Bitmap bitmap = null;
      
      if (memoryCache.get(cacheKey) == null) {
        String url = null;
        if (buildUrl) {
          url = ((TileLayerData.DefaultLayer) layer).tileUrl(column, row, zoom);
        }
        
        TileLoader.FileTile fileTile = loader.new FileTile(null, url, null, cacheKey, layer, column, row, zoom, 0);
        // With loadNow the tile is fetched on this thread; otherwise it is only queued and this
        // call returns null.
        if (loadNow) {
          bitmap = fetchTileFromUrl(fileTile);
        } else {
          queueDownload(fileTile);
        }
      } else {
        bitmap = memoryCache.get(cacheKey);
      }
      
      return bitmap;
    }
  }

  public void trimCache() {
    int size;
    synchronized (memoryCache) {
      size = memoryCache.size();
    }
    if (size > 0) {
      memoryCache.trimToSize(-1);
    }
  }

  public final Bitmap queueDownload(TileLoader.FileTile fileTile) {
    if (fileTile.cacheKey == null) {
      return null;
    }

    if (diskFileNames.contains(fileTile.cacheKey)) {
      fileTile.path = cacheDir + "/" + fileTile.cacheKey;
      loader.queueFileLoad(fileTile);
    } else if (memoryCache.get(fileTile.cacheKey) == null && fileTile.url != null) {
      loader.queueDownload(fileTile);
    }

    return null;
  }

  public Bitmap requestTile(String key, TileLayer layer, int column, int row, int zoom, boolean buildUrl) {
    // Always derives the key from layer, column, row and zoom, and queues rather than fetches, so
    // it returns the memory hit or null.
    return getTile(null, layer, column, row, zoom, buildUrl, false, true);
  }

  public Bitmap getCachedTile(String key) {
    try {
      return memoryCache.get(key);
    } catch (Exception exception) {
      return null;
    }
  }

  public void refreshDiskIndex() {
    diskFileNames.clear();
    File cacheDirectory = new File(cacheDir);
    
    if (cacheDirectory.isDirectory()) {
      if (cacheDirectory.listFiles() != null && cacheDirectory.listFiles().length > 0) {
        for (File file : cacheDirectory.listFiles()) {
          file.delete();
        }
      }
    }
    
    // Every file was deleted just above, so this listing holds only entries File.delete could not
    // remove, such as non-empty subdirectories. A missing directory is created instead.
    File destineDirectory = new File(cacheDir);
    if (!destineDirectory.isDirectory()) {
      destineDirectory.mkdirs(); // 建立目錄
    } else {
      if (destineDirectory.listFiles() != null && destineDirectory.listFiles().length > 0) {
        for (File file : destineDirectory.listFiles()) {
          diskFileNames.add(file.getName());
        }
      }
    }
  }

  public void putTile(String key, Bitmap bitmap) {
    try {
      synchronized(memoryCache) {
        // The first bitmap stored per key wins: later puts for the same key are dropped, and any
        // exception is printed rather than thrown.
        if (memoryCache.get(key) == null) {
          memoryCache.put(key, bitmap);
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
