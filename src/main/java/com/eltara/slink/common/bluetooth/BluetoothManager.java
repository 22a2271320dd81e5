/*
 * Switches the phone's Wi-Fi AP on when the saved car unit connects over Bluetooth, and keeps
 * track of which unit is registered. Each onReceive builds a fresh HotspotManager, reads its
 * state, and then routes by action. Adapter turn-off clears the connect flag. An ACL disconnect
 * may schedule a ConnectionCheckTask. An ACL connect goes to handleAclConnected, and a bond change
 * goes to handleBondStateChanged, which can also call handleAclConnected. The paths share state
 * through PreferenceHelper keys, chiefly KEY_BT_ADDRESS, which bonding writes and the connect and
 * disconnect paths compare against.
 */
package com.eltara.slink.common.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import app.prefs.PreferenceHelper;
import androidx.core.content.ContextCompat;

import app.car.socket.SocketService;
import app.receiver.HotspotManager;
import app.core.AppServices;
import app.ui.task.ConnectionCheckTask;

import com.eltara.slink.IntroPage;
import com.eltara.slink.R;

import java.util.Iterator;
import java.util.List;

/*
 * 블루투스 이벤트 관리자
 */
public class BluetoothManager extends BroadcastReceiver implements HotspotManager.HotspotStateListener {
    /**
     * Rebuilt on every onReceive with this receiver as its listener; handleAclConnected and
     * handleBondStateChanged call into it, so they depend on onReceive having run first.
     */
    public HotspotManager bluetoothController = null;
    /**
     * Set by each onReceive and null until then; startSend2Car checks for null, while the other
     * helpers assume it is already set.
     */
    public Context context = null;
    /**
     * The instance registered on the application context for bond changes; later ACL connects
     * leave it registered instead of adding another.
     */
    public static BluetoothManager bondReceiver = null;

