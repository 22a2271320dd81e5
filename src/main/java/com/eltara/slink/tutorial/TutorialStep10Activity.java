package com.eltara.slink.tutorial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.base.PageActivity;

import com.eltara.slink.R;

// End screen of the tutorial, opened by steps 6 and 7 once the car is connected; it returns to
// the screen below (the main menu).
public class TutorialStep10Activity extends Activity {

	public Button exitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_step10);
		// Android 8.0 (API 26) is left unlocked, and every other version is held in portrait.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		exitButton = (Button)findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Views are released before super.onDestroy. System.gc is only a hint to the runtime.
		PageActivity.releaseViews(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
