package com.eltara.slink.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import app.base.PageActivity;

import app.log.AppLog;

import com.eltara.slink.R;

/**
 * Paged help viewer. currentPage must stay equal to the flipper's displayed child, because
 * showNext()/showPrevious() move relative to whatever child is shown.
 */
public class SmartConnectHelpPage extends PageActivity implements View.OnTouchListener {

    /** 페이지 번호 초기값 상수 */
    public static final int INITIAL_PAGE = 0;

    // 현재 페이지 번호, 이전페이지 번호
    public int currentPage = INITIAL_PAGE, previousPage = INITIAL_PAGE;

    // 다수의 View를 순차적으로 표시해주는 ViewFlipper
    public ViewFlipper pageFlipper;

    // 터치 동작을 감지하기 위한 좌표를 저장하기 위한 변수
    public float touchDownX = 0.0f, touchUpX = 0.0f;

    // 페이지 번호 마커로 사용할 dot 이미지
    public ImageView activeMarker = null, dimMarker = null;

    //화살표 버튼
    public Button nextButton = null;
    public Button prevButton = null;

    //버튼 애니데이티브 효과
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    public Animation rightNowAnim = null;

    //dot 마커 박스
    public RelativeLayout dotBox3 = null;
    public RelativeLayout dotBox2 = null;

