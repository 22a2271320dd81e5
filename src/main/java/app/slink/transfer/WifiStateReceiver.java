package app.slink.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.util.StringUtil;



public class WifiStateReceiver extends BroadcastReceiver {
    public ConnectivityManager connectivityManager = null;
    public WifiStateListener listener = null;
    public WifiManager wifiManager = null;

    public interface WifiStateListener {
        void onNetworkStateChanged(int state);
    }

    /**
     * Both system services are looked up once here; onReceive uses them without null checks.
     */
    public WifiStateReceiver(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService("wifi");
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is reported until a listener is assigned; the listener must also implement
        // WifiStateListener or the casts below throw.
        if (this.listener != null) {
            String action = intent.getAction();
            StringBuilder sb;
            if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                // The state is read from WifiManager, not from the intent extras. Codes are
                // remapped: 0→1, 1→0, 2→3, 3→2, 4→4; any other value is only logged.
                int wifiState = this.wifiManager.getWifiState();
                Object obj = this.listener;
                if (wifiState == 0) {
                    ((WifiStateListener) obj).onNetworkStateChanged(1);
                } else if (wifiState == 1) {
                    ((WifiStateListener) obj).onNetworkStateChanged(0);
                } else if (wifiState == 2) {
                    ((WifiStateListener) obj).onNetworkStateChanged(3);
                } else if (wifiState == 3) {
                    ((WifiStateListener) obj).onNetworkStateChanged(2);
                } else if (wifiState != 4) {
                    sb = StringUtil.newBuilder("m_WifiManager.getWifiState() : ");
                    sb.append(this.wifiManager.getWifiState());
                    Log.i("ConnReceiver", sb.toString());
                } else {
                    ((WifiStateListener) obj).onNetworkStateChanged(4);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Only network type 0 is queried. Codes 5 to 10 follow the NetworkInfo state; an
                // unavailable or null network reports nothing.
                NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(0);
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        ((WifiStateListener) this.listener).onNetworkStateChanged(5);
                    } else if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                        ((WifiStateListener) this.listener).onNetworkStateChanged(6);
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        ((WifiStateListener) this.listener).onNetworkStateChanged(7);
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
                        ((WifiStateListener) this.listener).onNetworkStateChanged(8);
                    } else if (networkInfo.getState() == NetworkInfo.State.SUSPENDED) {
                        ((WifiStateListener) this.listener).onNetworkStateChanged(9);
                    } else if (networkInfo.getState() == NetworkInfo.State.UNKNOWN) {
                        ((WifiStateListener) this.listener).onNetworkStateChanged(10);
                    }
                }
            }
        }
    }
}
