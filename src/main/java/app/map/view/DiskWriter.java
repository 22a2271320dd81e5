package app.map.view;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

// Writes a downloaded tile into the disk cache and lists it there once written.
public class DiskWriter extends Thread {
    public final TileCache cache;
    public final String key;
    public final Bitmap bitmap;

    public DiskWriter(TileCache cache, String key, Bitmap bitmap) {
        this.cache = cache;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try (FileOutputStream out = new FileOutputStream(cache.cacheDir + "/" + key)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The key is listed only after compress returns. A failed open skips both the write
            // and the listing.
            cache.diskFileNames.add(key);
        } catch (IOException e) {
            // no disk cache for this tile
        }
    }
}
