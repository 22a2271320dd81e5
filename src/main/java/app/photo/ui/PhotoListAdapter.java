/*
 * Shows each MediaItem as a row with its description and its rank in parentheses, inflating the
 * layout id passed in. The items list is held by reference; callers may swap it and then call
 * notifyDataSetChanged.
 */
package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltara.slink.R;

import app.media.model.MediaItem;
import app.util.StringUtil;

import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

	public List<MediaItem> items;

	public Context context;
	
	public LayoutInflater inflater;
	public int listLayoutId;
	
	public PhotoListAdapter(Context context, int listLayoutId, List<MediaItem> items) {
		this.context = context;
		this.items = items;
		this.listLayoutId = listLayoutId;
		
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int i) {
		return this.items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are the items' own ids rather than their positions.
		return this.items.get(i).id;
	}

	
	public class ViewHolder {
		public TextView txtText;
		public TextView txtCount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		
		// 매번 새 뷰를 inflate한다.
		convertView = this.inflater.inflate(this.listLayoutId, null);
		holder.txtText = (TextView)convertView.findViewById(R.id.text_myphotolist);
		holder.txtCount = (TextView)convertView.findViewById(R.id.text_myphotocnt);
	
		convertView.setTag(holder);
		
		holder.txtText.setText(this.items.get(position).description);
		// Writes "(" + rank + ")", so a rank of 3 shows as "(3)".
		StringUtil.appendAndSetText( StringUtil.newBuilder("("), items.get(position).rank, ")", holder.txtCount );

		return convertView;
	}

	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
}
