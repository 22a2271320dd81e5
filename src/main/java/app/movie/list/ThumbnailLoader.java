/*
 * Fetches one video's micro thumbnail from MediaStore on its own thread and stores it in
 * MyMovieAdapter's cache. It then posts to the adapter's handler to put the cached bitmap into the
 * given image view.
 */
package app.movie.list;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

public class ThumbnailLoader extends Thread {

    public final MyMovieAdapter adapter;
    public final int videoId;
    public final ImageView imageView;

    public ThumbnailLoader(MyMovieAdapter adapter, int videoId, ImageView imageView) {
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
        // The post runs even after a failed fetch. The view then gets whatever the cache holds for
        // the id, possibly null, and its background is cleared either way.
        adapter.handler.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(adapter.thumbnailCache.get((long) videoId));
                imageView.setBackgroundDrawable(null);
            }
        });
    }
}
