/*
 * Dialog button handler that only cancels the dialog it was clicked in; the MainPage argument is
 * not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.eltara.slink.MainPage;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(MainPage mainPage) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