    /**
     * Posts one auto-cancelling notification under the fixed id 10001 that opens the intro page in
     * a new, cleared task, so a second call replaces the first instead of stacking. Any exception,
     * such as a null NotificationManager at notify, is caught and printed.
     */
    @SuppressLint("NewApi")
    public void showNotification(){
        try {
            //Bluetooth 성공 Notification 표시
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
            //Android OS API Level 26 이상에서는 채널 필요
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Must match the channel id given to Notification.Builder below, so the
                // notification lands in the channel created here.
                String channelId = "10001";
                String channelDescription = "등록된 차량과 연결 시 알림";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                //채널 등록
                NotificationChannel channel = new NotificationChannel(channelId, "S Link 연결 알림", importance);
                channel.setDescription(channelDescription);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            Intent notificationIntent = new Intent(context, IntroPage.class);
            notificationIntent.setClassName("com.eltara.slink", "com.eltara.slink.IntroPage");
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated notifications reuse one
            // PendingIntent and replace its extras; API 31+ also requires a mutability flag.
            PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(context, "10001");
            builder.setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setContentTitle("등록된 차량과 연결이 되어 핫스팟이 켜졌습니다.")
                .setContentText("정상적인 동작을 위해 터치하여 S Link 앱을 실행해주시기 바랍니다.")
                .setAutoCancel(true)
                .setContentIntent(pintent);
            notificationManager.notify(10001, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 권한이 모두 있고 Send2Car 설정이 있으면 소켓 서비스 시작
     */
    public final void startSend2Car() {

        // Can be reached before onReceive has stored a context, in which case nothing happens.
        if(context==null) return;

        try{
            // The service starts only when every check in hasRequiredPermissions passes and the
            // send2car preference says an entry exists; a missing key reads as false.
            if(hasRequiredPermissions(context)) {
                SharedPreferences sPref = context.getSharedPreferences("send2car", Context.MODE_PRIVATE);
                boolean isExistSend2Car = sPref.getBoolean("isExistSend2Car", false);
                if(isExistSend2Car){
                    // A new SocketService object exists only to call startReceiver with the
                    // application context; any exception from the checks or the start is caught
                    // and dropped.
                    SocketService service = new SocketService() ;
                    service.startReceiver(context.getApplicationContext());
                }
            }
        }catch(Exception e){
            e.getMessage();
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        String action = intent.getAction();
        // Absent for ACTION_STATE_CHANGED, which carries no device, and that branch never reads
        // it.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        bluetoothController = new HotspotManager((Application)context.getApplicationContext());
        bluetoothController.listener = this;

        // Stays 0 if reading the state throws, and 0 matches none of the states 1, 3 or 4 that the
        // connect and disconnect paths act on, so such a broadcast only updates preferences.
        int currentState = 0;
        try {
            //Bluetooth 연결상태를 확인
            currentState = bluetoothController.getHotspotState();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Only the turning-off step resets the flag; STATE_OFF and the turn-on states leave
            // preferences unchanged.
            if(state == BluetoothAdapter.STATE_TURNING_OFF){
                //Bluetooth OFF 상태시 Connect 상태 초기화
                PreferenceHelper.putBoolean("KEY_BT_CONNECT", false, this.context);
            }
        }else {
            try {
                // Address saved when the unit bonded; each path below compares the broadcast
                // device's address with it.
                String address = PreferenceHelper.getString("KEY_BT_ADDRESS", this.context);
                String name = device.getName();
                //Bluetooth 접속 해제 시
                if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    // Every disconnect clears the connected-device key, whichever device it is;
                    // only the saved unit with hotspot state 3 schedules the check.
                    PreferenceHelper.putString("KEY_BT_CONNECTED_DEVICE", null, this.context);
                    if(device.getAddress().equals(address) && 3 == currentState){
                        // Handler() binds to the looper of the calling thread, so
                        // ConnectionCheckTask runs on that thread 5 * 1000 = 5000 ms later.
                        Handler h = new Handler();
                        h.postDelayed(new ConnectionCheckTask(this), 5 * 1000);
                    }

                } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    //Bluetooth 연결시
                    //Android Version 이 Oreo 이상일 경우에만 실행
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Receiving bond changes is registered dynamically here on API 26 and
                        // above, once; later ACL connects keep that registration.
                        IntentFilter bondIntentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                        if (bondReceiver == null) {
                            bondReceiver = this;
                            (context.getApplicationContext()).registerReceiver(this, bondIntentFilter);
                        }
                    }
                    // Runs on every API level; only the bond registration above is limited to API
                    // 26 and above.
                    handleAclConnected(device, currentState, address);
                } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    //Bluetooth 등록시
                    handleBondStateChanged(intent, device, address, name);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    // 특정 프로세스 작동 확인 하기
    public static boolean isProcessRunning(Context mContext, String processName) {
        // Walks the running-process list and stops at the first exact name match; it returns false
        // when nothing matches, including for an empty list.
        ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> ps = mActivityManager.getRunningAppProcesses();
        boolean isRun = false;

        Iterator<ActivityManager.RunningAppProcessInfo> mIt = ps.iterator();

        while (mIt.hasNext())  {
            ActivityManager.RunningAppProcessInfo appInfo = mIt.next();
            if (appInfo.processName.equals(processName)) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }

    /**
     * Required by HotspotStateListener; state changes reported to this receiver are ignored.
     */
    @Override
    public void onStateChanged(int state) {

    }

    /// 차량 기기와 연결 상태가 되면 처리
    public final void handleAclConnected(BluetoothDevice device, int currentState, String address) throws IllegalAccessException {
        //Bluetooth 연결시
        PreferenceHelper.putString("KEY_BT_CONNECTED_DEVICE",device.getAddress(), this.context);
        // A connect counts only for the address saved at bonding; for any other device only
        // KEY_BT_CONNECTED_DEVICE above changes.
        boolean isRegistered = device.getAddress().equals(address);
        // Hotspot states 1 and 4 turn the AP on and set the connect flag, while state 3 only sets
        // the flag. For example, state 4 with a matching address enables the AP and then branches
        // on whether the app process is running and on AppServices.appState.
        if( (1==currentState || 4==currentState) && isRegistered) {
            bluetoothController.setWifiApEnabled(true);
            PreferenceHelper.putBoolean("KEY_BT_CONNECT", true, this.context);
            // The notification or intro launch happens when the app is not running, or when it is
            // running with appState 0 or any value outside 1 to 3 (say 5). appState 1, 2 or 3 gets
            // nothing.
            boolean appAlive = isProcessRunning(context,"com.eltara.slink");
            if(appAlive) {
                if (0 == AppServices.appState) {
                    // From API 29 a tappable notification takes the place of a direct launch. The
                    // direct launch below needs FLAG_ACTIVITY_NEW_TASK because a receiver's
                    // context is not an activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showNotification();
                        startSend2Car();
                    }else{
                        Intent intro = new Intent();
                        intro.setClassName("com.eltara.slink","com.eltara.slink.IntroPage");
                        intro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intro);
                    }
                } else if (1==AppServices.appState || 2==AppServices.appState || 3==AppServices.appState) {
                    // 아무 작업도 하지 않음
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showNotification();
                        startSend2Car();
                    }else{
                        Intent intro = new Intent();
                        intro.setClassName("com.eltara.slink","com.eltara.slink.IntroPage");
                        intro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intro);
                    }
                }
            } else {
                /// 앱이 떠있지 않은 경우
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    showNotification();
                    startSend2Car();
                }else{
                    Intent intro = new Intent();
                    intro.setClassName("com.eltara.slink","com.eltara.slink.IntroPage");
                    intro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intro);
                }
            }
        } else if (3==currentState && isRegistered) {
            PreferenceHelper.putBoolean("KEY_BT_CONNECT", true, this.context);
            if (isProcessRunning(context,"com.eltara.slink") && 0 == AppServices.appState) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    showNotification();
                    startSend2Car();
                }else{
                    Intent intro = new Intent();
                    intro.setClassName("com.eltara.slink","com.eltara.slink.IntroPage");
                    intro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intro);
                }
            }
        }
    }

    // 권한 상태 체킹
    public final boolean hasRequiredPermissions(Context context){

        // Returns true only when PERMISSION_ALERT is set, the OS is API 23 or above,
        // system-settings writing is allowed, four runtime permissions are granted and battery
        // optimizations ignore this package. Below API 23 it always returns false.
        if(PreferenceHelper.getBoolean("PERMISSION_ALERT", context)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(context.getApplicationContext())) {
                    final String packageName = context.getPackageName();
                    final PowerManager pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
                    boolean writeStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    // Each flag is chained on the one before, so the first denied permission makes
                    // every later flag false without checking it.
                    boolean readStorage = writeStorage && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    boolean phoneState = readStorage && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                    boolean callPhone = phoneState && ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                    if (writeStorage && readStorage && phoneState && callPhone && pm.isIgnoringBatteryOptimizations(packageName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /// 차량 기기와 페어링 상태가 바뀌면 처리
    public final void handleBondStateChanged(Intent intent, BluetoothDevice device, String address, String name) {
        // A missing bond-state extra yields ERROR, which falls to default and changes nothing.
        switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)) {
            case BluetoothDevice.BOND_BONDED:
                //등록 대상 기기 이름 확인
                if("R-Link".equals(device.getName())||"S-Link".equals(device.getName())||"SMart CONNECT".equals(device.getName())){

                    //Device 등록시
                    PreferenceHelper.putString("KEY_BT_ADDRESS",device.getAddress(), this.context);
                    PreferenceHelper.putString("KEY_BT_NAME",name, this.context);
                    PreferenceHelper.putBoolean("KEY_BT_SAVED",true, this.context);
                    PreferenceHelper.putString("KEY_BT_CONNECTED_DEVICE",device.getAddress(), this.context);
                    try {
                        // Treats a fresh bond as a connect, passing the device's own address as
                        // the saved one so the address check in handleAclConnected passes; the
                        // hotspot state is read again here.
                        handleAclConnected(device, bluetoothController.getHotspotState(), device.getAddress());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case BluetoothDevice.BOND_NONE:
                //Device 삭제시
                if(device.getAddress().equals(address)) {
                    PreferenceHelper.putString("KEY_BT_ADDRESS",null, this.context);
                    PreferenceHelper.putString("KEY_BT_NAME",null, this.context);
                    PreferenceHelper.putBoolean("KEY_BT_SAVED",false, this.context);
                    PreferenceHelper.putString("KEY_BT_CONNECTED_DEVICE",null, this.context);
                }
                break;

            default:
                break;
        }
    }
}