    /**
     * Handles message 3, which is sent 2.5 s after onCreate and after each touch release, to fade
     * the arrow buttons away.
     */
    public final Handler autoFlipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 일정시간 후 화살표 버튼 애니메이션 처리
            switch (msg.what) {
                // On page 0 the next arrow fades and prev is hidden at once; page 7 is the mirror
                // case; on any other page both arrows fade.
                case 3:
                // 핸들.sendEmptyMessageDelayed(3, 2.5초) 로 전송된 메시지 처리
                // 첫페이지와 마지막 페이지에서는 진행할 수 없는 쪽의 탭 감춤
                if (currentPage == 0)
                {
                    nextButton.startAnimation(fadeOutAnim); //오른쪽 탭버튼 애니메이션
                    prevButton.startAnimation(rightNowAnim); //왼쪽 탭버튼 애니메이션
                } else if (currentPage == 7) {
                    prevButton.startAnimation(fadeOutAnim); //왼쪽 탭버튼 애니메이션
                    nextButton.startAnimation(rightNowAnim); //오른쪽 탭버튼 애니메이션
                }
                else {
                    nextButton.startAnimation(fadeOutAnim); //오른쪽 탭버튼 애니메이션
                    prevButton.startAnimation(fadeOutAnim); //왼쪽 탭버튼 애니메이션
                }
                break;

            default:
                AppLog.debug("not Swiched this's Default case");
                break;
            }
        }
    };

    /*
        Process : 페이지 생성시 실행
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //목록에서 선택한 시작 페이지 번호를 꺼냄
        Intent intentHelpListPage = getIntent();
        // Defaults to 0 when the extra is missing. The value is used directly as the flipper child
        // index.
        currentPage = intentHelpListPage.getIntExtra("LISTPAGE", 0);

        //지정된 SmartConnectHelpPage xml 로드
        super.setContentView(R.layout.layout_smartconnect_help);

        //ViewFlipper 객체 연결
        pageFlipper = (ViewFlipper)findViewById(R.id.layout_vid_fliper);

        //ViewFlipper 객체에 터치 이벤트 리스너를 onTouchListener 객체 등록
        pageFlipper.setOnTouchListener(this);

        //페이지가 변함에 따라 자동적으로 화살표 모션을 갖출 애니메이션 효과 생성
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out_btn);
        // setFillAfter keeps each button in the animation's end state, so a faded-out arrow stays
        // hidden until another animation runs.
        fadeOutAnim.setFillAfter(true);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in_btn);
        fadeInAnim.setFillAfter(true);
        rightNowAnim =AnimationUtils.loadAnimation(this, R.anim.anim_rightnow_btn);
        rightNowAnim.setFillAfter(true);

        /* R.layout.layout_smartconnect_help 에 있는 리소스와 연결 */
        prevButton = (Button) findViewById(R.id.arraw_car_left);
        nextButton = (Button) findViewById(R.id.arraw_car_right);

        //각 구성 View에 클릭 리스너 설정하기
        prevButton.setOnClickListener(arrowClickListener);
        nextButton.setOnClickListener(arrowClickListener);

        //dot 마커 박스 연결 후 숨김
        dotBox2 = (RelativeLayout) findViewById(R.id.dot2Box);
        // Both dot boxes start hidden; updateDotMarkers shows the right one for the start page.
        dotBox2.setVisibility(View.GONE);
        dotBox3 = (RelativeLayout) findViewById(R.id.dot3Box);
        dotBox3.setVisibility(View.GONE);

        //페이지 변화
        pageFlipper.setDisplayedChild(currentPage);
        // 페이지 번호 마커 표시
        updateDotMarkers(currentPage);
        // Arrow Buttons 활성화
        updateArrowButtons(currentPage);

        //2.5초 딜레드이후에 3번 핸들러전송
        autoFlipHandler.sendEmptyMessageDelayed(3, 2500);
    }

    /*
        Process : 다음 페이지 보여주기
    */
    public final void showNextPage()
    {
        //애니메이션 적용부분
        pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_push_left_in));
        pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_push_left_out));

        //페이지 조작가능한 7페이지 이상이면 적용하지 않음
        if (currentPage < 7)
        {
            //이전페이지값 현재페이지값 보관
            previousPage = currentPage;
            //현재페이지값 1증가
            currentPage = ++currentPage;

            // 페이지 번호 마커 표시
            updateDotMarkers(currentPage);

            // Arrow Buttons 활성화
            updateArrowButtons(currentPage);

            //showNext() 메서드는 순차적으로 등록되어 있는 자식 뷰를 차례대로 표시
            pageFlipper.showNext();
        }
    }


    /*
        Process : 이전 페이지 보여주기
    */

    public final void showPreviousPage()
    {
        //이전 페이지 애니메이션 설정
        pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_push_right_in));
        pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_push_right_out));

        //첫페이지가 아니면 실행
        if(currentPage > 0)
        {
            //현재페이지값 1감소
            currentPage = --currentPage;
            //이전페이지값 현재페이지값 보관
            previousPage = currentPage;

            // 페이지 번호 마커 표시
            updateDotMarkers(currentPage);

            // Arrow Buttons 활성화
            updateArrowButtons(currentPage);

            //ViewFlipper showPrevious() 메서드는 순차적으로 등록되어 있는 자식 뷰를 거꾸로 표시
            pageFlipper.showPrevious();
        }
    }

    /*
        Process : Dot 마커를 업데이트한다.
    */
    public final void updateDotMarkers(int pageNumber) {

        // 페이지의 수에 따른 dot 마커 이미지의 변화, 마커 표시가 필요없는 페이지에서는 dot마커 제거
        switch (pageNumber) {
            // 2Frame
            case 1:
            case 6:
                dotBox2.setVisibility(View.VISIBLE);
                dotBox3.setVisibility(View.GONE);
                //이전이미지 끄기
                dimMarker = (ImageView) findViewById(R.id.help_marker2_2);
                dimMarker.setImageResource(R.drawable.dot_off);

                //현재이미지 켜기
                activeMarker = (ImageView) findViewById(R.id.help_marker2_1);
                activeMarker.setImageResource(R.drawable.dot_on);
                break;

            case 2:
            case 7:
                dotBox2.setVisibility(View.VISIBLE);
                dotBox3.setVisibility(View.GONE);
                //이전이미지 끄기
                dimMarker = (ImageView) findViewById(R.id.help_marker2_1);
                dimMarker.setImageResource(R.drawable.dot_off);

                //현재이미지 켜기
                activeMarker = (ImageView) findViewById(R.id.help_marker2_2);
                activeMarker.setImageResource(R.drawable.dot_on);
                break;

            // 3Frame
            case 3:
                dotBox2.setVisibility(View.GONE);
                dotBox3.setVisibility(View.VISIBLE);
                //이전이미지 끄기
                dimMarker = (ImageView) findViewById(R.id.help_marker3_2);
                dimMarker.setImageResource(R.drawable.dot_off);

                //현재이미지 켜기
                activeMarker = (ImageView) findViewById(R.id.help_marker3_1);
                activeMarker.setImageResource(R.drawable.dot_on);
                break;

            case 4:
                dotBox2.setVisibility(View.GONE);
                dotBox3.setVisibility(View.VISIBLE);
                //이전이미지 끄기
                if (previousPage == 3) {
                    dimMarker = (ImageView) findViewById(R.id.help_marker3_1);
                } else {
                    dimMarker = (ImageView) findViewById(R.id.help_marker3_3);
                }
                //점꺼짐
                dimMarker.setImageResource(R.drawable.dot_off);

                //현재이미지 켜기
                activeMarker = (ImageView) findViewById(R.id.help_marker3_2);
                activeMarker.setImageResource(R.drawable.dot_on);
                break;

            // Both other dots are dimmed because page 5 is reachable only from 4 or 6.
            case 5:
                dotBox2.setVisibility(View.GONE);
                dotBox3.setVisibility(View.VISIBLE);
                //이전이미지 끄기
                dimMarker = (ImageView) findViewById(R.id.help_marker3_1);
                dimMarker.setImageResource(R.drawable.dot_off);
                dimMarker = (ImageView) findViewById(R.id.help_marker3_2);
                dimMarker.setImageResource(R.drawable.dot_off);

                //현재이미지 켜기
                activeMarker = (ImageView) findViewById(R.id.help_marker3_3);
                activeMarker.setImageResource(R.drawable.dot_on);
                break;

            // 표시가 필요 없는 페이지
            case 0:
            case 8:
                dotBox2.setVisibility(View.GONE);
                dotBox3.setVisibility(View.GONE);  //사용하지않는 페이지
                break;

            default:
                AppLog.debug("not Swiched this's Default case");
                break;
        }
    }

    /**
     * Fades the arrows in. At the ends, the arrow that cannot be used gets rightNowAnim instead.
     */
    public final void updateArrowButtons(int pageNumber) {

        switch (pageNumber) {
            case 0:
                nextButton.startAnimation(fadeInAnim); //오른쪽 탭버튼 애니메이션
                prevButton.startAnimation(rightNowAnim); //왼쪽 탭버튼 애니메이션
                break;
            case 7:
                prevButton.startAnimation(fadeInAnim); //왼쪽 탭버튼 애니메이션
                nextButton.startAnimation(rightNowAnim); //오른쪽 탭버튼 애니메이션
                break;
            default:
                prevButton.startAnimation(fadeInAnim); //왼쪽 탭버튼 애니메이션
                nextButton.startAnimation(fadeInAnim); //오른쪽 탭버튼 애니메이션
                break;
        }
    }

    /*
        Process : 터치 이벤트를 처리하기 위한 메소드 정의
    */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        //ViewFlipper 에서 일어난 이벤트만 처리한다.
        if (v != pageFlipper) {
            // Returning false leaves touches on other views unhandled here.
            return false;
        }

        // 자동넘김 메시지 제거
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 터치의 처음 위치를 저장하고,
            touchDownX = event.getX();
            // Cancels the pending arrow hide while the finger is down.
            autoFlipHandler.removeMessages(3);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 터치의 마지막 위치를 저장해 이동 방향에 따라 페이지를 넘긴다.
            touchUpX = event.getX();
            // Shows the arrows again and restarts the 2.5 s hide timer before the page changes.
            updateArrowButtons(currentPage);

            // 자동넘김 재 시작
            autoFlipHandler.sendEmptyMessageDelayed(3, 2500);

            // 좌측 (다음 페이지)
            if (touchDownX > touchUpX) {
                showNextPage();
            } else if (touchDownX < touchUpX) {
                showPreviousPage();
            }
        }
        // Consuming every flipper event is what makes ACTION_UP arrive after ACTION_DOWN.
        return true;
    }

    /*
    Process : Arrow 버튼 선택 시 리스너
    */
   public View.OnClickListener arrowClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        // 각 버튼의 동작 구분하기 위한 스위치 문
        switch (v.getId()) {
            // 다음 페이지 보기 버튼
            case R.id.arraw_car_right:
                showNextPage();
                break;

            // 이전 페이지 보기 버튼
            case R.id.arraw_car_left:
                showPreviousPage();
                break;

            default:
                AppLog.debug("not Swiched this's Default case");
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // The pending arrow hide must not run on the views of a finished page.
        autoFlipHandler.removeMessages(3);
        super.onDestroy();
    }
}
