/*
 * Lists search results passed in the launching intent under "datas", with the search keyword as
 * the title and a result count. Tapping a row looks for a bookmark with the same latitude,
 * longitude and name, and opens the send screen with that bookmark if one is found, otherwise with
 * the tapped result itself. A null results list shows a count of 0 and an empty list, and taps are
 * ignored.
 */
package com.eltara.slink.dalnotor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.bookmark.BookmarkDao;
import app.map.view.MapPanel;
import app.model.PlaceInfo;

import com.eltara.slink.R;

import java.util.ArrayList;

/**
 * 목적지 검색 결과 화면
 */
public class Send2CarResultAct extends Activity implements AdapterView.OnItemClickListener {

    public ListView listView;
    public ResultAdapter adapter;
    public ArrayList<PlaceInfo> results;

    public TextView countView;
    public TextView titleView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MapPanel(this).setSKTMapApiKey("<TMAP_API_KEY>");
        // Unchecked cast; null when the extra is missing, which the count, the adapter and the
        // click handler each allow for.
        results = (ArrayList<PlaceInfo>) getIntent().getSerializableExtra("datas");
        setContentView(R.layout.layout_send2car_result);
        countView = (TextView) findViewById(R.id.txt_result_count);
        titleView = (TextView) findViewById(R.id.txt_title);
        listView = (ListView) findViewById(R.id.listView);

        //검색창에 입력했던 단어를 타이틀로 셋팅
        if (getIntent().getExtras() != null) {
            // Falls back to an empty title when no keyword was passed.
            titleView.setText(getIntent().getExtras().getString("keyWord", ""));
        }

        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Stays 0 for a null list, so the text reads with 0 rather than failing.
        int count = 0;
        if (results != null) {
            count = results.size();
        }
        countView.setText("검색결과 총 " + count + "개");

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (results == null) {
            return;
        }

        BookmarkDao bookmarkDao = new BookmarkDao(this);
        // Looked up by the same three values the recent screen uses, so a place that is already
        // bookmarked opens with its bookmark record.
        PlaceInfo data = bookmarkDao.findBookmark(results.get(position).latitude,
                results.get(position).longitude,
                results.get(position).getName());
        if (data == null) {
            // The result is passed unchanged, so the send screen's bookmark state depends on the
            // rank it already carries.
            data = results.get(position);
        }

        Intent intent = new Intent(this, Send2CarRunAct.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * 리스트 어댑터
     */
    public class ResultAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // A null list counts as empty.
            if (results == null) {
                return 0;
            } else {
                results.size();
            }
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ResultItemHolder holder = new ResultItemHolder();
            // Only a newly inflated row fills the holder; a recycled row uses the one from its
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.send2car_list_item, parent, false);
                holder.background = (LinearLayout) convertView.findViewById(R.id.list_bg);
                holder.titleView = (TextView) convertView.findViewById(R.id.song_title);
                holder.subView = (TextView) convertView.findViewById(R.id.singer);
                convertView.setTag(holder);
            } else {
                holder = (ResultItemHolder) convertView.getTag();
            }

            // NAME 타이틀, RP (서브타이틀)
            holder.titleView.setText(results.get(position).getName());
            holder.subView.setText(results.get(position).summary);

            // Odd positions get s_text_bg02, even ones s_text_bg03.
            if (position % 2 == 1) {
                holder.background.setBackgroundResource(R.drawable.s_text_bg02);
            } else {
                holder.background.setBackgroundResource(R.drawable.s_text_bg03);
            }

            return convertView;
        }


        public class ResultItemHolder {
            public LinearLayout background;
            public TextView titleView;
            public TextView subView;
        }

    }
}
