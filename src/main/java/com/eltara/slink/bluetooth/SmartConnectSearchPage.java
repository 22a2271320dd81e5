/*
 * Lists the phone's paired Bluetooth devices, lets the user pick one and confirm saving it, and
 * starts discovery for more devices. onCreate calls setupBluetooth, which asks for Bluetooth to be
 * switched on or made discoverable, rebuilds the name and address lists and registers a
 * DeviceSearchReceiver for found-device and discovery-finished broadcasts. onActivityResult chains
 * the enable request into the discoverable request, then runs setupBluetooth again. Row clicks
 * store the chosen address and name, which the save button hands to SaveDeviceClickListener
 * through a confirm dialog.
 */
package com.eltara.slink.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.bluetooth.DeviceListAdapter;
import app.ui.bluetooth.DeviceSearchReceiver;
import app.ui.bluetooth.SaveDeviceClickListener;
import app.ui.bluetooth.SearchCancelClickListener;
import app.base.PageActivity;
import app.log.AppLog;
import app.receiver.HotspotManager;

import com.eltara.slink.R;
import com.eltara.slink.help.SmartConnectHelpMainPage;

import java.util.ArrayList;
import java.util.Set;

public class SmartConnectSearchPage extends PageActivity implements
		OnClickListener, HotspotManager.HotspotStateListener {
	public ListView deviceList = null;

	public DeviceListAdapter deviceAdapter = null;

	public BroadcastReceiver discoveryReceiver = null;

	public BluetoothAdapter bluetoothAdapter = null;

	public HotspotManager bluetoothHelper = null;

	/**
	 * deviceNames and deviceAddresses are parallel: index i in each describes the same device, and
	 * row clicks read an address by the adapter position. Any addition must go to both lists in
	 * the same order.
	 */
	public ArrayList<String> deviceNames = null;

	public ArrayList<String> deviceAddresses = null;

	public String selectedAddress = null;
	public String selectedName = null;
	public String selectedItem;

	public Button searchButton = null;
	public Button helpButton = null;
	public Button saveDeviceButton = null;

	/**
	 * Set true when this page starts discovery; while true, the help button shows a toast instead
	 * of opening help.
	 */
	public boolean searching = false;

	/**
	 * Points at the radio image in the last chosen row so its highlight can be cleared when
	 * another row is picked.
	 */
	public ImageView selectedRadio = null;

	/**
	 * Set after any answer to the discoverable request, even a refusal. This stops the second
	 * setupBluetooth run from asking again and looping.
	 */
	public boolean discoverableGranted = false;

	/**
	 * These codes let onActivityResult tell the enable answer from the discoverable answer.
	 */
	private static final int REQEST_ENABLE_BLUETOOTH = 1;
	private static final int REQEST_DISCOVERABLE_BLUETOOTH = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_smartconnect);

		setupBluetooth();
	}

	/**
	 * This runs again from onActivityResult after the discoverable request. Each run rebuilds the
	 * lists and adapter, and registers a new discovery receiver in place of the previous one.
	 */
	public final void setupBluetooth() {
		RelativeLayout subBody = (RelativeLayout) findViewById(R.id.sub_body);
		subBody.setVisibility(View.GONE);

		// Each run starts with the device list shown; it switches to the not-paired panel below if
		// no bonded devices exist.
		setPairingState(2);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Example: with Bluetooth off, the enable request is sent, and this run still goes on to
		// build an empty list. The full list appears only after the discoverable answer triggers
		// the second run.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() == false) {
			/* BLUETOOTH가 OFF 상태일때 Bluetooth ON */
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			startActivityForResult(enableBtIntent, REQEST_ENABLE_BLUETOOTH);
		} else if (bluetoothAdapter != null && discoverableGranted == false
				&& bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			/* BLUETOOTH가 ON 상태일때 */
			/* BLUETOOTH 검색을 허용시킬 허용 */
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

			/* 300초동안 검색허용 */
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivityForResult(discoverableIntent,
					REQEST_DISCOVERABLE_BLUETOOTH);
		}

		// A new HotspotManager is created on every setupBluetooth run, and this page becomes its
		// listener.
		bluetoothHelper = new HotspotManager((Application) getApplicationContext());
		bluetoothHelper.listener = this;

		searchButton = (Button) findViewById(R.id.btn_search);
		helpButton = (Button) findViewById(R.id.btn_help);

		// New lists and a new adapter on each run drop anything found by earlier runs or searches.
		deviceNames = new ArrayList<>();
		deviceAddresses = new ArrayList<>();

		deviceList = (ListView) findViewById(R.id.lv_smartconnect);
		deviceList.setVisibility(View.VISIBLE);
		deviceAdapter = new DeviceListAdapter(SmartConnectSearchPage.this,
				deviceNames);

		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes both the adapter data and deviceAddresses, which holds only
				// while the two lists stay aligned.
				selectedItem = (String) parent.getAdapter().getItem(position);

				String address = deviceAddresses.get(position);
				String name = selectedItem;

				if (selectedRadio != null) {
					selectedRadio.setBackgroundResource(R.drawable.scommon_radio_btn_nor);
				}

				selectedRadio = (ImageView) view.findViewById(R.id.radioButton);
				selectedRadio
						.setBackgroundResource(R.drawable.common_radio_btn_sel);

				selectedAddress = address;
				selectedName = name;

			}
		});

		searchButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		saveDeviceButton = (Button) findViewById(R.id.btn_saveDevice);
		saveDeviceButton.setOnClickListener(this);

		/* case there is no bluetooth adapter */
		if (bluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(),
					"검색이 완료되었습니다..",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			/* register discoveryReceiver */
			if (discoveryReceiver != null) {
				unregisterReceiver(discoveryReceiver);
			}
			discoveryReceiver = new DeviceSearchReceiver(this);

			IntentFilter filter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
					
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			registerReceiver(discoveryReceiver, filter);

			/* get paired Device in this */
			Set<BluetoothDevice> bondedDevices = bluetoothAdapter
					.getBondedDevices();

			// While Bluetooth is off, getBondedDevices returns an empty set, so the first run
			// after an enable request lands in the else branch.
			if (bondedDevices.size() > 0) {
				for (BluetoothDevice bluetoothDevice : bondedDevices) {
					deviceNames.add(bluetoothDevice.getName());
					deviceAddresses.add(bluetoothDevice.getAddress());
				}
			} else {				
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.notparingdevice1),
						Toast.LENGTH_LONG).show();
				
				setPairingState(1);
			}

		}
	}

	public void onClick(View v) {
		AlertDialog.Builder dialog = null;
		AlertDialog alert = null;

		switch (v.getId()) {

		case R.id.btn_help:
			if (searching) {
				Toast.makeText(this,
						R.string.searching,
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				Intent helpIntent = new Intent(this,
						SmartConnectHelpMainPage.class);
				startActivity(helpIntent);
			}
			break;

		case R.id.btn_saveDevice:

			String address = selectedAddress;
			String name = selectedName;

			// Both values are set together only by a row click, so a save requires that a row has
			// been chosen.
			if (address != null && name != null) {

				dialog = new AlertDialog.Builder(this,
						android.R.style.Theme_DeviceDefault_Light_Dialog);

				dialog.setMessage(name + "\n"
						+ getResources().getText(R.string.dialog_save)
						+ "                                                     ");
				dialog.setCancelable(true);
				dialog.setPositiveButton(
						getResources().getText(R.string.yes),
						new SaveDeviceClickListener(this, address, name));
				dialog.setNegativeButton(
						getResources().getText(R.string.dialog_no),
						new SearchCancelClickListener(this));

				alert = dialog.create();
				alert.setTitle(getResources().getString(R.string.dialog_save_title));
				alert.show();
			}

			else {
				Toast.makeText(getApplicationContext(), "장치를 선택해 주세요.",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_search:

			// Clearing both lists together keeps them aligned; the adapter is notified so the
			// visible list empties before new results arrive.
			deviceNames.clear();
			deviceAddresses.clear();
			deviceAdapter.notifyDataSetChanged();

			Toast.makeText(getApplicationContext(), "Search",
					Toast.LENGTH_LONG).show();

			// If discovery is already running, the list is still cleared, but discovery is not
			// restarted and searching is not set.
			if (bluetoothAdapter.isDiscovering() == false) {
				searching = true;
				bluetoothAdapter.startDiscovery();
			}

			break;

		default:
			AppLog.debug("not Swiched this's Default case");
			break;
		}
	}

	@Override
	public void onStateChanged(int state) {

	}

	public final void setPairingState(int state) {
		RelativeLayout listBox = (RelativeLayout) findViewById(R.id.listviewbox);
		RelativeLayout unPaired = (RelativeLayout) findViewById(R.id.not_pairing);

		switch (state) {

		// no paired device
		case 1:
			listBox.setVisibility(View.GONE);
			unPaired.setVisibility(View.VISIBLE);
			break;

		// device list shown
		case 2:
			listBox.setVisibility(View.VISIBLE);
			unPaired.setVisibility(View.GONE);
			break;

		default:
			AppLog.debug("not Swiched this's Default case");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The discoverable request is chained only if the user accepted and the adapter now
		// reports enabled; a refusal ends the chain and leaves the list empty.
		case REQEST_ENABLE_BLUETOOTH:
			/* only yes button in this */
			if (resultCode == Activity.RESULT_OK) {
				if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
					Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

					/* 300초동안 검색허용 */
					discoverableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
					startActivityForResult(discoverableIntent,
							REQEST_DISCOVERABLE_BLUETOOTH);
				}
			}
			break;
		case REQEST_DISCOVERABLE_BLUETOOTH:
			// The result code is not checked, so setupBluetooth reruns whether or not
			// discoverability was granted.
			discoverableGranted = true;
			setupBluetooth();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Each setupBluetooth run unregisters the previous receiver, so only the last one is left.
		if (discoveryReceiver != null) {
			unregisterReceiver(discoveryReceiver);
		}

		super.onDestroy();
	}
}
