/*
 * Shows the sixth tutorial screen: a two-page ViewPager with a dot indicator, prev, next and exit
 * buttons, and a background thread that waits for a peer connection. ConnectionChecker polls
 * AppHolder.getConnectedAddress, and once it gets a non-empty value it posts message 9 to
 * messageHandler, which runs on the thread that built the activity and opens step ten. The
 * volatile finished flag is the only state the thread and the UI share. Navigation, the exit
 * dialog and onDestroy set it to stop polling, and the thread sets it itself before posting.
 * onCreate also reads the hotspot configuration through a hidden WifiManager method.
 */
package com.eltara.slink.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.slink.transfer.AppHolder;
import app.storage.AppFlags;

import app.base.PageActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.eltara.slink.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TutorialStep6Activity extends Activity {
	public static final int NO_ID = 0;

	public Button prevButton;
	public Button nextButton;
	public Button exitButton;
	public LinearLayout indicatorLayout;
	public ViewPager pager;
	/**
	 * Serves as both the adapter's count and the offscreen limit; instantiateItem maps only
	 * positions 0 and 1, so this must stay 2 unless that switch gains cases.
	 */
	public int pageCount = 2;
	/**
	 * Index of the highlighted dot, which onPageSelected needs in order to reset the old dot.
	 */
	public int currentPage;
	/**
	 * Shared with ConnectionChecker as its stop signal. Every path that leaves this screen sets it,
	 * onDestroy included, so the polling thread ends. It is volatile so the thread sees the change.
	 */
	public volatile Boolean finished = false;
	public ConnectionChecker connectionChecker;

	/**
	 * Rather than inflating pages, it moves the two page views already in the activity layout into
	 * the pager.
	 */
	public class PageAdapter extends PagerAdapter {

		public PageAdapter( Context context ) {
		}

		public Object instantiateItem( View v, int position ) {
			View view = null;

			switch( position ) {
			case 0:
				view = findViewById( R.id.pager_1 );
				break;
			case 1:
				view = findViewById( R.id.pager_2 );
				break;
			}

			// The page still sits in the inflated layout; it is taken out of it before the move.
			((ViewGroup) view.getParent()).removeView( view );
			((ViewPager) v).addView( view );

			// The page view itself is the key, which isViewFromObject compares by identity.
			return view;
		}

		@Override
		public void destroyItem( View pager, int position, Object view ) {
			((ViewPager) pager).removeView( (View) view );
		}

		@Override
		public boolean isViewFromObject( View view, Object obj ) {
			return view == obj;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public void startUpdate(View container) {}

		@Override
		public Parcelable saveState() {
			return null;
		}
	};

	public final void showExitDialog() {
		AlertDialog.Builder alb = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog);

		alb.setMessage(getResources().getText(R.string.string_alert_tutorialexit)
				 + "                                                     ");
		alb.setCancelable(true);
		alb.setPositiveButton(getResources().getText(R.string.string_alert_tutorialyes),
				      new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int which) {
						// Setting the flag before finish stops the polling thread even before
						// onDestroy runs.
						finished = true;
						if(AppFlags.mapFlag) {
							finish();
						}else {
							finish();
						}
					}
				});
		alb.setNegativeButton(getResources().getText(R.string.string_alert_tutorialno),
				      new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int which) {
						dialog.cancel();
					}
				});

		final AlertDialog alert = alb.create();
		alert.setTitle(getResources().getText(R.string.string_alert_tutorialtitle));//타이틀

		alert.show();
	}

	public View.OnClickListener navClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;

			switch(v.getId()) {
			case R.id.btn_exit:
				showExitDialog();
				break;
			case R.id.btn_prev:
				// Stops the poller before leaving, so it cannot post message 9 and open step ten
				// after this screen is gone.
				finished = true;
				intent = new Intent(TutorialStep6Activity.this, TutorialStep5Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_next:
				finished = true;
				intent = new Intent(TutorialStep6Activity.this, TutorialStep7Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppFlags.enabledFlag chooses between two layouts, and both must define every id looked
		// up below.
		setContentView(AppFlags.enabledFlag ? R.layout.tutorial_step6_land : R.layout.tutorial_step6);
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		prevButton = (Button)findViewById(R.id.btn_prev);
		nextButton = (Button)findViewById(R.id.btn_next);
		exitButton = (Button)findViewById(R.id.btn_exit);

		prevButton.setOnClickListener(navClickListener);
		nextButton.setOnClickListener(navClickListener);
		exitButton.setOnClickListener(navClickListener);
		
		// Its children must be one dot per page, in page order, because onPageSelected indexes
		// them by position.
		indicatorLayout = (LinearLayout) findViewById(R.id.img_ball);
		currentPage = 0;

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PageAdapter(getApplicationContext()));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {};
			public void onPageScrollStateChanged(int arg0) {};

			public void onPageSelected(int position) {
				// Example: moving from page 0 to page 1 resets child 0 to the normal dot,
				// highlights child 1 and stores 1.
				indicatorLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.tuto_indi_dot01_nor);
				indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.tuto_indi_dot_sel);
				currentPage = position;
			};
		});

		// A limit equal to pageCount keeps both pages instantiated while the user swipes.
		pager.setOffscreenPageLimit( pageCount );

		// Started once the views are set up; the thread waits one second before its first check.
		connectionChecker = new ConnectionChecker();
		connectionChecker.start();

		// The SSID is read but never used. A null configuration makes the field access throw,
		// which is caught like the reflection failures.
		WifiManager wifiManager = (WifiManager)getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Only methods declared on the runtime class are scanned, matched by exact name.
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
		for( Method method : wmMethods ) {
			if( method.getName().equals( "getWifiApConfiguration" ) ) {
				try {
					String ssName = ((WifiConfiguration)method.invoke(wifiManager)).SSID;
				} catch (IllegalArgumentException | NullPointerException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Polls every two seconds until a peer address is available
	public class ConnectionChecker extends Thread {
		public void run() {
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}

			// The volatile flag is re-read on each pass, so a change made elsewhere ends the loop
			// after the current sleep, up to about two seconds later.
			while(!finished) {
				try{
					String ip = AppHolder.getConnectedAddress();

					// Only an exact empty string counts as no connection, so a null address also
					// passes this test.
					if( !"".equals( ip ) ) {
						// Set before posting, so the loop exits after this sleep and sends one
						// message only.
						finished = true;
						// arg1, arg2 and obj are not read by the handler; only what matters.
						messageHandler.obtainMessage( 9, -1, -1, null).sendToTarget();
					}
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the activity, and
	 * handleMessage runs there and can start activities.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 9:
				// Goes to step ten directly; finished is already true because the thread set it
				// before posting.
				Intent intent = new Intent(TutorialStep6Activity.this, TutorialStep10Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onDestroy() {
		// Covers exits that bypass the buttons, such as the system destroying the activity.
		finished = true;
		PageActivity.releaseViews(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
