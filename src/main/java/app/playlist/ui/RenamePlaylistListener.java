/*
 * Handles the confirm button of a dialog that renames the playlist at a given adapter position. It
 * checks the name the same way AddPlaylistListener does: empty, longer than 16 characters, or
 * already in the adapter. Each refusal hides the keyboard, shows a toast and returns with the
 * dialog still open. An accepted name replaces mymusicname in every matching mymusic row. The
 * adapter is then refreshed, the keyboard hidden and the dialog dismissed, with no further dialog
 * shown.
 */
package app.playlist.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.eltara.slink.p2c.music.MusicListActivity;

import app.music.store.MusicStore;

public class RenamePlaylistListener  implements DialogInterface.OnClickListener
{
    public final MusicListActivity activity;
    public final EditText input;
    public final int position;

    public RenamePlaylistListener(MusicListActivity activity, EditText input, int position){
        this.activity = activity;
        this.input = input;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str = this.input.getText().toString();
        if ((str == null) || (str.equals("")))
        {
            ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            Toast.makeText(activity.getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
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
        for(i = 0; i < this.activity.playListAdapter.items.size(); i++)
        {
            // Same exact-name test as when adding, so the current name itself is refused too.
            if(this.activity.playListAdapter.items.get(i).name.equals(str))
            {
                ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
                Toast.makeText(this.activity.getApplicationContext(), "리스트 이름이 중복되었습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // position is read at click time and must still be a valid index into the adapter's items.
        // If the list changed after the dialog opened, a different playlist is renamed.
        String prevName = this.activity.playListAdapter.items.get(position).name;
        // The text is read again here and gives the same value as str.
        String nextName = this.input.getText().toString();

        MusicStore localMusicStore = activity.playListAdapter.store;

        // The update also covers the placeholder row that AddPlaylistListener inserts, so a
        // playlist with no tracks is renamed as well.
        SQLiteDatabase localSQLiteDatabase = localMusicStore.database.openWritable();
        // Renames every track row of the old playlist.
        localSQLiteDatabase.execSQL("update mymusic set mymusicname = ? where mymusicname = ?;", new String[]{nextName, String.valueOf(prevName)});
        localSQLiteDatabase.close();

        // The refresh always runs, because execSQL reports no count of changed rows to check.
        this.activity.playListAdapter.refresh(this.activity.getBaseContext());
        this.activity.playListAdapter.notifyDataSetChanged();
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        dialog.dismiss();
    }

}
