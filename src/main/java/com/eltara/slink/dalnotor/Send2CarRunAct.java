/*
 * Shows one destination from the "data" extra and sends it to the car. The send happens either
 * when the user taps send or when a ten-second on-screen countdown driven by countdownHandler
 * reaches zero. sendDestination always records the destination in the recent-send table. It then
 * sends it over the socket when SocketService is started, or otherwise offers to save it in shared
 * preferences for later delivery. The finished flag lets the send run once until onStop clears it,
 * and the bookmark button inserts or deletes the matching bookmark row, toggling a flag that
 * starts true when the destination's rank is not -1.
 */
package com.eltara.slink.dalnotor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.car.socket.PacketSender;
import app.car.socket.SocketService;
import app.db.bookmark.BookmarkDbHelper;
import app.db.recentsend.RecentSendDbHelper;
import app.model.PlaceInfo;

import com.eltara.slink.R;

/**
 * 목적지 상세 및 보내기 화면
 */
public class Send2CarRunAct extends Activity implements View.OnClickListener {

    /**
     * Tracks whether a bookmark row exists for this destination as far as this screen knows;
     * flipped after every insert or delete.
     */
    public boolean bookmarked = false;
    public PlaceInfo destination;

    public Button searchButton;
    public Button bookmarkButton;
    public Button sendButton;
    public Button mapButton;
    public TextView subAddressView;
    public TextView forwardingInfoView;
    public TextView countView;

    /**
     * -1 means no countdown is running; onCreate sets it to 10.
     */
    public int countdown = -1;
    public boolean finished = false;
    /**
     * Each message shows the current value, then either schedules the next tick a second later and
     * decrements, or sends at zero. Starting from 10, the view reads 10, 9, down to 0 over about
     * ten seconds, and then the send runs.
     */
    public Handler countdownHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            countView.setText((countdown) + "");

