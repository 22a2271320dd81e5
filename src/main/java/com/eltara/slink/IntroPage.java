/*
 * Splash activity that fills static state in AppHolder, shows the app version and then runs a
 * gated start sequence. The gates run in order: a one-time in-layout notice, the WRITE_SETTINGS
 * grant, a battery-optimization exemption and four runtime permissions. When every gate passes, it
 * plays the frame animation, starts services and the hotspot, and posts a 2.5 s delayed message.
 * That message deletes empty download files and opens MainPage. The settings screens and the
 * permission prompt each report back through onActivityResult or onRequestPermissionsResult. Both
 * call checkPermissionsAndStart again, so it reruns until every gate passes or the user exits.
 */
package com.eltara.slink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.IntroFinishClickListener;
import app.ui.WifiApEnableCancelListener;
import app.ui.WifiApEnableClickListener;
import app.ui.WriteSettingsClickListener;
import app.base.FrameAnimator;
import app.receiver.HotspotManager;
import app.slink.transfer.AppHolder;
import app.car.socket.SocketService;
import app.media.MediaLibrary;
import app.network.DiscoveryService;

import app.prefs.PreferenceHelper;

import java.io.File;

/** 응용프로그램 인트로(시작 시 나타나는 초기화면)를 담당하는 액티비티 */
public class IntroPage extends Activity {
	/// Intro Animation
	public HotspotManager p2cManager = null;
	public ImageView logoView = null;
	/**
	 * Built in onCreate, but started only once every gate has passed. It is stopped by the delayed
	 * task or when permissions are denied.
	 */
	public FrameAnimator.FrameTask animation = null;
 	public String versionName = null;
 	/// Permissions
 	public RelativeLayout permissionAlertLayout = null;
 	public Button cancelButton = null;
 	public Button okButton = null;
 	
 	/**
 	 * Static, so one instance lives for the whole process and survives new IntroPage instances.
 	 */
 	public static DiscoveryService discoveryService = null;
 	
 	/// Intro Animation frame sequence
 	public final int introFrames[] = {
		R.drawable.introany_00, R.drawable.introany_01, R.drawable.introany_02,
		R.drawable.introany_03, R.drawable.introany_04, R.drawable.introany_05,
		R.drawable.introany_06, R.drawable.introany_07, R.drawable.introany_08,
		R.drawable.introany_09, R.drawable.introany_10, R.drawable.introany_10,
		R.drawable.introany_11
	};
 	
