/*
 * Shows the fifth tutorial screen, whose run button opens step six and whose exit button and back
 * key open a confirmation dialog. A single click listener serves both buttons and drops any click
 * that arrives within one second of the last accepted one, with lastClickTime as its only state.
 * onCreate wires the buttons, and onDestroy passes the window's root view to
 * PageActivity.releaseViews.
 */
package com.eltara.slink.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.storage.AppFlags;

import app.base.PageActivity;

import com.eltara.slink.R;

public class TutorialStep5Activity extends Activity {

	public Button runButton;
	public Button exitButton;
	/**
	 * Wall-clock milliseconds of the last accepted click; starting at zero lets the first click
	 * through, since the current time is far beyond one second.
	 */
	public long lastClickTime = 0;

	public final void showExitDialog() {
		AlertDialog.Builder alb = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog);

		alb.setMessage(getResources().getText(R.string.string_alert_tutorialexit)
				 + "                                                     ");
		alb.setCancelable(true);
		alb.setPositiveButton(getResources().getText(R.string.string_alert_tutorialyes),
				      new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int which) {
	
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
		alert.setTitle(getResources().getText(R.string.string_alert_tutorialtitle));

		alert.show();
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {

			long tempTime = System.currentTimeMillis();
			// Example: a click 800 ms after the last accepted one is dropped; one 1500 ms after is
			// accepted; exactly 1000 ms is still dropped because the test uses >=.
			long intervalTime = tempTime - lastClickTime;

			// Ignore repeated clicks within one second
			if( 1000 >= intervalTime ) {
				return;
			} else {
				// The clock is read again instead of reusing tempTime, so the stored time can be
				// slightly later than the one tested.
				lastClickTime = System.currentTimeMillis();
			}

			Intent intent = null;

			// Throttling covers the exit button as well as the run button.
			switch( v.getId() ) {
			case R.id.btn_exit:
				showExitDialog();
				break;
			case R.id.btn_step5_run:
				intent = new Intent( TutorialStep5Activity.this, TutorialStep6Activity.class );
				// Reuses an existing step-six instance and clears screens above it; finishing
				// keeps back from returning here.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_step5);
		// Portrait is locked on every API level except Android O (API 26).
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		runButton = (Button) findViewById(R.id.btn_step5_run);
		exitButton = (Button) findViewById(R.id.btn_exit);
		runButton.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
	}
	
	@Override
	public void onDestroy() {
		// Hands the root view to PageActivity.releaseViews before the base teardown; System.gc is
		// only a request.
		PageActivity.releaseViews(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
