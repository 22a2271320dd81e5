/*
 * A help screen with a home button, a call button and three tab buttons, each tab showing one of
 * three scroll views. setupPage inflates the layout, keeps the views in fields and gives every
 * button the same click listener. selectTab then shows only the chosen pane and swaps the tab
 * button backgrounds so that the selected button alone uses its selected drawable.
 */
package com.eltara.slink.customercenter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import app.log.AppLog;
import app.base.PageActivity;
import app.slink.transfer.AppHolder;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

public class CustomerHelp extends PageActivity {

	/*******************************************************************
	 *   Define Section
	 ******************************************************************/
	public final static int ZERO = 0;

	/*******************************************************************
	 *   Variable Section
	 ******************************************************************/
	public Button homeButton;

	public Button angelCallButton;
	public Button angelTimeButton;
	public Button angelWayButton;
	public Button angelHelpButton;

	/**
	 * The mapping is not in numeric order: the time tab shows scroll 1, the help tab shows scroll
	 * 2 and the way tab shows scroll 3.
	 */
	public ScrollView helpScroll1;
	public ScrollView helpScroll2;
	public ScrollView helpScroll3;
	
	/**
	 * Handed unchanged to AppHolder.callNumber when the call button is clicked.
	 */
	public String angelPhoneNumber = "080-555-0100";

	/*******************************************************************
	 *   UI 생성 및 초기 셋팅값 설정 유효 레이아웃 설정
	 ******************************************************************/
	@Override
	public void setupPage() {

		// Has to run before the findViewById calls, which return null until a layout is set.
		setContentView(R.layout.layout_angel_center);
		homeButton = (Button) this.findViewById(R.id.btn_home);
		
		angelCallButton = (Button) this.findViewById(R.id.btn_angel_call);
		angelTimeButton = (Button) this.findViewById(R.id.btn_angel_time);
		angelWayButton = (Button) this.findViewById(R.id.btn_angel_way) ;
		angelHelpButton = (Button) this.findViewById(R.id.btn_angel_help);
			
		helpScroll1 = (ScrollView) this.findViewById(R.id.scrollView1);
		helpScroll2 = (ScrollView) this.findViewById(R.id.scrollView2);
		helpScroll3 = (ScrollView) this.findViewById(R.id.scrollView3);
		

		// One listener instance serves all five buttons and tells them apart by view id.
		homeButton.setOnClickListener(clickListener);
		
		angelCallButton.setOnClickListener(clickListener);
		angelTimeButton.setOnClickListener(clickListener);
		angelWayButton.setOnClickListener(clickListener);
		angelHelpButton.setOnClickListener(clickListener);
		

	}

	/*******************************************************************
	 *   유효한 UI 클릭 이벤트 처리  가능한 2차 클릭 리스너 구분
	 *		예시: 레이아웃 컨택스트 클릭, 보조 리스의 리스너 또는 유효성 체크 등
	 *			 UI 변경 등과 같은 모든 클릭 이벤트 불필요한 처리는 지양할 것
	 ******************************************************************/
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_home:
				Intent intent = new Intent(CustomerHelp.this, MainPage.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to a MainPage already on the back stack and
				// closes the activities above it, instead of stacking another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
				startActivity(intent);
				break;
			case R.id.btn_angel_call:
				AppHolder.callNumber( CustomerHelp.this,angelPhoneNumber);
				break;
			
			// The three tab buttons share selectTab, which works out the tab from the view id.
			case R.id.btn_angel_time:
			case R.id.btn_angel_way:
			case R.id.btn_angel_help:
				selectTab(v);
				break;
				
			// Every button wired in setupPage has its own case, so this only logs an unexpected
			// id.
			default: AppLog.debug("not Swiched this's Default case");
			} // end of switch
		}
	}; // end of clickListener



	/* angel center menu selector */
	private void selectTab(View tab){
		// setupPage never calls this, so the starting pane and button look come from the layout
		// until the first tab click.
		int tabId = tab.getId();
		
		switch(tabId){
		case R.id.btn_angel_time:
			helpScroll1.setVisibility(View.VISIBLE);
			helpScroll2.setVisibility(View.GONE);
			helpScroll3.setVisibility(View.GONE);
			
			// Each case gives the chosen button its selected drawable and resets the other two to
			// their normal selectors, so one button looks selected at a time.
			angelTimeButton.setBackgroundResource(R.drawable.sub_custom_tap_time_sel);
			angelHelpButton.setBackgroundResource(R.drawable.xml_btn_angel_help);
			angelWayButton.setBackgroundResource(R.drawable.xml_btn_angel_way);
			break;
		case R.id.btn_angel_way:
			helpScroll1.setVisibility(View.GONE);
			helpScroll2.setVisibility(View.GONE);
			helpScroll3.setVisibility(View.VISIBLE);
			
			angelTimeButton.setBackgroundResource(R.drawable.xml_btn_angel_time);
			angelHelpButton.setBackgroundResource(R.drawable.xml_btn_angel_help);
			angelWayButton.setBackgroundResource(R.drawable.sub_custom_tap_use_sel);
			break;
		case R.id.btn_angel_help:
			helpScroll1.setVisibility(View.GONE);
			helpScroll2.setVisibility(View.VISIBLE);
			helpScroll3.setVisibility(View.GONE);
			
			angelTimeButton.setBackgroundResource(R.drawable.xml_btn_angel_time);
			angelHelpButton.setBackgroundResource(R.drawable.sub_custom_tap_help_sel);
			angelWayButton.setBackgroundResource(R.drawable.xml_btn_angel_way);
			break;
		default:
			AppLog.debug("not Swiched this's Default case");
			break;
		}//end of switch
		
		
	}
}
