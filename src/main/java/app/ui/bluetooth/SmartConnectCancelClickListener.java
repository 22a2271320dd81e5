/*
 * Dialog button handler that only cancels its dialog; the SmartConnect argument is not stored.
 */
package app.ui.bluetooth;

import android.content.DialogInterface;

import com.eltara.slink.bluetooth.SmartConnect;

public class SmartConnectCancelClickListener implements DialogInterface.OnClickListener {

    public SmartConnectCancelClickListener(SmartConnect smartConnect) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
