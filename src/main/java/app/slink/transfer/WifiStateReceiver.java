/*
 * Broadcast receiver that turns Wi-Fi state and connectivity broadcasts into integer codes for one
 * listener. Wi-Fi changes are read back from the WifiManager and mapped to 0 through 4.
 * Connectivity changes look only at the mobile network and map its state to 5 through 10. Both
 * system services are fetched once in the constructor, and nothing is reported until the public
 * listener field is set.
 */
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

    /**
     * Callback for the mapped codes; the receiver holds only one listener at a time.
     */
    public interface WifiStateListener {
        void onNetworkStateChanged(int state);
    }

    public WifiStateReceiver(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is reported until a listener is assigned.
        if (this.listener != null) {
            String action = intent.getAction();
            StringBuilder sb;
            // Any action other than these two is ignored.
            if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                // The state is read from the WifiManager at delivery time rather than from the
                // intent extras.
                int wifiState = this.wifiManager.getWifiState();
                if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                    this.listener.onNetworkStateChanged(1);
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    this.listener.onNetworkStateChanged(0);
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    this.listener.onNetworkStateChanged(3);
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    this.listener.onNetworkStateChanged(2);
                } else if (wifiState != WifiManager.WIFI_STATE_UNKNOWN) {
                    sb = StringUtil.newBuilder("m_WifiManager.getWifiState() : ");
                    sb.append(this.wifiManager.getWifiState());
                    Log.i("ConnReceiver", sb.toString());
                } else {
                    this.listener.onNetworkStateChanged(4);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Only the mobile network is examined, even when the broadcast comes from a Wi-Fi
                // change; a missing or unavailable mobile network reports nothing.
                NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        this.listener.onNetworkStateChanged(5);
                    } else if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                        this.listener.onNetworkStateChanged(6);
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        this.listener.onNetworkStateChanged(7);
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
                        this.listener.onNetworkStateChanged(8);
                    } else if (networkInfo.getState() == NetworkInfo.State.SUSPENDED) {
                        this.listener.onNetworkStateChanged(9);
                    } else if (networkInfo.getState() == NetworkInfo.State.UNKNOWN) {
                        this.listener.onNetworkStateChanged(10);
                    }
                }
            }
        }
    }
}
