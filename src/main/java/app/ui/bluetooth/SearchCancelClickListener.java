/*
 * Dialog button handler that only cancels its dialog; the search page passed to the constructor is
 * not stored.
 */
package app.ui.bluetooth;

import android.content.DialogInterface;

import com.eltara.slink.bluetooth.SmartConnectSearchPage;

public class SearchCancelClickListener implements DialogInterface.OnClickListener {

    public SearchCancelClickListener(SmartConnectSearchPage searchPage) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
