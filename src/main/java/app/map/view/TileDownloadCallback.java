/*
 * Reacts to each tile the loader finishes for a TileMapView. An out-of-memory result trims the
 * tile cache. Failures and results without a bitmap are requeued, with variant counting attempts
 * up to 5. A bitmap is cached in memory and written to disk when size is 0, and its key leaves
 * missingKeys. The panel redraws when the tile's zoom equals zoomThreshold.
 */
package app.map.view;

import android.graphics.Bitmap;

public class TileDownloadCallback implements TileLoader.TileListener {
	
	   public final TileMapView host;

	   @Override
	   public void onTileLoaded(TileLoader.Tile tile) {
	      TileMapView view = this.host;
	      if (tile != null) {
	         String key = tile.zoom + "_" + tile.column + "_" + tile.row + ".png";
	         if (tile.outOfMemory) {
	            if (view.tileCache != null) {
	               view.tileCache.trimCache();
	            }
	         } else {
	            int retries;
	            if (tile.failed) {
	               // A tile that reaches variant 5 is dropped, so one starting at 0 is requeued at
	               // most five times. Variant 4 fails, becomes 5 and is queued; the next failure
	               // stops it.
	               if (tile.variant >= 5) {
	                  return;
	               }

	               retries = tile.variant + 1;
	               tile.variant = retries;
	            } else {
	               retries = tile.variant;
	               Bitmap bitmap = tile.bitmap;
	               if (bitmap != null) {
	                  if (tile.size == 0) {
	                     view.tileCache.putTile(key, bitmap);
	                  }

	                  if (view.missingKeys.size() > 0 && view.missingKeys.contains(key)) {
	                     view.missingKeys.remove(key);
	                  }

	                  if (tile.size == 0) {
	                     (new DiskWriter(view.tileCache, key, tile.bitmap)).start();
	                  }

	                  if (tile.zoom == view.zoomThreshold) {
	                     view.panel.postInvalidate();
	                  }
	                  return;
	               }

	               if (retries >= 5) {
	                  return;
	               }

	               retries += 1;
	               tile.variant = retries;
	            }

	            // Retry the download
	            view.tileCache.loader.queueDownload(tile);
	         }
	      }
	   }

	   public TileDownloadCallback(TileMapView view) {
	      this.host = view;
	   }
}
