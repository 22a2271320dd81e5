/*
 * Closes a dialog by hiding the soft keyboard for the given input and dismissing the dialog. It
 * then shows the activity's dialog 1 with the stored bundle, the same last step
 * AddPlaylistListener takes after a successful add.
 */
package app.playlist.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.music.MusicListActivity;

public class CloseDialogListener  implements DialogInterface.OnClickListener
{
    public final MusicListActivity activity;
    public final EditText input;
    public final Bundle bundle;

    public CloseDialogListener(MusicListActivity activity, EditText input, Bundle bundle){
        this.activity = activity;
        this.input = input;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        dialog.dismiss();
        activity.showDialog(1, this.bundle);
    }

}
