/*
 * Tutorial step 8, reached from step 7. Prev returns to step 7 and closes this screen; exit and
 * back both confirm through a dialog before finishing. There is no next button here, so this
 * screen's own ways out are prev and exit. Portrait is forced except on API 26, and onDestroy
 * frees the view tree.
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

import app.base.PageActivity;

import com.eltara.slink.R;

// Last explanation step, "next" from step 7; "prev" goes back to step 7.
public class TutorialStep8Activity extends Activity {

	public Button exitButton;
	public Button prevButton;

	public final void showExitDialog() {
		AlertDialog.Builder alb = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog);

		alb.setMessage(getResources().getText(R.string.string_alert_tutorialexit)
				 + "                                                     ");
		// Cancelable, so an outside tap behaves like no and keeps the user on this step.
		alb.setCancelable(true);
		alb.setPositiveButton(getResources().getText(R.string.string_alert_tutorialyes),
				      new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alb.setNegativeButton(getResources().getText(R.string.string_alert_tutorialno),
				      new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		final AlertDialog alert = alb.create();
		alert.setTitle(getResources().getText(R.string.string_alert_tutorialtitle));
		alert.show();
	}

	public View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_exit:
				showExitDialog();
				break;
			case R.id.btn_prev:
				Intent intent = new Intent(TutorialStep8Activity.this, TutorialStep7Activity.class);
				// These flags bring an existing step-7 activity to the top instead of creating a
				// second one. finish then drops this step, so the back stack holds no copy of step
				// 8.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Routed through the dialog, so back never silently ends the tutorial.
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_step8);
		// Portrait is set on every SDK level except Android 8.0 (API 26), where the requested
		// orientation is left alone.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		exitButton = (Button)findViewById(R.id.btn_exit);
		prevButton = (Button)findViewById(R.id.btn_prev);
		exitButton.setOnClickListener(buttonClickListener);
		prevButton.setOnClickListener(buttonClickListener);
	}

	@Override
	public void onDestroy() {
		// Called before super.onDestroy so the decor view's tree is released while the activity
		// still holds it; a garbage collection is requested afterwards.
		PageActivity.releaseViews(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