 	/* (non-Javadoc)
 	 * @see android.app.Activity#onCreate(android.os.Bundle)
 	 */
 	@Override public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.layout_intro);
 		// setup static application context
 		AppHolder.context = getApplicationContext();
 		// Cleared on every launch of the intro, whatever its earlier value.
 		AppHolder.firstRun = false;
 		
 		// get logo view
		logoView=(ImageView)findViewById(R.id.ani_logo);
		
 		// setup intro animation
        animation = FrameAnimator.getInstance().new FrameTask(logoView, introFrames);
        
        // show application version
        PackageInfo pInfo = null;
   		try {
   			pInfo = AppHolder.context.getPackageManager().getPackageInfo(AppHolder.context.getPackageName(), 0);
   		} catch (PackageManager.NameNotFoundException e) {
   			e.printStackTrace();
   		}
   		// A failed package lookup gives "-", shown as "Ver -". "Unknown Version" appears only when
   		// the lookup succeeds but versionName is null.
   		versionName = (pInfo != null) ? pInfo.versionName : "-";
   		setVersionText(versionName != null ? versionName : "Unknown Version");
    	
   		permissionAlertLayout = (RelativeLayout) findViewById(R.id.permission_alert);
		cancelButton  = (Button)findViewById(R.id.btn_pcancle);
		okButton  = (Button)findViewById(R.id.btn_pok);
		cancelButton.setOnClickListener(permissionClickListener);
		okButton.setOnClickListener(permissionClickListener);
		
   		// Set before checkPermissionsAndStart because the delayed task reads downloadPath, which
   		// is the app's files directory plus "/SLink/Download".
   		AppHolder.ready = true;
   		AppHolder.cacheEnabled = false;
   		AppHolder.downloadPath =  this.getApplicationContext().getFilesDir().getPath() + "/SLink/Download";
        		
   		// start application after few seconds
 		checkPermissionsAndStart();
 	}
 	
 	/**
 	 * Can be entered many times, from onCreate, the notice's OK button and both result callbacks.
 	 * Each pass rechecks the live state rather than remembering earlier answers.
 	 */
 	public void checkPermissionsAndStart() {
 		// Until PERMISSION_ALERT is stored true, only the notice layout is shown and nothing else
 		// starts. Its OK button stores the flag and calls back in here.
 		if(PreferenceHelper.getBoolean("PERMISSION_ALERT", IntroPage.this)) {
 			permissionAlertLayout.setVisibility(View.GONE);		
 		} else {
 			permissionAlertLayout.setVisibility(View.VISIBLE);
 			return;		
 		}
 		
 		// On API 23 and later, the WRITE_SETTINGS grant is checked before anything else. Without
 		// it, a dialog is shown and this pass ends.
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        boolean settingsCanWrite = Settings.System.canWrite(getApplicationContext());

	        if(!settingsCanWrite) {
	            showPermissionDialog();
	            return;
	        } else {
	        	String packageName = getPackageName();
	    		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
	    		// The battery prompt appears only when all four permissions already pass, that is,
	    		// when every checkSelfPermission returns 0. Otherwise the flow falls through to the
	    		// permission request below.
	    		if(!((ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED))) {
	    			// If the app is already exempt, control falls through to the permission check.
	    			// Otherwise the system prompt is opened with request code 30, which
	    			// onActivityResult handles.
	    			if(!pm.isIgnoringBatteryOptimizations(packageName)) {
	    				Intent intent = new Intent();
	    				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
	    				intent.setData(Uri.parse("package:" + packageName));
	    				startActivityForResult(intent, 30);
	    				return;
	    			}
	    		}
	        }
 		}
 		
		// Both branches run the same start sequence. Below API 23 the permissions were granted at
		// install, so no runtime check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE",
				"android.permission.CALL_PHONE"}; 
			if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,
					"android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,
					"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,
					"android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED ){
				// request the missing permissions with request code 20
				// Request code 20 must match the check in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, permissions, 20);
			} else {
				// All four permissions are granted, so the real start begins.
				animation.start();
				initServices();
				startSmartSyncService();
		        Intent serviceStartIntent = new Intent();
		        serviceStartIntent.setPackage(getPackageName());
		        serviceStartIntent.setAction("com.skt.p2c.DaemonService");
		        startService(serviceStartIntent);
		        BluetoothAdapter.getDefaultAdapter();
		        // An IllegalAccessException from enabling the access point is only printed, and
		        // startup continues.
		        p2cManager = new HotspotManager((Application)getApplicationContext());
		        try {
					p2cManager.setWifiApEnabled(true);
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
				// The flag is stored true even when setWifiApEnabled threw just above.
				PreferenceHelper.putBoolean("KEY_WiFi_AP_ENABLE", true, this);
				// Message what=0 fires the handler task after 2500 ms. onBackPressed removes
				// what=0, so pressing back during the wait cancels the MainPage launch.
				handler.sendEmptyMessageDelayed(0, 2500L);
			}
		} else {

			animation.start();
			initServices();
			startSmartSyncService();
			Intent serviceStartIntent = new Intent();
			serviceStartIntent.setPackage(getPackageName());
			serviceStartIntent.setAction("com.skt.p2c.DaemonService");
			startService(serviceStartIntent);
			BluetoothAdapter.getDefaultAdapter();
			p2cManager = new HotspotManager((Application)getApplicationContext());
			try {
				p2cManager.setWifiApEnabled(true);
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			PreferenceHelper.putBoolean("KEY_WiFi_AP_ENABLE", true, this);
			handler.sendEmptyMessageDelayed(0, 2500L);
		}
	}
 	
 	// listen to intro animation end event and close application.
 	public DelayedHandler handler = new DelayedHandler(new Runnable() {
		// Runs on the main thread, because the handler was created by a field initializer of this
		// activity.
		@Override public void run() {
			File file = new File(AppHolder.downloadPath);
			if(file.exists()) {
		        // The listing is read again on each iteration, and i is stepped back after a
		        // delete so the entry that shifts into slot i is not skipped. For example, with [a
		        // (0 bytes), b (5 bytes)], a is deleted at i=0 and i returns to 0. The new listing
		        // is [b], b is kept, and the loop ends at i=1. Directories are never deleted.
		        for(int i=0; i<file.list().length; i++) {
		            if(file.listFiles()[i].isFile() && file.listFiles()[i].length() == 0) {
		                file.listFiles()[i].delete();
		                i--;
		            }
		        }
			}
			// The animation stops and the intro finishes before MainPage starts, so back from
			// MainPage does not return here.
			animation.stop();
			IntroPage.this.finish();
	        Intent intent = new Intent(getApplicationContext(), MainPage.class);
	        WifiManager wm = (WifiManager) ((Application)getApplicationContext()).getSystemService(WIFI_SERVICE);
	        new SocketService().startReceiver(getApplicationContext());
	        startActivity(intent);
		}
	});
 	
 	/**
 	 * Adds the "Ver " prefix, so "1.2" is shown as "Ver 1.2".
 	 */
 	public final void setVersionText(String version) {
 		TextView textView = (TextView) findViewById(R.id.app_version);
 		textView.setText("Ver " + version);
 	}
 	
    /**
     * Runs its stored task for every message, whatever the value of what. Callers therefore decide
     * what runs only through which messages they post or remove.
     */
    public static class DelayedHandler extends Handler {
    	public Runnable task = null;
    	public DelayedHandler(Runnable task) {
    		this.task = task;
    	}
    	@Override public void handleMessage(Message msg) {
    		task.run();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// super finishes the activity. The pending message is then removed so the delayed task
    	// cannot open MainPage afterwards.
    	super.onBackPressed();
    	handler.removeMessages(0);
    }
    
    /**
     * configureAddresses runs on every call, but the static DiscoveryService and scanner are
     * created only once per process. The MediaLibrary resolver and context are overwritten each
     * time, and connect() is called on each call.
     */
    public final void initServices() {
        DiscoveryService.configureAddresses(getApplicationContext());
        
        if (discoveryService == null) {
            discoveryService = new DiscoveryService(getApplicationContext());
        }
        
        // init media library
        MediaLibrary.resolver = getContentResolver();
        MediaLibrary.context = getApplicationContext();
        
        if (MediaLibrary.scanner == null) {
            MediaLibrary.scanner = new MediaScannerConnection(getApplicationContext(), MediaLibrary.scanClient);
        }
        MediaLibrary.scanner.connect();
    }

    public void startSmartSyncService(){
        Intent serviceIntent = new Intent();
        serviceIntent.setPackage(getPackageName());
        // setPackage limits this action-based intent to this app's own package, so it resolves
        // only to a service this app declares.
        serviceIntent.setAction("com.skt.smartsync2.service");
        /**
         * 스마트싱크 서비스를 시작한다.
         */
        getBaseContext().startService(serviceIntent);
    }
    
    
 	public OnClickListener permissionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			// Cancel closes the intro outright, so no later gate or service starts.
			case R.id.btn_pcancle:
				IntroPage.this.finish();
				break;
			case R.id.btn_pok:
				// Storing the flag means the notice is skipped on every later launch. The rerun
				// then moves on to the next gate.
				PreferenceHelper.putBoolean("PERMISSION_ALERT", true, getApplicationContext());
				permissionAlertLayout.setVisibility(View.GONE);
				checkPermissionsAndStart();
				break;
			}
		}
 	};
 	
 	@Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data) {
 		PowerManager pm;
 		String packageName;
 		super.onActivityResult(requestCode, resultCode, data);
 		// resultCode is ignored. Each case checks the real state again instead, and any other
 		// request code does nothing.
 		switch(requestCode) {
 		case 10:
 			checkPermissionsAndStart();
 			break;
 		case 30:
 			packageName = getPackageName();
 			pm = (PowerManager) getSystemService(POWER_SERVICE);
			// If the user came back without granting the exemption, the explanation dialog is
			// shown. If it was granted, the sequence continues to the permission check.
			if(!pm.isIgnoringBatteryOptimizations(packageName)) 
				showBatteryOptimizationDialog();
			else 
				checkPermissionsAndStart();
 			break;
 		}
 	}
    
 	@Override
 	public void onRequestPermissionsResult(int requestCode,
 			String[] permissions, int[] grantResults) {
 		if (requestCode == 20) {
 			// Starts at 1 and drops to 0 on any denial. An empty grantResults, as when the prompt
 			// is interrupted, also counts as failure. For example, [0, 0, -1, 0] finishes the
 			// intro.
 			int grantCount = 1;
 			for (int i = 0; i < grantResults.length; i++) {
 				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
 					grantCount = 0;
 				}
 			}
 			if (grantResults.length > 0 && grantCount == 1) {
 				// With every permission granted, the rerun reaches the branch that starts the
 				// animation and services.
 				checkPermissionsAndStart();
 			} else {
 				animation.stop();
 				finish();
 			}
 		}
 	}

 	public final void showPermissionDialog() {
		// Positive and negative actions go to WriteSettingsClickListener and
		// IntroFinishClickListener. Because the dialog is cancelable, back dismisses it without
		// running either one.
		AlertDialog.Builder ad = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
	
		ad.setMessage("S Link 사용을 위해 권한설정이 필요합니다.\n권한설정 페이지로 이동합니다.                                                         ");
		ad.setCancelable(true);
		ad.setPositiveButton("이동", new WriteSettingsClickListener(this));
		ad.setNegativeButton("종료", new IntroFinishClickListener(this));

		AlertDialog dialog = ad.create();
		dialog.setTitle("권한설정요청");
		dialog.show();
	}
 	
 	public final void showBatteryOptimizationDialog() {
		// There is no negative button, and touches outside are ignored. The dialog closes only
		// through confirm, handled by WifiApEnableClickListener, or back, which reaches
		// WifiApEnableCancelListener.
		AlertDialog.Builder ad = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
		ad.setMessage("배터리 최적화를 해제하여야 스마트폰 대기모드에서 P2C를 정상적으로 사용할 수 있습니다.                                                     ");
		ad.setPositiveButton("확인", new WifiApEnableClickListener(this));
		ad.setOnCancelListener(new WifiApEnableCancelListener(this));

		AlertDialog dialog = ad.create();
		dialog.setTitle("선택권한 설정");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
 	}
 	
 }
