/*
 * Lists MovieItem entries with a thumbnail, name, play time and size, and highlights the checked
 * ones. Thumbnails come from a per-adapter cache keyed by movieId. On a cache miss, a
 * ThumbnailLoader thread fills the cache and then posts back through this adapter's handler to set
 * the image. Every getView call inflates a new row, so each loader targets a view that was created
 * for its own item.
 */
package app.movie.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltara.slink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.media.MovieItem;
import app.util.StringUtil;

public class MyMovieAdapter extends BaseAdapter {

    public List<MovieItem> items = new ArrayList<MovieItem>();
    public Context context;
    public LayoutInflater inflater;
    /**
     * Keyed by MovieItem.movieId as a long; written from loader threads and read on the UI thread,
     * so it is synchronized.
     */
    public Map<Long, Bitmap> thumbnailCache = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
    /**
     * Created without a Looper argument, the Handler binds to the thread that constructs the
     * adapter. ThumbnailLoader posts its Runnables here, and handleMessage stays empty because no
     * messages are sent to it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public int selectedCount = 0;

    public MyMovieAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Sets selectedCount to the item count or to zero to match the flags just written.
     */
    public void setAllSelected(boolean selected) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            this.items.get(i).checked = selected;
        }
        if (selected) {
            this.selectedCount = size;
        } else {
            this.selectedCount = 0;
        }
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public Object getItem(int pos) {
        if (pos < 0 || pos >= this.items.size()) {
            return null;
        }
        return this.items.get(pos);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = this.inflater.inflate(R.layout.list_mymovieitem_item, null);
        v.setTag(R.id.my_stillImage, v.findViewById(R.id.my_stillImage));
        v.setTag(R.id.my_movieTitle, v.findViewById(R.id.my_movieTitle));
        v.setTag(R.id.my_moviePlayTime, v.findViewById(R.id.my_moviePlayTime));
        v.setTag(R.id.my_movieSize, v.findViewById(R.id.my_movieSize));

        MovieItem mi = this.items.get(pos);
        ImageView iv = (ImageView) v.getTag(R.id.my_stillImage);
        TextView tv = (TextView) v.getTag(R.id.my_movieTitle);
        TextView ptv = (TextView) v.getTag(R.id.my_moviePlayTime);
        TextView st = (TextView) v.getTag(R.id.my_movieSize);

        // movieId is widened to long so that the lookup uses the same Long key that
        // ThumbnailLoader stores under. A null stored for a failed fetch reads back as a miss, so
        // the next bind starts another loader.
        Long id = (long) mi.movieId;
        Bitmap bmp = this.thumbnailCache.get(id);
        if (bmp == null) {
            ThumbnailLoader th = new ThumbnailLoader(this, mi.movieId, iv);
            th.start();
        } else {
            iv.setImageBitmap(bmp);
            iv.setBackgroundDrawable(null);
        }
        tv.setText(mi.name);
        // duration is parsed as milliseconds and formatted as in MovieAdapter. For example,
        // "65000" gives 65 s: hour 0, minute 1, second 5, shown without an hour part.
        int dur = (int) Long.parseLong(mi.duration);
        dur = dur / 1000;
        int play_hour = dur / 3600;
        int play_min = (dur - (3600 * play_hour)) / 60;
        int play_sec = dur % 60;
        String result = ((play_hour > 0) ? String.valueOf(play_hour) + ":" : "") +
                ((play_min < 10) ? StringUtil.appendInt("0", play_min) : play_min) + ":" +
                ((play_sec < 10) ? StringUtil.appendInt("0", play_sec) : play_sec);

        ptv.setText(result);
        // size is a decimal byte-count string, parsed and passed to MovieAdapter.formatSize.
        st.setText(MovieAdapter.formatSize(Long.parseLong(mi.size)));

        v.setBackgroundResource(mi.checked ? R.drawable.list_bg_s : R.drawable.list_bg);

        return v;
    }
}
