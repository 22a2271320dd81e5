/*
 * Feeds a list of FileItem movies to a list view, one row per item showing a thumbnail, name, play
 * time and file size, and highlights the row when the item is checked. Thumbnails come from
 * app.filelist.ThumbnailLoader, not the class of that name in this package, because an explicit
 * single-type import wins over same-package types. Each item's checked flag is the selection
 * state: getSelectedMovies reads it, setAllSelected writes it together with selectedCount, and
 * getView paints it.
 */
package app.movie.list;

import android.content.Context;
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
import java.util.List;
import java.util.Locale;

import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.filelist.ThumbnailLoader;
import app.util.StringUtil;

public class MovieAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ThumbnailLoader imageLoader;
    public boolean thumbnailsEnabled = true;

    public List<FileItem> movies = new ArrayList<FileItem>();
    public int selectedCount = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public MovieAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new ThumbnailLoader();
    }

    @Override
    public int getCount() {
        return this.movies.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public Object getItem(int pos) {
        if (pos < 0 || pos >= this.movies.size()) {
            return null;
        }
        return this.movies.get(pos);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v;
        // Only a newly inflated row has its child views looked up. Recycled rows reuse the views
        // cached as tags under their own ids.
        if (convertView == null) {
            v = this.inflater.inflate(R.layout.list_movie_item, null);
            v.setTag(R.id.stillImage, v.findViewById(R.id.stillImage));
            v.setTag(R.id.movieTitle, v.findViewById(R.id.movieTitle));
            v.setTag(R.id.moviePlayTime, v.findViewById(R.id.moviePlayTime));
            v.setTag(R.id.movieSize, v.findViewById(R.id.movieSize));
        } else {
            v = convertView;
        }
        FileItem mi = this.movies.get(pos);
        ImageView iv = (ImageView) v.getTag(R.id.stillImage);
        TextView tv = (TextView) v.getTag(R.id.movieTitle);
        TextView ptv = (TextView) v.getTag(R.id.moviePlayTime);
        TextView st = (TextView) v.getTag(R.id.movieSize);

        // Visibility is reset on every bind because a recycled row may have been hidden for an
        // earlier item that had no displayInfo.
        iv.setVisibility(View.VISIBLE);
        MediaItem display = mi.displayInfo;
        if (display != null) {
            this.imageLoader.load(display, iv);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
        tv.setText(mi.name);
        // extra is parsed as milliseconds, cut to whole seconds and split into parts. For example,
        // "3725000" gives 3725 s: hour 1, minute (3725-3600)/60 = 2, second 3725 % 60 = 5.
        int dur = (int) Long.parseLong(mi.extra);
        dur = dur / 1000;
        int play_hour = dur / 3600;
        int play_min = (dur - (3600 * play_hour)) / 60;
        int play_sec = dur % 60;

        // The hour and its colon appear only when the hour is above zero. Minutes and seconds
        // under 10 get a "0" prefix through StringUtil.appendInt.
        String result = ((play_hour > 0) ? String.valueOf(play_hour) + ":" : "") +
                ((play_min < 10) ? StringUtil.appendInt("0", play_min) : play_min) + ":" +
                ((play_sec < 10) ? StringUtil.appendInt("0", play_sec) : play_sec);

        ptv.setText(result);
        st.setText(MovieAdapter.formatSize(mi.fileSize));

        // The background is set in both cases so that a recycled row does not keep the previous
        // item's highlight.
        v.setBackgroundResource(mi.checked ? R.drawable.list_bg_s : R.drawable.list_bg);

        return v;
    }

    /**
     * Uses MB when the value is at least 1 MiB and KB otherwise, with one decimal place. Locale.US
     * keeps a dot as the decimal mark so that Double.parseDouble can read the text back. For
     * example, 5242880 gives sizeMb 5 and the output "5.0MB", while 1536 gives sizeMb 0 and
     * "1.5KB".
     */
    public static String formatSize(long value) {
        String sizeUnit;
        Double result;
        long sizeMb = value / 1024 / 1024;
        double sizeKb = ((double) value) / 1024.0;
        if (sizeMb > 0) {
            result = Double.parseDouble(String.format(Locale.US, "%.1f", sizeKb / 1024.0));
            sizeUnit = "MB";
        } else {
            result = Double.parseDouble(String.format(Locale.US, "%.1f", sizeKb));
            sizeUnit = "KB";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(result.toString());
        sb.append(sizeUnit);

        return sb.toString();
    }

    /**
     * A leading slash is added to del_path, and a trailing slash is added to each non-empty
     * folder. So "movies/a.mp4" matches folder "/movies" with name "a.mp4", and an item with an
     * empty folder is compared by its name alone. Only the first match is removed, and
     * selectedCount is left unchanged.
     */
    public boolean removeByPath(String del_path) {
        if (!del_path.startsWith("/")) {
            del_path = StringUtil.concat("/", del_path);
        }
        int len = movies.size();
        for (int i = 0; i < len; i++) {
            String dirPath = movies.get(i).folder;
            if (dirPath.length() > 0) {
                if (!dirPath.endsWith("/")) {
                    dirPath = StringUtil.concat(dirPath, "/");
                }
            }
            String path2 = StringUtil.newBuilder(dirPath).append(movies.get(i).name).toString();
            if (del_path.equals(path2)) {
                movies.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the checked items in list order, and returns null rather than an empty array when
     * none are checked.
     */
    public FileItem[] getSelectedMovies() {
        List<FileItem> movies_temp = new ArrayList<>();
        int len = movies.size();
        for (int i = 0; i < len; i++) {
            if (movies.get(i).checked) movies_temp.add(movies.get(i));
        }
        if (movies_temp.size() < 1) return null;
        return movies_temp.toArray(new FileItem[0]);
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Sets selectedCount to the full list size or to zero so it matches the flags just set.
     */
    public void setAllSelected(boolean selected) {
        int len = movies.size();
        for (int i = 0; i < len; i++) {
            movies.get(i).checked = selected;
        }
        if (selected) selectedCount = len;
        else selectedCount = 0;
    }
}