            if (countdown > 0) {
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                countdown--;
            } else if (countdown == 0) {
                sendDestination();
            }
        }

    };

    /**
     * 차량으로 목적지 전송
     */
    public final void sendDestination() {
        // Stops a second send from the button and the countdown both firing.
        if (finished) {
            return;
        }

        finished = true;
        // With -1, a tick delivered later neither reschedules nor sends.
        countdown = -1;

        countView.setText("");

        //최근목적지 추가
        RecentSendDbHelper recentSendDbHelper = new RecentSendDbHelper(this);
        PlaceInfo item = destination;
        ContentValues values = new ContentValues();
        values.put("RECENT_SEND2CAR_NAME", item.getName());
        // Address goes into the POI_ID column, description into TEL, latitude into X and longitude
        // into Y, the same mapping the bookmark insert in onClick uses.
        values.put("RECENT_SEND2CAR_POI_ID", item.getAddress());
        values.put("RECENT_SEND2CAR_POI_X", Double.valueOf(item.latitude));
        values.put("RECENT_SEND2CAR_POI_Y", Double.valueOf(item.longitude));
        values.put("RECENT_SEND2CAR_TEL", item.getDescription());
        values.put("RECENT_SEND2CAR_RP_FLAG", Byte.valueOf(item.typeCode));
        values.put("RECENT_SEND2CAR_RP_ADDRESS", item.summary);
        SQLiteDatabase db = recentSendDbHelper.getWritableDatabase();
        db.insert(RecentSendDbHelper.RECENT_SEND_TABLE, null, values);
        db.close();

        // Sends right away only when the socket service reports it has started.
        if (SocketService.started) {
            Toast.makeText(this, "해당 목적지가 전송되었습니다.", Toast.LENGTH_SHORT).show();
            new PacketSender().sendItem(this, destination);
        } else {
            // ALERT BOX
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setMessage("차량과 연결시 목적지가\n자동 전송됩니다.                                                     ");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PlaceInfo item = destination;

                    //임시저장 추가
                    SharedPreferences settings = getSharedPreferences("send2car", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isExistSend2Car", true);
                    editor.putString("send2CarItemName", item.getName());
                    editor.putString("send2CarItemRpFlag", String.valueOf(item.typeCode));
                    editor.putString("send2CarItemPosX", String.valueOf(item.latitude));
                    editor.putString("send2CarItemPosY", String.valueOf(item.longitude));
                    editor.commit();
                }
            });
            builder.show();

            // Shown as soon as the dialog opens, whether or not Ok is pressed.
            forwardingInfoView.setText(R.string.s2c_send_temp);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View view) {
        if (view == searchButton) {
            Intent intent = new Intent(this, Send2CarSearchAct.class);
            // Returns to the search screen, clearing activities above it, and closes this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (view == bookmarkButton) {
            BookmarkDbHelper bookmarkDbHelper = new BookmarkDbHelper(this);
            String message;

            if (bookmarked) {
                PlaceInfo item = destination;
                double poi_x = item.latitude;
                double poi_y = item.longitude;
                String name = item.getName();

                // Matches the coordinates as text from String.valueOf plus the name, so only a row
                // stored with exactly these values is removed.
                String whereClause = "BOOKMARK_POI_X=? AND BOOKMARK_POI_Y=? AND BOOKMARK_NAME=?";
                String[] whereArgs = {String.valueOf(poi_x), String.valueOf(poi_y), name
                };
                SQLiteDatabase db = bookmarkDbHelper.getWritableDatabase();
                db.delete(BookmarkDbHelper.BOOKMARK_TABLE, whereClause, whereArgs);
                db.close();
                message = "해당 목적지가 즐겨찾기 취소되었습니다";
            } else {
                PlaceInfo data = destination;
                ContentValues values = new ContentValues();
                values.put("BOOKMARK_NAME", data.getName());
                values.put("BOOKMARK_POI_ID", data.getAddress());
                values.put("BOOKMARK_POI_X", Double.valueOf(data.latitude));
                values.put("BOOKMARK_POI_Y", Double.valueOf(data.longitude));
                values.put("BOOKMARK_TEL", data.getDescription());
                values.put("BOOKMARK_RP_FLAG", Byte.valueOf(data.typeCode));
                values.put("BOOKMARK_RP_ADDRESS", data.summary);
                SQLiteDatabase db = bookmarkDbHelper.getWritableDatabase();
                db.insert(BookmarkDbHelper.BOOKMARK_TABLE, null, values);
                db.close();
                message = "해당 목적지가 즐겨찾기되었습니다";
            }

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Flipped only after the write, and the button's activated state follows it.
            bookmarked = !bookmarked;

            if (bookmarked) {
                bookmarkButton.setActivated(true);
            } else {
                bookmarkButton.setActivated(false);
            }
        } else if (view == sendButton) {
            // Drops the pending tick so the countdown cannot fire another send; the finished flag
            // would block it anyway.
            countdownHandler.removeMessages(0);

            sendDestination();
        } else if (view == mapButton) {
            Intent intent = new Intent(this, Send2CarMapViewer.class);
            intent.putExtra("data", destination);
            startActivity(intent);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send2car_run);


        // Must be present: it is dereferenced right away.
        destination = (PlaceInfo) getIntent().getSerializableExtra("data");

        TextView destinationView = (TextView) findViewById(R.id.txtDestination);
        destinationView.setText(destination.getName());

        searchButton = (Button) findViewById(R.id.btnSearch);
        bookmarkButton = (Button) findViewById(R.id.btnAddBookmark);
        sendButton = (Button) findViewById(R.id.btn_send2car);
        mapButton = (Button) findViewById(R.id.btn_mapview);
        subAddressView = (TextView) findViewById(R.id.txtSubAddress);
        countView = (TextView) findViewById(R.id.txt_count);

        searchButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);

        // rank가 -1이 아니면 즐겨찾기에 등록된 목적지
        if (destination.rank != -1) {
            bookmarkButton.setActivated(true);
            bookmarked = true;
        }


        subAddressView.setText(destination.summary);


        countdown = 10;
        // The first message uses what 10, but dispatchMessage ignores what; the later ticks use 0,
        // which onStop and the send button remove.
        countdownHandler.sendEmptyMessage(10);

        forwardingInfoView = (TextView) findViewById(R.id.txt_forwading_info);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued ticks and clears finished, so a later sendDestination call on this
        // instance can run again.
        countdownHandler.removeMessages(0);
        finished = false;
    }

}
