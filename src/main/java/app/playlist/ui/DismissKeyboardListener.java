/*
 * Hides the soft keyboard attached to the given input's window and dismisses the dialog. Unlike
 * CloseDialogListener, it does not open another dialog afterwards.
 */
package app.playlist.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.music.MusicListActivity;

public class DismissKeyboardListener implements DialogInterface.OnClickListener
{
    public final MusicListActivity activity;
    public final EditText input;

    public void onClick(DialogInterface dialog, int which)
    {
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        dialog.dismiss();
    }

    public DismissKeyboardListener(MusicListActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }
}
