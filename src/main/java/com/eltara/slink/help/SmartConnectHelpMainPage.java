package com.eltara.slink.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.base.PageActivity;

import app.log.AppLog;

import com.eltara.slink.R;

/**
 * Help index screen. Each row opens SmartConnectHelpPage at the first page of its section, passed
 * as "LISTPAGE".
 */
public class SmartConnectHelpMainPage extends PageActivity {

    //액티비티의 레이어위젯 클래스를 선언
    public LinearLayout helpItem1 = null;
    public LinearLayout helpItem2 = null;
    public LinearLayout helpItem3 = null;
    public LinearLayout helpItem4 = null;

    //위젯에서 넘어온 데이터를 담을 변수 선언
    public int widgetButton = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //상위 클래스 onCreate 호출
        super.onCreate(savedInstanceState);

        //레이아웃 파일 연결
        setContentView(R.layout.layout_smartconnect_help_main);

        //변수에 액티비티에 넘어온 실행옵션을 담음 변수 초기화 확인
        Intent widgetChk = getIntent();
        // getExtras() returns null when the activity is started with no extras, so widgetButton
        // then stays 0.
        Bundle fromWidget = widgetChk.getExtras();
        if(fromWidget != null)
        {
            // Bundle.getInt returns 0 when "WIDGET_BTN" is absent.
            widgetButton = fromWidget.getInt("WIDGET_BTN");
        }

        //해당 레이어위젯 연결
        helpItem1 = (LinearLayout)findViewById(R.id.helpList1);
        helpItem2 = (LinearLayout)findViewById(R.id.helpList2);
        helpItem3 = (LinearLayout)findViewById(R.id.helpList3);
        helpItem4 = (LinearLayout)findViewById(R.id.helpList4);

        //각 레이아웃에 리스너 붙인다
        helpItem1.setOnClickListener(itemClickListener);
        helpItem2.setOnClickListener(itemClickListener);
        helpItem3.setOnClickListener(itemClickListener);
        helpItem4.setOnClickListener(itemClickListener);
    }

    //온 디스트로이 함수
    @Override
    public void onDestroy()
    {
        //상위 클래스 디스트로이 호출
        super.onDestroy();
    }

    //아이템 선택 리스너
    public View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //인테트를 사용하여 SmartConnectHelpPage() 애티비티 호출
            // 다음페이지로 리스트 인덱스를 인텐트로 전달
            Intent intentHelpPage = new Intent(getApplicationContext(), SmartConnectHelpPage.class );

            //클릭한 아이템에 따라 시작 페이지를 지정하는 스위치문
            switch (v.getId())
                {
                    // The LISTPAGE values are ViewFlipper child indices on the help page. For
                    // example, row 3 opens at index 3 and row 4 at index 6.
                    case R.id.helpList1:
                        intentHelpPage.putExtra("LISTPAGE", 0);
                        break;

                    case R.id.helpList2:
                        intentHelpPage.putExtra("LISTPAGE", 1);
                        break;

                    case R.id.helpList3:
                        intentHelpPage.putExtra("LISTPAGE", 3);
                        break;

                    case R.id.helpList4:
                        intentHelpPage.putExtra("LISTPAGE", 6);
                        break;

                    case R.id.helpList5:
                        intentHelpPage.putExtra("LISTPAGE", 8);
                        break;
                    // An unknown id still starts the help page. With no LISTPAGE extra, it opens
                    // at index 0.
                    default:
                        AppLog.debug("not Swiched this's Default case");
                        break;

                }
                //선택한 페이지로 액티비티 호출
                startActivity(intentHelpPage);
        }
    };
}
