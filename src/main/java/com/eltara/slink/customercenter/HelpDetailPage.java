/*
 * Help screen with two tabs, a per-menu help scroll view and a p2c help scroll view; the tab
 * buttons switch which view is visible and which button is selected. setupPage starts on the menu
 * tab, and the home and run-p2c buttons launch MainPage or IntroActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.eltara.slink.customercenter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import app.base.PageActivity;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.IntroActivity;

/*
 * 도움말 화면
 */
public class HelpDetailPage extends PageActivity {
	public ScrollView menuHelpScroll;
	public ScrollView p2cHelpScroll;
	public Button btnHelpMenu;
	public Button btnHelpP2c;
	public Button btnHelpRunP2c;

	@Override
	public void setupPage() {
		setContentView(R.layout.layout_help);

		// 홈
		Button btnHome = (Button) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(clickListener);

		// 도움말 리스트 및 메뉴 선택버튼
		menuHelpScroll = (ScrollView) findViewById(R.id.scrollView1);
		p2cHelpScroll = (ScrollView) findViewById(R.id.scrollView2);

		btnHelpMenu = (Button) findViewById(R.id.btn_help_menu);
		btnHelpP2c = (Button) findViewById(R.id.btn_help_p2c);
		btnHelpRunP2c = (Button) findViewById(R.id.btn_help_runp2c);

		btnHelpMenu.setOnClickListener(clickListener);
		btnHelpP2c.setOnClickListener(clickListener);
		btnHelpRunP2c.setOnClickListener(clickListener);

		// 초기탭 메뉴탭
		menuHelpScroll.setVisibility(View.VISIBLE);
		p2cHelpScroll.setVisibility(View.GONE);
		
		btnHelpMenu.setSelected(true);
		btnHelpP2c.setSelected(false);
	}

	/*****************************************************************************************
	 ** Click Event
	 *****************************************************************************************/
	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only home and run-p2c set an intent; the tab buttons leave it null, so they switch
			// scroll views without starting an activity.
			Intent intent = null;
			switch (v.getId()) {
			// 홈
			case R.id.btn_home:
				intent = new Intent(getApplicationContext(), MainPage.class);
				break;
			// 메뉴별 도움말 탭
			case R.id.btn_help_menu:
				// Showing one scroll view always goes with hiding the other and flipping both
				// selected states, so exactly one tab stays active.
				menuHelpScroll.setVisibility(View.VISIBLE);
				p2cHelpScroll.setVisibility(View.GONE);
				
				btnHelpMenu.setSelected(true);
				btnHelpP2c.setSelected(false);
				
				break;
				
			case R.id.btn_help_p2c:	
				menuHelpScroll.setVisibility(View.GONE);
				p2cHelpScroll.setVisibility(View.VISIBLE);
				
				btnHelpMenu.setSelected(false);
				btnHelpP2c.setSelected(true);
				
				break;
				
			case R.id.btn_help_runp2c:
				intent = new Intent(getApplicationContext(), IntroActivity.class);
				break;
			}
			
			if (intent != null) {
				// CLEAR_TOP reuses an existing instance of the target in the back stack and closes
				// the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};
}
