/*
 * Follows the same path as ThumbnailLoader but serves ParentListAdapter. It fetches the micro
 * thumbnail on its own thread, caches it under the id as a long, and posts the image update
 * through the adapter's handler.
 */
package app.movie.list;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

public class ThumbnailTask extends Thread {

    public final ParentListAdapter adapter;
    public final int videoId;
    public final ImageView imageView;

    public ThumbnailTask(ParentListAdapter adapter, int videoId, ImageView imageView) {
        this.adapter = adapter;
        this.videoId = videoId;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(
                    adapter.context.getContentResolver(), videoId,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
            adapter.thumbnailCache.put((long) videoId, bmp);
        } catch (Exception e) {
            // no thumbnail; the image view is still updated below
        }
        // The update reads the bitmap back from the cache instead of using bmp. So after a failed
        // fetch, the view shows whatever the cache holds for the id, possibly null.
        adapter.handler.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(adapter.thumbnailCache.get((long) videoId));
                imageView.setBackgroundDrawable(null);
            }
        });
    }
}
