/*
 * Shows whether a Bluetooth car link is saved, and lets the user open help, open the search page
 * or forget the saved car. setupPage looks up the views and attaches the shared clickListener to
 * the buttons. onResume then picks a state for setLayoutState from the CONNECT_CAR intent extra or
 * the KEY_BT_SAVED preference. The clear-car button opens a yes/no dialog whose answers are
 * handled by separate listener classes that receive this activity.
 */
package com.eltara.slink.bluetooth;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.bluetooth.ForgetDeviceClickListener;
import app.ui.bluetooth.SmartConnectCancelClickListener;
import app.base.PageActivity;
import app.log.AppLog;

import app.prefs.PreferenceHelper;

import com.eltara.slink.R;
import com.eltara.slink.help.SmartConnectHelpMainPage;

public class SmartConnect extends PageActivity implements OnClickListener {
	public static Toast toast;

	/**
	 * These layouts are set only in setupPage, so setLayoutState and onResume depend on setupPage
	 * having run first.
	 */
	public RelativeLayout subBodyLayout = null;
	public RelativeLayout listBoxLayout = null;
	public RelativeLayout connectedLayout = null;
	public RelativeLayout disconnectedLayout = null;
	
	public TextView connectComment = null;
	public Button clearCarButton = null;
	
	/**
	 * Keeps its last value across resumes: if a later intent has no extras, a stored 1 still
	 * selects state 3.
	 */
	public int connectCar = 0;

	public Button helpButton = null;
	public Button searchButton = null;
	public Button saveDeviceButton = null;

	@Override
	public void setupPage() {
		getApplicationContext();
		setContentView(R.layout.layout_smartconnect);

		subBodyLayout = (RelativeLayout)findViewById(R.id.sub_body);
		listBoxLayout = (RelativeLayout)findViewById(R.id.listviewbox);
		
		connectedLayout = (RelativeLayout)findViewById(R.id.sub_connected);
		disconnectedLayout = (RelativeLayout)findViewById(R.id.sub_disconnected);
		
		ListView deviceList = (ListView) findViewById(R.id.lv_smartconnect);
		
		helpButton = (Button) findViewById(R.id.btn_help);
		searchButton = (Button) findViewById(R.id.btn_search);
		saveDeviceButton = (Button) findViewById(R.id.btn_saveDevice);
		
		helpButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		saveDeviceButton.setOnClickListener(clickListener);
		
		// This static toast is only cancelled in onDestroy, which therefore depends on setupPage
		// having created it.
		toast = Toast.makeText(SmartConnect.this,
				"null", Toast.LENGTH_SHORT);
		
		clearCarButton = (Button)findViewById(R.id.btn_clear_car);
		clearCarButton.setOnClickListener(clickListener);

		connectComment = (TextView) findViewById(R.id.ConnectComment);
	}

	/**
	 * State 1 shows the connected panel with the saved device name, state 2 shows the disconnected
	 * panel, and state 3 shows the disconnected panel plus a release message. Any other value only
	 * logs, and no view is changed.
	 */
	public final void setLayoutState(int state) {
		String deviceName;

		switch (state) {
		// connected
		case 1:
			subBodyLayout.setVisibility(View.VISIBLE);
			connectedLayout.setVisibility(View.VISIBLE);
			listBoxLayout.setVisibility(View.GONE);
			disconnectedLayout.setVisibility(View.GONE);

			// The displayed name comes from the KEY_BT_NAME preference rather than from a live
			// Bluetooth query.
			deviceName = PreferenceHelper.getString("KEY_BT_NAME",
					getApplicationContext());

            TextView deviceCmtTextView = (TextView)findViewById(R.id.connected_device);
            deviceCmtTextView.setText(deviceName);

			break;

		// disconnected
		case 2:
			// connectComment is not reset here, so text set by an earlier state 3 call stays on
			// screen.
			subBodyLayout.setVisibility(View.VISIBLE);
			disconnectedLayout.setVisibility(View.VISIBLE);
			listBoxLayout.setVisibility(View.GONE);
			
			connectedLayout.setVisibility(View.GONE);
			
			break;

		// registered car released
		case 3:
			subBodyLayout.setVisibility(View.VISIBLE);
			disconnectedLayout.setVisibility(View.VISIBLE);
			listBoxLayout.setVisibility(View.GONE);
			connectedLayout.setVisibility(View.GONE);
			
			connectComment.setText("등록차량이 해제되었습니다\n"
					+ "다시 등록하시려면 검색을 선택하세요");

			break;

		default:
			AppLog.debug("not Swiched this's Default case");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			// Bundle.getInt returns 0 when the key is absent, which leads to the preference-based
			// branch below.
			connectCar = extra.getInt("CONNECT_CAR");
		}

		/*
		 * CONNECT_CAR of 1 shows the released-car state; otherwise the registered car (1) or none (2).
		 */
		if (connectCar == 1) {
			setLayoutState(3);
		} else {
			// Example: KEY_BT_SAVED true gives state 1, with the KEY_BT_NAME value shown; false
			// gives state 2.
			setLayoutState(PreferenceHelper.getBoolean("KEY_BT_SAVED", getApplicationContext()) ? 1 : 2);
		}
	}

	@Override
	public void onClick(View v) {

	}

	// the method of Event listener of button click
	public OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_help:
				// go to help main page.
				Intent helpIntent = new Intent(getApplicationContext(),
						SmartConnectHelpMainPage.class);
				startActivity(helpIntent);
				break;

			/*
			 * When you click search button, you will find other bluetooth
			 * device.
			 */
			case R.id.btn_search:
				Intent searchIntent = new Intent(getApplicationContext(),
						SmartConnectSearchPage.class);
				startActivity(searchIntent);
				break;

			case R.id.btn_clear_car:
				SmartConnect.this.clearCarOKCancelDialog();
				break;
			}
		}
	};
	
	/**
	 * The dialog is cancelable, so Back or a tap outside it closes it without calling either
	 * listener. Both listeners receive this activity so they can act on it after the user answers.
	 */
	private void clearCarOKCancelDialog() {
		// The connected car would be disconnected.
		AlertDialog.Builder dialog = new AlertDialog.Builder(SmartConnect.this,
				android.R.style.Theme_DeviceDefault_Light_Dialog);

		dialog.setMessage(getResources().getText(R.string.dialog_clear)
				+ "                                                     ");
		dialog.setCancelable(true);
		dialog.setPositiveButton(getResources().getText(R.string.dialog_yes),
				new ForgetDeviceClickListener(SmartConnect.this));
		dialog.setNegativeButton(getResources().getText(R.string.dialog_no),
				new SmartConnectCancelClickListener(SmartConnect.this));

		AlertDialog alert = dialog.create();
		alert.setTitle(getResources().getString(R.string.dialog_clear_title));
		alert.show();
	}

	@Override
	public void onDestroy() {

		toast.cancel();
		super.onDestroy();
	}
}
