/*
 * Feeds a ListView with Bluetooth device names, one row per string in the list passed in. Rows are
 * inflated from custom_smartconnect_list and reused when the list hands back an old view. Each row
 * shows the name in green if it equals either of the two names checked in getView, and in dark
 * grey otherwise.
 */
package app.ui.bluetooth;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltara.slink.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    public ArrayList<String> items = new ArrayList<>();

    public LayoutInflater inflater;
    public Context context = null;

    public DeviceListAdapter(Context context, ArrayList<String> items) {

        // Keeps the caller's list reference, so items the caller adds later appear once
        // notifyDataSetChanged is called.
        this.items = items;

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids match items only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available for reuse, so one is inflated; a reused row
        // has its text and color overwritten below.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.custom_smartconnect_list, parent, false);
        }


        TextView textView = (TextView) convertView.findViewById(R.id.deviceName);
        String text = items.get(position);
        // A null name fails both equals checks and is shown in grey.
        textView.setTextColor(!("R-Link".equals(text) || "S-Link".equals(text)) ? Color.rgb(64, 64, 64) : Color.rgb(97, 153, 0));
        textView.setText(items.get(position));

        return convertView;
    }

}
