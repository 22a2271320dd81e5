/*
 * Entry screen of the phone-to-car media section. onCreate wires the four buttons, then creates
 * MusicStore, MediaDao and MovieItemDao on the application context and stores them in static
 * AppServices fields, builds a MovieListDbHelper and sets AppServices.appState to 2, all before
 * any button click can be delivered. clickListener maps each button id to a target activity; the
 * home button and the back key both go to MainPage with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.eltara.slink.p2c;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.base.PageActivity;
import app.db.media.MovieItemDao;
import app.db.media.MovieListDbHelper;
import app.media.db.MediaDao;
import app.music.store.MusicStore;

import app.core.AppServices;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.movie.MovieListActivity;
import com.eltara.slink.p2c.music.MusicListActivity;
import com.eltara.slink.p2c.photo.PhotoListActivity;

public class IntroActivity extends PageActivity
{
    //Onclick 버튼 위젯 선언
    public Button homeButton, musicButton, photoButton, videoButton;

    //p2c 인트로 클래스 화면 초기화
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_p2c_intro);

        //인트로 페이지에서 버튼들 뷰 연결(홈버튼, 음악, 사진, 비디오)
        homeButton = (Button)findViewById(R.id.btn_home);
        musicButton = (Button)findViewById(R.id.btn_p2c_music);
        photoButton = (Button)findViewById(R.id.btn_p2c_photo);
        videoButton = (Button)findViewById(R.id.btn_p2c_video);

        //리스너 등록
        homeButton.setOnClickListener(clickListener);
        musicButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
        videoButton.setOnClickListener(clickListener);

        //뮤직스토어 객체를 생성해 등록한다
        AppServices.musicStore = new MusicStore(getApplicationContext());

        //MediaDao 객체를 생성해 등록한다
        AppServices.mediaDao = new MediaDao(getApplicationContext());

        //MovieListDbHelper 객체를 생성한다
        final Context mContext = getApplicationContext();
        // The helper object is not kept; anything it does happens in its constructor, given the
        // application context rather than the activity.
        new MovieListDbHelper(mContext);

        //MovieItemDao 객체를 생성해 등록한다
        AppServices.movieItemDao = new MovieItemDao(getApplicationContext());

        //앱 모드 값 설정
        AppServices.appState = 2;
    }

    //버튼 클릭 리스너
    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent i;
            switch (v.getId())
            {
                case R.id.btn_p2c_music:
                    i = new Intent(IntroActivity.this, MusicListActivity.class);
                    break;
                case R.id.btn_p2c_photo:
                    i = new Intent(IntroActivity.this, PhotoListActivity.class);
                    break;
                case R.id.btn_p2c_video:
                    i = new Intent(IntroActivity.this, MovieListActivity.class);
                    break;
                case R.id.btn_home:
                    i = new Intent(IntroActivity.this, MainPage.class);
                    // With CLEAR_TOP, if MainPage is already in this task, the activities above
                    // it, this one included, are closed instead of stacking another MainPage on
                    // top.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    // Unknown ids return before startActivity, which also meets Java's rule that i
                    // be assigned on every path reaching it.
                    return;
            }
            startActivity(i);
        }
    };

    //기능키 지정
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            //뒤로가기 버튼을 누를경우 메인으로 이동
            case KeyEvent.KEYCODE_BACK:
                // Back finishes this screen and then opens MainPage with the same CLEAR_TOP flag
                // as the home button, so both exits lead to the same place.
                finish();
                Intent main = new Intent(this, MainPage.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
