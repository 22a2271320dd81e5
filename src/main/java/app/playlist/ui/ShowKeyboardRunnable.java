/*
 * Behaves like ShowKeyboardDelayRunnable: when run, it requests the soft keyboard for the given
 * EditText with flags 0, and uses the activity only to look up the input method service.
 */
package app.playlist.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eltara.slink.p2c.music.MusicListActivity;

public class ShowKeyboardRunnable implements Runnable{
    public final MusicListActivity activity;
    public final EditText input;

    public ShowKeyboardRunnable(MusicListActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void run(){
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, 0);
    }
}
