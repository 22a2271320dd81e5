/*
 * Shows a ".." row followed by MovieItem rows, so each list position is one more than its index in
 * items. Item rows are built as in MyMovieAdapter: thumbnails are cached by movieId, and on a miss
 * a ThumbnailTask thread fetches the thumbnail and posts back through this adapter's handler. Size
 * text is formatted inline with the same MB/KB rule as MovieAdapter.formatSize. Each item's
 * checked flag drives both the row highlight and setAllSelected.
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
import java.util.Locale;

import app.db.media.MovieItem;
import app.util.StringUtil;

public class ParentListAdapter extends BaseAdapter {

    public List<MovieItem> items = new ArrayList<MovieItem>();
    public Context context;
    public LayoutInflater inflater;
    /**
     * Keyed by movieId widened to long, which is the same key ThumbnailTask writes. The map is
     * synchronized because task threads write to it while getView reads it.
     */
    public Map<Long, Bitmap> thumbnailCache = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public int selectedCount = 0;

    public ParentListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // row 0 is the ".." entry
    @Override
    public int getCount() {
        return this.items.size() + 1;
    }

    /**
     * selectedCount counts items only and leaves out the ".." row. For example, with 3 items the
     * adapter reports 4 rows but a selectedCount of 3.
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
        // Position 0 is the ".." row and has no item, so it returns null just like out-of-range
        // positions. Position n maps to items index n-1.
        if (pos < 0 || pos >= this.items.size() + 1 || pos == 0) {
            return null;
        }
        return this.items.get(pos - 1);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // The root view of simple_list_item_1 is a TextView, so the inflated view can be cast and
        // labeled directly.
        if (pos == 0) {
            View view = this.inflater.inflate(android.R.layout.simple_list_item_1, null);
            ((TextView) view).setText("..");
            return view;
        }

        View v = this.inflater.inflate(R.layout.list_mymovieitem_item, null);
        v.setTag(R.id.my_stillImage, v.findViewById(R.id.my_stillImage));
        v.setTag(R.id.my_movieTitle, v.findViewById(R.id.my_movieTitle));
        v.setTag(R.id.my_moviePlayTime, v.findViewById(R.id.my_moviePlayTime));
        v.setTag(R.id.my_movieSize, v.findViewById(R.id.my_movieSize));

        MovieItem mi = this.items.get(pos - 1);
        ImageView iv = (ImageView) v.getTag(R.id.my_stillImage);
        TextView tv = (TextView) v.getTag(R.id.my_movieTitle);
        TextView ptv = (TextView) v.getTag(R.id.my_moviePlayTime);
        TextView st = (TextView) v.getTag(R.id.my_movieSize);

        Long id = (long) mi.movieId;
        Bitmap bmp = this.thumbnailCache.get(id);
        // A null entry, stored when no thumbnail was obtained, counts as a miss and starts another
        // task on the next bind.
        if (bmp == null) {
            ThumbnailTask th = new ThumbnailTask(this, mi.movieId, iv);
            th.start();
        } else {
            iv.setImageBitmap(bmp);
            iv.setBackgroundDrawable(null);
        }
        tv.setText(mi.name);
        int dur = (int) Long.parseLong(mi.duration);
        dur = dur / 1000;
        int play_hour = dur / 3600;
        int play_min = (dur - (3600 * play_hour)) / 60;
        int play_sec = dur % 60;
        String result = ((play_hour > 0) ? String.valueOf(play_hour) + ":" : "") +
                ((play_min < 10) ? StringUtil.appendInt("0", play_min) : play_min) + ":" +
                ((play_sec < 10) ? StringUtil.appendInt("0", play_sec) : play_sec);

        ptv.setText(result);
        long size = Long.parseLong(mi.size);
        // Follows the same rule as MovieAdapter.formatSize. For example, "1536" gives sizeMb 0 and
        // d 1.5, so the text is "1.5KB". Locale.US keeps the decimal dot readable by
        // Double.parseDouble.
        Double result2;
        long sizeMb = size / 1024 / 1024;
        String sizeUnit;
        double d = ((double) size) / 1024.0;
        if (sizeMb > 0) {
            result2 = Double.parseDouble(String.format(Locale.US, "%.1f", d / 1024.0));
            sizeUnit = "MB";
        } else {
            result2 = Double.parseDouble(String.format(Locale.US, "%.1f", d));
            sizeUnit = "KB";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(result2.toString());
        sb.append(sizeUnit);
        st.setText(sb.toString());

        v.setBackgroundResource(mi.checked ? R.drawable.list_bg_s : R.drawable.list_bg);

        return v;
    }
}
