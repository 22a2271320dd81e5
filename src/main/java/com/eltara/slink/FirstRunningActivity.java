/*
 * Lets the user pick one of two buttons, btn_land or btn_port, stores the choice through
 * RouteSettings and moves on to TutorialStep1Activity. Both choices store target region 2.
 * btn_land stores entry type 1 and result code 1, and btn_port stores entry type 2 and result code
 * 2. Back does nothing, so a button press is the only way forward.
 */
package com.eltara.slink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import app.slink.transfer.RouteSettings;

import com.eltara.slink.tutorial.TutorialStep1Activity;

public class FirstRunningActivity extends Activity {
	public Button portButton;
	public Button landButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_menu_guide);

        // Portrait is forced on every SDK level except O (API 26), where the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		portButton  = (Button)findViewById(R.id.btn_port);
		landButton  = (Button)findViewById(R.id.btn_land);

		portButton.setOnClickListener(buttonClickListener);
		landButton.setOnClickListener(buttonClickListener);

	}

	public OnClickListener buttonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_land:
				RouteSettings.setTargetRegion(2,FirstRunningActivity.this);
				RouteSettings.setEntryType(1,FirstRunningActivity.this);
				setResult(1);

				Intent iLand = new Intent(FirstRunningActivity.this, TutorialStep1Activity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a tutorial instance already in the task and
                // clears whatever sits above it, instead of stacking a new copy.
                iLand.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(iLand);
				finish();
				break;
				
			case R.id.btn_port:
				RouteSettings.setTargetRegion(2,FirstRunningActivity.this);
				RouteSettings.setEntryType(2,FirstRunningActivity.this);
				setResult(2);
				// finish() only schedules the close, so the tutorial start below still runs after
				// it.
				finish();

				Intent iPort = new Intent(FirstRunningActivity.this, TutorialStep1Activity.class);
                iPort.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(iPort);
				break;
			}
			
		}
	};
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// back navigation is disabled on this screen
    }
}
