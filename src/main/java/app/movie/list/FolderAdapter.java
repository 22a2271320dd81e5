/*
 * Backs a list of MovieList folders, where each row shows the folder's name, its item count in
 * parentheses and a centered folder image. Row views are recycled, and their child views are
 * cached as tags on the row so that rebinding skips findViewById.
 */
package app.movie.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltara.slink.R;

import java.util.ArrayList;
import java.util.List;

import app.db.media.MovieList;
import app.util.StringUtil;

public class FolderAdapter extends BaseAdapter {

    public List<MovieList> folders = new ArrayList<MovieList>();
    public Context context;
    public LayoutInflater inflater;

    @Override
    public int getCount() {
        return this.folders.size();
    }

    @Override
    public Object getItem(int pos) {
        // Positions outside the list return null instead of throwing, so callers must check the
        // result.
        if (pos < 0 || pos >= this.folders.size()) {
            return null;
        }
        return this.folders.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v;
        // A fresh row stores each child view under its own id as the tag key. A recycled row
        // already carries these tags from when it was first inflated.
        if (convertView == null) {
            v = this.inflater.inflate(R.layout.list_mymovie_item, null);
            v.setTag(R.id.myListName, v.findViewById(R.id.myListName));
            v.setTag(R.id.myListCount, v.findViewById(R.id.myListCount));
            v.setTag(R.id.folderImage, v.findViewById(R.id.folderImage));
        } else {
            v = convertView;
        }
        MovieList ml = this.folders.get(pos);
        TextView t = (TextView) v.getTag(R.id.myListName);
        TextView tc = (TextView) v.getTag(R.id.myListCount);
        ImageView iv = (ImageView) v.getTag(R.id.folderImage);
        t.setText(ml.name);
        // Hands the "(" prefix, the folder's itemCount and the ")" suffix to
        // StringUtil.setCountText, which writes into the count view.
        StringUtil.setCountText(new StringBuilder().append("("), ml.itemCount, ")", tc);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        return v;
    }
}
