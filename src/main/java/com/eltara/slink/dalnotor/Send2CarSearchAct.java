/*
 * Lets the user type a place name and run a point-of-interest search, or open the recent and
 * bookmark lists. onCreate must run first, because it binds the views and builds loadingAnimation,
 * and onClick uses both without checks. A search hides the main panel and shows the search panel.
 * It then starts the frame animation and hands the text to PoiSearchThread, whose results go to a
 * SearchResultCallback built on this activity. resultHandler shows a dialog when it receives
 * message 0, and onResume brings the main panel back each time the screen returns to the
 * foreground.
 */
package com.eltara.slink.dalnotor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.map.view.ApiClient;
import app.map.view.MapPanel;
import app.map.view.PoiSearchThread;
import app.map.view.WebMercator;

import com.eltara.slink.R;

import app.base.FrameAnimator;
import app.listener.ExtraListener;
import dalnotor.listeners.ClearSearchListener;
import dalnotor.listeners.SearchResultCallback;

public class Send2CarSearchAct extends Activity implements View.OnClickListener
{
    // Variable
    public String searchText = null;

    public ImageView subTitleImage;
    public ImageView progressImage;

    public EditText  searchEdit;
    public Button    searchButton;
    public Button    recentButton;
    public Button    bookmarkButton;
    public FrameAnimator.FrameTask loadingAnimation = null;

    /**
     * Twelve frames, played in array order by the FrameTask built in onCreate, so adding or
     * reordering entries changes the animation directly.
     */
    public final int[] loadingFrames = {
            R.drawable.s_medium_loading_seq_00, R.drawable.s_medium_loading_seq_01, R.drawable.s_medium_loading_seq_02, R.drawable.s_medium_loading_seq_03,
            R.drawable.s_medium_loading_seq_04, R.drawable.s_medium_loading_seq_05, R.drawable.s_medium_loading_seq_06, R.drawable.s_medium_loading_seq_07,
            R.drawable.s_medium_loading_seq_08, R.drawable.s_medium_loading_seq_09, R.drawable.s_medium_loading_seq_10, R.drawable.s_medium_loading_seq_11
    };

    // Handler
    @SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler() {

        // When API Callback
        @Override
        public void dispatchMessage(Message msg)
        {
            // 검색 결과가 없을 때 안내 팝업
            if (msg.what == 0)
            {
                // Only what == 0 gets a dialog and any other message is ignored here; the positive
                // button hands control to ClearSearchListener with this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(Send2CarSearchAct.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog);
                builder.setTitle("\uac80\uc0c9\uacb0\uacfc\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
                builder.setMessage("\uba85\uce6d \ud639\uc740 \uc8fc\uc18c\ub97c \ub2e4\uc2dc \uc785\ub825\ud574\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.                                                     ");
                builder.setPositiveButton("\ud655\uc778", new ClearSearchListener(Send2CarSearchAct.this));
                builder.setCancelable(true);
                builder.create();
                builder.create().show();
            }
        }
    };

    // Listener
    public ExtraListener searchListener = new ExtraListener() {
    };

    @Override
    public void onClick(View v)
    {
        // Views are matched by reference against the fields bound in onCreate, so a click from a
        // view not stored there falls through every branch and does nothing.
        if(v == searchButton)
        {
            // 검색 화면
            findViewById(R.id.main).setVisibility(View.GONE);
            findViewById(R.id.search).setVisibility(View.VISIBLE);

            subTitleImage.setBackgroundResource(R.drawable.s_sub_title_bg_sendto_02);

            // Hides the soft keyboard through the edit field's window token, so it does not cover
            // the search panel while results load.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            // Started before the request goes out, so the progress image animates while the search
            // thread runs.
            loadingAnimation.start();

            // 검색 수행
            searchText = searchEdit.getText().toString();
            // Every click makes a new client and callback, so each repeated search runs on its own
            // thread with its own listener.
            ApiClient request = new ApiClient();
            SearchResultCallback resultListener = new SearchResultCallback(this);
            // The search thread only starts once the map key is accepted; otherwise the callback
            // gets null at once, so callers must handle a null result.
            if (WebMercator.authorized)
                new PoiSearchThread(request, searchText, resultListener).start();
            else
            {
                Log.w("SKT","AppKey 가 올바르지 않거나 AppKey 인증결과가 오기 전에 호출되었습니다.");
                resultListener.onResults(null);
            }

        }
        // 최근목록으로 길 안내하기
        else if(v == recentButton)
        {
            Intent recentIntent = new Intent(this, Send2CarRecentAct.class);
            startActivity(recentIntent);
        }
        // 즐겨찾기 목록으로 길 안내하기
        else if(v == bookmarkButton)
        {
            Intent bookmarkIntent = new Intent(this, Send2CarBookMarkAct.class);
            startActivity(bookmarkIntent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Map Api Key
        MapPanel mapView = new MapPanel(this);
        // The panel is used only to register the key; it is kept in no field and never added to
        // the layout, and onClick later reads WebMercator.authorized before it searches.
        mapView.setSKTMapApiKey("YOUR_SKT_MAP_API_KEY");

        setContentView(R.layout.layout_send2car_search);

        subTitleImage  = (ImageView)findViewById(R.id.sub_title);
        searchEdit     = (EditText)findViewById(R.id.editSearch);
        searchButton   = (Button)findViewById(R.id.btnSearch);
        recentButton   = (Button)findViewById(R.id.btnRecentSend2Car);
        bookmarkButton = (Button)findViewById(R.id.btnBookmarkList);
        progressImage  = (ImageView) findViewById(R.id.img_progress);

        // FrameTask is an inner class of the FrameAnimator singleton, hence the qualified new; it
        // needs progressImage, so this line must come after the findViewById calls.
        loadingAnimation = FrameAnimator.getInstance().new FrameTask(progressImage, loadingFrames);

        // Button 에 대한 Click Listener 설정
        searchButton.setOnClickListener(this);
        recentButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on first display and again after returning from the recent or bookmark screens, so
        // a previous search panel is reset to the main panel and the first title image.
        findViewById(R.id.search).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
        subTitleImage.setBackgroundResource(R.drawable.s_sub_title_bg_sendto_01);

    }
}
