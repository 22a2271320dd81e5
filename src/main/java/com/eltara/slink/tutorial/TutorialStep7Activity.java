/*
 * Shows the seventh tutorial screen with prev, next and exit buttons and a search image chosen by
 * AppFlags.enabledFlag, while a background thread waits for a peer connection. ConnectionChecker
 * polls AppHolder.getConnectedAddress, and on a non-empty result it posts message 9 to
 * messageHandler, which opens step ten. The volatile finished flag is the stop signal shared
 * between the thread and the UI, and each exit path sets it. onCreate also reads the hotspot
 * configuration through a hidden WifiManager method.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.slink.transfer.AppHolder;
import app.storage.AppFlags;

import app.base.PageActivity;

import com.eltara.slink.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TutorialStep7Activity extends Activity {
	public static final int NO_ID = 0;

	public Button prevButton;
	public Button nextButton;
	public Button exitButton;
	public ImageView searchImage;

	public ConnectionChecker connectionChecker;
	/**
	 * Shared with ConnectionChecker as its stop signal. Every exit path sets it, onDestroy
	 * included, so the polling thread ends. It is volatile so the thread sees the change.
	 */
	public volatile Boolean finished = false;

	public final void showExitDialog() {
		AlertDialog.Builder alb = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog);

		alb.setMessage(getResources().getText(R.string.string_alert_tutorialexit)
				 + "                                                     ");
		alb.setCancelable(true);
		alb.setPositiveButton(getResources().getText(R.string.string_alert_tutorialyes),
				      new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int which) {
						// Stops the poller before finishing, ahead of onDestroy.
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
				// Step six starts its own checker, so this one is stopped first to keep two
				// threads from racing to post.
				finished = true;
				intent = new Intent(TutorialStep7Activity.this, TutorialStep6Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_next:
				// Stops polling so that no late message 9 opens step ten after step eight is
				// shown.
				finished = true;
				intent = new Intent(TutorialStep7Activity.this, TutorialStep8Activity.class);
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
		setContentView(R.layout.tutorial_step7);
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

		searchImage = (ImageView)findViewById(R.id.img_search);
		// enabledFlag picks which of two drawables becomes the search image background.
		searchImage.setBackgroundResource(AppFlags.enabledFlag ? R.drawable.img_step06_text_7_03 : R.drawable.img_step06_text_87_03);

		connectionChecker = new ConnectionChecker();
		// Started after the views are wired; the first check comes after a one-second sleep.
		connectionChecker.start();

		// The SSID is read but never used. A null configuration makes the field access throw,
		// which is caught like the reflection failures.
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
		// Only methods declared on the runtime class are scanned, matched by exact name.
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

			// Re-reads the volatile flag on each pass; a stop set elsewhere takes effect after the
			// current two-second sleep.
			while(!finished) {
				try{
					String ip = AppHolder.getConnectedAddress();

					// Only an exact empty string counts as no connection, so a null address also
					// passes this test.
					if( !"".equals( ip ) ) {
						// Set before posting, so the loop ends after this sleep and posts once.
						finished = true;
						messageHandler.obtainMessage( 9, -1, -1, null).sendToTarget();
					}
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 9:
				// Also set here, so the flag is true on this path whichever code posted message 9.
				finished = true;
				Intent intent = new Intent(TutorialStep7Activity.this, TutorialStep10Activity.class);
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
		// Covers exits that bypass the buttons and the dialog, such as the system destroying the
		// activity.
		finished = true;
		// Hands the root view to PageActivity.releaseViews before the base teardown; System.gc is
		// only a request.
		PageActivity.releaseViews(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
