/*
 * On confirm, deletes the selected songs from the list that belongs to the activity's current tab.
 * The tabs handled are all music, recent, album, artist and genre detail, and search. For each
 * selected position it calls MediaLibrary.deleteMedia and removes the matching row from the
 * adapter. On a detail tab it then reloads the parent album, artist or genre list. The success
 * toast and the reset of the selection bar happen only when the last delete reports success.
 */
package app.playlist.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.eltara.slink.p2c.music.MusicListActivity;

import java.io.File;

import app.media.MediaLibrary;

public class DeleteSelectedListener implements DialogInterface.OnClickListener
{
    public final MusicListActivity activity;

    public DeleteSelectedListener(MusicListActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which){
        MusicListActivity activity = this.activity;
        ItemAdapter localItemAdapter;
        BaseAdapter baseAdapter;
        int i;
        localItemAdapter = null;

        MusicListActivity.Tab artistDetailTab = MusicListActivity.Tab.ARTIST_DETAIL;
        MusicListActivity.Tab genreDetailTab = MusicListActivity.Tab.GENRE_DETAIL;
        MusicListActivity.Tab albumDetailTab = MusicListActivity.Tab.ALBUM_DETAIL;
        // Any tab not listed here leaves localItemAdapter null, so nothing is deleted and deleted
        // stays false.
        if (activity.currentTab == MusicListActivity.Tab.ALL_MUSIC)
            localItemAdapter = activity.allSongAdapter;
        else if (activity.currentTab == MusicListActivity.Tab.LATE_MUSIC)
            localItemAdapter = activity.lateMusicAdapter;
        else if (activity.currentTab == albumDetailTab)
            localItemAdapter = activity.albumDetailAdapter;
        else if (activity.currentTab == artistDetailTab)
            localItemAdapter = activity.artistDetailAdapter;
        else if (activity.currentTab == genreDetailTab)
            localItemAdapter = activity.genreDetailAdapter;
        else if (activity.currentTab == MusicListActivity.Tab.SEARCH)
            localItemAdapter = activity.searchAdapter;

        boolean deleted = false;
        if (localItemAdapter != null)
        {
            int[] positions = localItemAdapter.selectedPositions();
            for(i=0; i < positions.length; i++){
                // deleted is overwritten on every pass, so it ends up holding the result of the
                // last call only.
                deleted = MediaLibrary.deleteMedia((byte) 6, localItemAdapter.getSelectedPath());	//음악 삭제
                // The adapter row to remove is found by the absolute form of the same selected
                // path.
                localItemAdapter.removeItem(new File(localItemAdapter.getSelectedPath()).getAbsolutePath());
            }

            localItemAdapter.notifyDataSetChanged();
        }

        // On a detail tab the parent list is cleared and loaded again so it reflects the deletion.
        // The other tabs have no parent list to refresh.
        if (activity.currentTab == albumDetailTab)
        {
            activity.albumAdapter.items.clear();
            activity.albumAdapter.loadAlbums(activity.getBaseContext());
            baseAdapter = activity.albumAdapter;
            baseAdapter.notifyDataSetChanged();
        }
        else if (activity.currentTab == artistDetailTab)
        {
            activity.artistAdapter.items.clear();
            activity.artistAdapter.loadArtists(activity.getBaseContext());
            baseAdapter = activity.artistAdapter;
            baseAdapter.notifyDataSetChanged();
        }
        else if (activity.currentTab == genreDetailTab)
        {
            activity.genreAdapter.items.clear();
            activity.genreAdapter.loadGenres(activity.getBaseContext());
            baseAdapter = activity.genreAdapter;
            baseAdapter.notifyDataSetChanged();
        }

        // With no adapter or no selected positions, deleted is false: no toast is shown and the
        // selection UI stays visible.
        if (deleted)
        {
            Toast.makeText(activity.getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
            activity.selectedCountText.setText("0 곡을 선택하셨습니다.");
            activity.bottomFrame.setVisibility(View.GONE);
            activity.bottomEditLayout.setVisibility(View.GONE);
        }
    }
}
