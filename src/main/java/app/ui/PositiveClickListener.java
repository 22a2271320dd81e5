package app.ui;

import android.content.DialogInterface;

import com.eltara.slink.customercenter.CustomerSettingContactNum;

/**
 * "Yes" of the replace dialog: saves the contact as the OK button does when nothing is replaced.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
    public final CustomerSettingContactNum activity;

    public PositiveClickListener(CustomerSettingContactNum activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Saving and finishing are left to the activity, and the platform dismisses the dialog
        // after the button click.
        activity.saveAndFinish();
    }
}
