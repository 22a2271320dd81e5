/*
 * Keeps a shared application context, tracks whether any page is in the foreground, and on resume
 * tries to turn on the phone's Wi-Fi hotspot through HotspotManager when the KEY_WiFi_AP_ENABLE
 * preference is set. From Android M on, this needs permission to write system settings. Instead of
 * enabling the hotspot directly, it may show notice dialogs driven by the KEY_HOTSPOT_ENABLE
 * preference and AppHolder flags. Subclasses build their screens in setupPage, and onDestroy
 * strips the views of their backgrounds and children.
 */
package app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import app.prefs.PreferenceHelper;

import app.log.AppLog;

import app.media2.DeviceUtil;

import app.receiver.HotspotManager;

import app.slink.transfer.AppHolder;

/**
 * 개요 		:   각 화면별 Activity클래스의 Base Activity.
 */
public class PageActivity extends Activity {
    public HotspotManager hotspotManager = null;
    /**
     * Set by onNewIntent when the intent asks the page to finish; onNewIntent runs before the
     * following onResume, which then skips the hotspot work.
     */
    public boolean finishRequested = false;

    /**
     * Static, so all pages share it: it is true between any page's onResume and onPause.
     */
    public static boolean resumed;

    public Activity activity = null;
    /**
     * Kept so that a later resume does not stack another hotspot dialog over one that is still
     * showing.
     */
    public AlertDialog dialog = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Setting muted to true makes AppLog skip all output from here on.
            AppLog.muted = true;

        AppLog.debug(" ## Page onCreate() called");
        AppLog.debug(" ## Native Heap getNativeHeapSize: " + Debug.getNativeHeapSize());
        AppLog.debug(" ## Native Heap getNativeHeapFreeSize: " + Debug.getNativeHeapFreeSize());
        AppLog.debug(" ## Native Heap getNativeHeapAllocatedSize: " + Debug.getNativeHeapAllocatedSize());

        activity = this;

        AppHolder.appContext = getApplicationContext();
        // Subclass hook; it runs after appContext is set, so page setup can use it.
        setupPage();
    }

    public void setupPage() {
    }

    @Override
    public void onResume() {

        super.onResume();

        // While the page is resumed, the shared context is the activity itself; onDestroy puts the
        // application context back.
        AppHolder.appContext = activity;

        resumed = true;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // Without permission to write system settings, the hotspot is left alone on this
            // resume.
            if( !Settings.System.canWrite ( this ) ) return;

            hotspotManager = new HotspotManager( (Application)getApplicationContext() );
            // 4 is kept when the state query throws; it is neither 2 nor 3, so the code goes on to
            // try enabling.
            int state = 4;
            try {
                state = hotspotManager.getHotspotState() ;
            } catch ( IllegalAccessException e ) {
                e.printStackTrace();
            }

            if( finishRequested ) return;

            if( state == 3
             || state == 2 ) {
                // The notice appears at most once while AppHolder.hotspotWarned stays true, and
                // only when the app has not started the hotspot and KEY_HOTSPOT_ENABLE is 0.
                // Either way, a hotspot already in state 2 or 3 is not touched.
                if ( !AppHolder.hotspotRunning
                        && getSharedPreferences( PreferenceHelper.PREFS_NAME, MODE_PRIVATE ).getInt( "KEY_HOTSPOT_ENABLE", 0 ) == 0
                        && !AppHolder.hotspotWarned ) {
                    AppHolder.hotspotWarned = true;

                    AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);

                    alert.setMessage( "Android 10 버전 이상에서는 S Link 종료 시 핫스팟이 자동으로 종료되지 않습니다. 차량 운행 종료 시 스마트폰의 핫스팟 기능을 수동으로 종료해주시기 바랍니다" );
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog notice = alert.create();
                    notice.setTitle("핫스팟 설정 알림");
                    notice.show();
                }
                return;
            }

            try {
                if ( PreferenceHelper.getBoolean("KEY_WiFi_AP_ENABLE", activity) ) {
                    // When AppHolder.hotspotRunning is set, the dialog is skipped and control
                    // falls through to enable the hotspot directly.
                    if ( AppHolder.hotspotRunning ) {
                        // ignore
                    } else {
                        if ( getSharedPreferences( PreferenceHelper.PREFS_NAME, MODE_PRIVATE ).getInt( "KEY_HOTSPOT_ENABLE", 0 ) == 0 ) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);

                            alert.setMessage( "Android 10 버전 이상에서는 S Link 실행 시 핫스팟이 자동으로 실행되지 않습니다. 스마트폰의 핫스팟 설정화면에서 수동으로 실행시켜주시기 바랍니다." );
                            alert.setPositiveButton("핫스팟 설정", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        hotspotManager.setWifiApEnabled( true );
                                    } catch ( IllegalAccessException e ) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // A dialog that is still showing is left as it is. Otherwise a new
                            // non-cancelable one replaces it, so the user must press its button,
                            // which enables the hotspot.
                            if ( dialog != null ) {
                                if ( dialog.isShowing() ) return;
                                dialog = alert.create();
                                dialog.setTitle("핫스팟 설정 알림");
                                dialog.setCanceledOnTouchOutside( false );
                                dialog.setCancelable( false );
                                dialog.show();
                            } else {
                                dialog = alert.create();
                                dialog.setTitle("핫스팟 설정 알림");
                                dialog.setCanceledOnTouchOutside( false );
                                dialog.setCancelable( false );
                                dialog.show();
                            }
                            return;
                        }
                    }
                    // Reached when the app's hotspot is already running or KEY_HOTSPOT_ENABLE is
                    // not 0.
                    hotspotManager.setWifiApEnabled( true );
                }
            } catch ( IllegalAccessException e) {
                e.printStackTrace();
            }
        }else {
            // Before M, the hotspot is enabled straight from the preference, with no permission
            // check and no dialogs.
            hotspotManager = new HotspotManager( (Application)getApplicationContext() );

            int state = 4;
            try {
                state = hotspotManager.getHotspotState() ;
            } catch ( IllegalAccessException e ) {
                e.printStackTrace();
            }

            if( finishRequested ) return;

            if( state == 3
                    || state == 2 ) return;

            try {
                if ( PreferenceHelper.getBoolean("KEY_WiFi_AP_ENABLE", activity) ) {
                    hotspotManager.setWifiApEnabled( true );
                }
            } catch ( IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onPause() {

        super.onPause();

        resumed = false;
    }

    /**
     * Walks the tree depth first: each view's background loses its callback and is removed, then
     * each ViewGroup's children are released before they are detached. AdapterView subclasses
     * throw UnsupportedOperationException from removeAllViews; the catch lets the walk carry on.
     */
    public static void releaseViews(View v) {

        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
            v.setBackgroundDrawable(null);
        }

        if (v instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                releaseViews(((ViewGroup) v).getChildAt(i));
            }

            try {
                ((ViewGroup) v).removeAllViews();
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {

        AppLog.debug("## Page onDestroy() called");

        DeviceUtil.releaseWakeLock();

        // The static context must not keep this activity once it is gone.
        if (AppHolder.appContext == this) AppHolder.appContext = getApplicationContext();

        releaseViews( this.getWindow().getDecorView().findViewById(android.R.id.content) );

        System.gc();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // A FinishSelf extra closes the page; any other new intent clears an earlier request, so
        // later resumes work normally.
        if(intent.getBooleanExtra("FinishSelf", false)) {
            finishRequested = true;
            finish();
        } else {
            finishRequested = false;
        }
    }
}
