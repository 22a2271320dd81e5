package app.ui;

import android.content.DialogInterface;

import com.eltara.slink.customercenter.CustomerSettingContactNum;

/**
 * "No" of the replace dialog: only closes it.
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity is not kept.
     */
    public NegativeClickListener(CustomerSettingContactNum activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel also runs the dialog's cancel listener, if one is set.
        dialog.cancel();
    }
}
