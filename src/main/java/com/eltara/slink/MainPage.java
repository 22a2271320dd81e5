/*
 * Main menu screen. setupPage builds a pager of menu layouts, and every direct child of each page
 * calls onClick; it also shows the saved car's name with a register or release button. Each resume
 * rereads the saved Bluetooth flag and refreshes the car text, button and image from it. The
 * stored entry type sets the screen orientation at setup, after the first-run screen returns, and
 * when refreshHandler receives message 0.
 */
package com.eltara.slink;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.PageActivity;
import app.core.AppServices;
import app.prefs.PreferenceHelper;
import app.slink.transfer.RouteSettings;
import app.ui.CancelClickListener;
import app.ui.ClearDeviceClickListener;
import app.ui.DotIndicatorPageListener;

import com.eltara.slink.bluetooth.SmartConnect;
import com.eltara.slink.common.bluetooth.BluetoothManager;
import com.eltara.slink.customercenter.CustomerCenter;
import com.eltara.slink.customercenter.MainContactSOS;
import com.eltara.slink.dalnotor.Send2CarSearchAct;
import com.eltara.slink.gartarel.GartaRelSettingPage;
import com.eltara.slink.p2c.IntroActivity;
import com.eltara.slink.tmaplink.TMapLinkChargeActivity;
import com.eltara.slink.tmaplink.TMapLinkInstallActivity;

// The main menu: pages of menu buttons with page dots, and the registered car's state.
public class MainPage extends PageActivity implements View.OnClickListener {

	/**
	 * Set at the start of each setupPage, even when the screen finishes at once, so it holds the
	 * latest MainPage created rather than one known to be visible.
	 */
	public static MainPage instance;
	public static Handler messageHandler = new Handler(Looper.getMainLooper());
	/**
	 * Made with empty text in setupPage, so it is null until a MainPage has been set up.
	 */
	public static Toast toast;

	/**
	 * One layout per pager page. Its length is the page count, and the pager position indexes it
	 * directly.
	 */
	public static final int[] MENU_PAGES = { R.layout.layout_main_menu1, R.layout.layout_main_menu2 };

	public ViewPager pager;
	public ViewGroup pageMarkLayout;
	/**
	 * The page whose dot is lit at setup. It starts at 0, so the first child of the mark layout
	 * gets dot_on.
	 */
	public int currentPage = 0;
	/**
	 * Refreshed from KEY_BT_SAVED on every resume. It decides whether the car button asks to clear
	 * the device or opens SmartConnect.
	 */
	public boolean connected;

	public TextView carStateText;
	public Button carButton;
	public View carView;

