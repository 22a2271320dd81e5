/*
 * When run, asks the input method manager to show the soft keyboard for the given EditText with no
 * flags. The activity serves only to fetch that system service.
 */
package app.playlist.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.music.MusicListActivity;

public class ShowKeyboardDelayRunnable implements Runnable
{
    public final MusicListActivity activity;
    public final EditText input;

    public void run(){
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, 0);
    }

    public ShowKeyboardDelayRunnable(MusicListActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }
}
