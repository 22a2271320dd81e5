/*
 * On confirm, calls the music store's deleteItem with the static current playlist and the stored
 * name. It then rebuilds the album detail adapter from the tracks findByName returns for that
 * playlist and reloads the playlist adapter. Both adapters are notified so their lists redraw, and
 * a toast confirms the deletion.
 */
package app.playlist.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.eltara.slink.p2c.music.MusicListActivity;

import java.util.ArrayList;
import java.util.List;

import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.music.model.MusicItem;

public class DeleteMusicListListener implements DialogInterface.OnClickListener
{
    public final MusicListActivity activity;
    public final String playlistName;

    public DeleteMusicListListener(MusicListActivity activity, String playlistName){
        this.activity = activity;
        this.playlistName = playlistName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.playListAdapter.store.deleteItem(MusicListActivity.currentPlayList, this.playlistName);
        // This empty list is replaced at once by the result of findByName.
        List<MusicItem> localList = new ArrayList();

        localList = activity.playListAdapter.store.findByName(MusicListActivity.currentPlayList);
        activity.myAlbumDetailAdapter.clear();
        // An empty FileItem always goes in first, so track i ends up at adapter position i + 1.
        activity.myAlbumDetailAdapter.items.add(new FileItem());
        for (int i = 0; i < localList.size(); i++)
        {
            // The media path is parentPath followed directly by fileName, so parentPath has to end
            // with a separator for the path to be valid.
            MediaItem localMediaItem = new MediaItem(MediaItem.MediaType.LOCAL_AUDIO_TYPE, localList.get(i).parentPath + localList.get(i).fileName);
            // The store's rowId is narrowed to int for FileItem.
            FileItem localFileItem = new FileItem((int) localList.get(i).rowId, localList.get(i).mediaId, localList.get(i).fileName, localList.get(i).parentPath, localList.get(i).playTime, localList.get(i).fileSize, localList.get(i).fileDate, localMediaItem, false);
            localFileItem.label = localList.get(i).artistName;
            activity.myAlbumDetailAdapter.items.add(localFileItem);
        }
        activity.myAlbumDetailAdapter.notifyDataSetChanged();

        activity.playListAdapter.items.clear();
        activity.getBaseContext();
        activity.playListAdapter.loadItems();
        activity.playListAdapter.notifyDataSetChanged();
        Toast.makeText(activity.getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
    }
}
