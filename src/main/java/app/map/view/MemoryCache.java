package app.map.view;

import android.graphics.Bitmap;
import android.util.LruCache;

// Least-recently-used cache; bitmaps count by their size in KB, other values as 1.
public class MemoryCache<K, V> extends LruCache<K, V> {
    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(K key, V value) {
        // A 256x256 ARGB bitmap is 262144 bytes and counts 256. Anything under 1 KB counts 1.
        return value instanceof Bitmap ? Math.max(1, ((Bitmap) value).getByteCount() / 1024) : 1;
    }
}