	// Message 0: the car pushed new route settings; apply them to the menu.
	public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				applyRouteSettings();
			}
		}
	};

	public static boolean isTmapRunning(Context context) {
		return BluetoothManager.isProcessRunning(context, "com.skplanet.tmaplink");
	}

	@Override
	public void setupPage() {
		instance = this;
		// The car link's exit handling starts this screen with FinishSelf true, as the exit test
		// checks. That start only closes the screen, after instance has already been set.
		if (getIntent().getBooleanExtra("FinishSelf", false)) {
			finish();
			return;
		}
		// The user has the app open: the car link keeps running past its first connect.
		AppServices.appState = 1;
		setContentView(R.layout.layout_main);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		pager = (ViewPager) findViewById(R.id.main_pager);
		pageMarkLayout = (ViewGroup) findViewById(R.id.main_page_mark);
		carStateText = (TextView) findViewById(R.id.txt_car_state);
		carButton = (Button) findViewById(R.id.btn_car);
		carView = findViewById(R.id.img_car);
		carButton.setOnClickListener(this);

		pager.setAdapter(new MenuAdapter());
		pager.setOnPageChangeListener(new DotIndicatorPageListener(this));
		// This needs the mark layout to have a child at currentPage; otherwise getChildAt returns
		// null and the call fails.
		pageMarkLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.dot_on);

		applyRouteSettings();

		// First run: no layout chosen yet, so the choice and the tutorial come first.
		if (RouteSettings.getEntryType(this) == 0) {
			// Request code 0. Whatever result comes back, onActivityResult rereads the entry type
			// and applies it.
			startActivityForResult(new Intent(this, FirstRunningActivity.class), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread on each resume, so a register or clear done on another screen shows when the user
		// returns here.
		connected = PreferenceHelper.getBoolean("KEY_BT_SAVED", getApplicationContext());
		updateConnectionLayout(connected);
		updateCarButton(connected);
		setConnectedView(connected);
	}

	// FirstRunningActivity answers 1 (landscape) or 2 (portrait), the entry type it stored.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		applyRouteSettings();
	}

	public void applyRouteSettings() {
		// Entry type 1 locks landscape and 2 locks portrait. Type 0 (not yet chosen) or any other
		// value leaves the current orientation as it is.
		int entryType = RouteSettings.getEntryType(this);
		if (entryType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (entryType == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void updateConnectionLayout(boolean connected) {
		String name = PreferenceHelper.getString("KEY_BT_NAME", getApplicationContext());
		// The stored name appears only while connected and when a name is saved; otherwise the
		// no-car text is shown.
		carStateText.setText(connected && name != null ? name : getString(R.string.main_no_car));
	}

	public void updateCarButton(boolean connected) {
		carButton.setText(connected ? R.string.main_release_car : R.string.main_register_car);
	}

	public void setConnectedView(boolean connected) {
		carView.setActivated(connected);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// An id not listed here leaves intent null, so the click starts nothing.
		switch (v.getId()) {
		case R.id.btn_car:
			// While connected, the car button asks for confirmation before clearing, and the yes
			// listener does the clearing. Otherwise it opens SmartConnect, the same screen as the
			// menu button.
			if (connected) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				builder.setTitle(R.string.dialog_clear_title);
				builder.setMessage(R.string.dialog_clear);
				builder.setPositiveButton(R.string.dialog_yes, new ClearDeviceClickListener(this));
				builder.setNegativeButton(R.string.dialog_no, new CancelClickListener(this));
				builder.show();
				return;
			}
			intent = new Intent(this, SmartConnect.class);
			break;
		case R.id.btn_menu_send2car:
			intent = new Intent(this, Send2CarSearchAct.class);
			break;
		case R.id.btn_menu_p2c:
			intent = new Intent(this, IntroActivity.class);
			break;
		case R.id.btn_menu_smartconnect:
			intent = new Intent(this, SmartConnect.class);
			break;
		case R.id.btn_menu_sos:
			intent = new Intent(this, MainContactSOS.class);
			break;
		case R.id.btn_menu_mapdata:
			intent = new Intent(this, GartaRelSettingPage.class);
			break;
		case R.id.btn_menu_customer:
			intent = new Intent(this, CustomerCenter.class);
			break;
		case R.id.btn_menu_maplink_install:
			intent = new Intent(this, TMapLinkInstallActivity.class);
			break;
		case R.id.btn_menu_maplink_run:
			intent = new Intent(this, TMapLinkChargeActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	public class MenuAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(MainPage.this).inflate(MENU_PAGES[position], container, false);
			// Only the direct children of the page root get the listener, so a button nested
			// deeper never reaches onClick. The cast also requires the root to be a ViewGroup.
			for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
				((ViewGroup) page).getChildAt(i).setOnClickListener(MainPage.this);
			}
			// The page is added by hand and returned as its own key. isViewFromObject matches it
			// by identity, and destroyItem removes that same view.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object page) {
			container.removeView((View) page);
		}

		@Override
		public boolean isViewFromObject(View view, Object page) {
			return view == page;
		}

		@Override
		public int getCount() {
			return MENU_PAGES.length;
		}
	}
}
