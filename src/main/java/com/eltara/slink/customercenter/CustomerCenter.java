package com.eltara.slink.customercenter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.prefs.PreferenceHelper;

import app.base.PageActivity;
import app.slink.transfer.AppHolder;

import com.eltara.slink.R;

/**
 * Customer centre menu that opens the help, SOS, navigation menu and usage pages and toggles the
 * hotspot setting.
 */
public class CustomerCenter extends PageActivity {

	/*******************************************************************
	 *   Variable Section
	 ******************************************************************/
	public ImageView hotspotImage = null;

	/*******************************************************************
	 *   UI 생성 및 초기 셋팅값 설정 유효 레이아웃 설정
	 ******************************************************************/
	@Override
	public void setupPage() {

		setContentView(R.layout.layout_customer_center);
		hotspotImage = (ImageView)findViewById(R.id.img_hotspot);
		// SOS 긴급 전화 선택 성정
		LinearLayout layOut_sos = (LinearLayout) findViewById(R.id.layout_sos_emergency_call);
		layOut_sos.setOnClickListener(clickListener);

		LinearLayout layOut_about = (LinearLayout) findViewById(R.id.layout_about);
		layOut_about.setOnClickListener(clickListener);

		LinearLayout layOut_help = (LinearLayout) findViewById(R.id.layout_help);
		layOut_help.setOnClickListener(clickListener);

		LinearLayout layOut_help_page = (LinearLayout) findViewById(R.id.layout_help_page);
		layOut_help_page.setOnClickListener(clickListener);

		LinearLayout layOut_menu = (LinearLayout) findViewById(R.id.layout_menu);
		layOut_menu.setOnClickListener(clickListener);

		Button button = (Button)findViewById(R.id.btn_home);
		button.setOnClickListener(clickListener);

		LinearLayout layOut_hotspot = (LinearLayout) findViewById(R.id.layout_hotspot);
		layOut_hotspot.setOnClickListener(clickListener);

		/* 저장된 핫스팟 설정 값에 따라 버튼 이미지 표시 **/
		if(PreferenceHelper.getInt("KEY_HOTSPOT_ENABLE", getApplicationContext())==0) {
			hotspotImage.setBackgroundResource(R.drawable.btn_hotspot_on);
		}else{
			hotspotImage.setBackgroundResource(R.drawable.btn_hotspot_off);
		}

		// When the menu is hidden the toggle stays unreachable, but the stored setting is left
		// unchanged.
		if(AppHolder.hideHotspotMenu){
			((LinearLayout) findViewById(R.id.layout_hotspot)).setVisibility(View.GONE);
		}
	}

	/*******************************************************************
	 *   유효한 UI 클릭 이벤트 처리  가능한 2차 클릭 리스너 구분
	 *		예시: 레이아웃 컨택스트 클릭, 보조 리스의 리스너 또는 유효성 체크 등
	 *			 UI 변경 등과 같은 모든 클릭 이벤트 불필요한 처리는 지양할 것
	 ******************************************************************/
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId())
			{
			case R.id.btn_home:		// 홈
				finish();
				break;

			case R.id.layout_help:	// 도움말 메뉴
				intent = new Intent(CustomerCenter.this, CustomerHelp.class);
				intent.putExtra("KEY_LIST_CATEGORY", "CATEGORY_HELP");
				startActivity(intent);
				break;

			case R.id.layout_sos_emergency_call:	// SOS 긴급 전화 설정
				intent = new Intent(CustomerCenter.this, MainContactSOS.class);
				intent.putExtra("EDIT_NUMBER", true);	// 수정 가능 상태
				startActivity(intent);
				break;

			case R.id.layout_menu: //네비게이션 메뉴 설정
				intent = new Intent(CustomerCenter.this, CustomerMenuSetting.class);
				startActivity(intent);
				break;
			case R.id.layout_help_page://사용방법알기
				intent = new Intent(CustomerCenter.this, HelpDetailPage.class);
				startActivity(intent);
				break;
			// Flips the stored value between 0 and 1 and keeps the button image matched to it,
			// with 0 showing the on image.
			case R.id.layout_hotspot://핫스팟 설정
				if(PreferenceHelper.getInt("KEY_HOTSPOT_ENABLE", getApplicationContext())==0){
					PreferenceHelper.putInt("KEY_HOTSPOT_ENABLE",1,getApplicationContext());
					hotspotImage.setBackgroundResource(R.drawable.btn_hotspot_off);
				}else{
					PreferenceHelper.putInt("KEY_HOTSPOT_ENABLE",0,getApplicationContext());
					hotspotImage.setBackgroundResource(R.drawable.btn_hotspot_on);
				}
				break;
			} // end of switch
		}
	}; // end of clickListener

} // end of class
