/*
 * Handles the confirm button of a dialog that creates a music playlist from the text typed into an
 * EditText. The name is refused with a toast if it is empty, longer than 16 characters, or equal
 * to a playlist name already loaded in the activity's playlist adapter; each refusal hides the
 * keyboard and returns without dismissing. An accepted name is saved as one row in the music
 * store's mymusic table. Afterwards the adapter is refreshed if the insert worked, the keyboard is
 * hidden, the dialog is dismissed, and the activity reopens dialog 1 with the bundle given at
 * construction.
 */
package app.playlist.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.eltara.slink.p2c.music.MusicListActivity;

import app.music.store.MusicStore;

public class AddPlaylistListener implements DialogInterface.OnClickListener
{
    public final MusicListActivity activity;
    public final EditText input;
    public final Bundle bundle;

    public AddPlaylistListener(MusicListActivity activity, EditText input, Bundle bundle)
    {
        this.activity = activity;
        this.input = input;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str = this.input.getText().toString();
        if ((str == null) || (str.equals("")))
        {
            ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            Toast.makeText(this.activity.getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        // length() counts UTF-16 units, so a 16-character name passes and a 17-character one is
        // refused, whatever script it uses.
        if (str.length() > 16)
        {
            ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            Toast.makeText(this.activity.getApplicationContext(), "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(str))
        {
            ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            Toast.makeText(this.activity.getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        int i;
        // The check runs against the names the adapter currently holds, not against the database,
        // and the comparison is case-sensitive.
        for(i = 0; i < this.activity.playListAdapter.items.size(); i++)
        {
            // A name counts as taken when an existing playlist has exactly that name.
            if(this.activity.playListAdapter.items.get(i).name.equals(str))
            {
                ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
                Toast.makeText(this.activity.getApplicationContext(), "리스트 이름이 중복되었습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // an empty playlist is stored as a placeholder row carrying only its name
        MusicStore musicStore = activity.playListAdapter.store;
        String table = "mymusic";
        ContentValues initialValues = new ContentValues();
        initialValues.put("filetype", 0);
        initialValues.put("mediaid", 0L);
        initialValues.put("filename", "");
        initialValues.put("artistname", "");
        initialValues.put("parentpath", "");
        initialValues.put("filesize", 0L);
        initialValues.put("filedate", 0L);
        initialValues.put("mymusicname", str);
        initialValues.put("playtime", "");
        initialValues.put("description", "");
        // The writable database is used for this single insert and closed right after it.
        SQLiteDatabase db = musicStore.database.openWritable();
        long rowid = db.insert(table, null, initialValues);
        db.close();

        // An insert returns -1 when it fails. In that case the list is left as it was, but the
        // dialog still closes and dialog 1 still reopens.
        if (rowid != -1L)
        {
            this.activity.playListAdapter.refresh(this.activity.getBaseContext());
            this.activity.playListAdapter.notifyDataSetChanged();
        }

        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        dialog.dismiss();

        // The activity's dialog with id 1 is shown again with the bundle stored by the
        // constructor. CloseDialogListener ends with the same step.
        this.activity.showDialog(1, this.bundle);
    }
}
