/*
 * Lists every video the media library reports and lets the user group them into named playlists
 * stored in the SQLite tables mymovielist and mymovieitem. A ViewFlipper switches between the
 * all-videos page (currentTab 0) and the playlists page (currentTab 1). On the playlists page,
 * viewLevel 0 shows the playlists and viewLevel 1 shows one playlist's items. A tap either opens a
 * video in an external player or, in edit mode, toggles an item's checked flag and updates the
 * adapter's selectedCount, which drives the edit bar, the select-all icon and the count label.
 * Dialogs are chained by numeric id: 11 (item actions) leads to 12 (pick a playlist), 12 leads to
 * 10 (create a list and come back), and 13 (playlist actions) leads to 1 (rename). The static
 * adapters, list views and appContext are set in onCreate, and the static loadPlaylists depends on
 * them, so it works only after onCreate has run.
 */
package com.eltara.slink.p2c.movie;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.base.PageActivity;
import app.db.media.MovieItem;
import app.db.media.MovieItemDao;
import app.db.media.MovieList;
import app.db.media.MovieListDao;
import app.db.media.MovieListDbHelper;
import app.filelist.FileItem;
import app.media.MediaLibrary;
import app.movie.list.FolderAdapter;
import app.movie.list.MovieAdapter;
import app.movie.list.MyMovieAdapter;
import app.movie.list.ParentListAdapter;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.music.MusicListActivity;
import com.eltara.slink.p2c.photo.PhotoListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapters, list views and tab/level state are static so that the static loadPlaylists can
 * reach them. Everything else is instance state, used by the listeners and dialogs below.
 */
@SuppressLint({"ValidFragment"})
public class MovieListActivity extends PageActivity
{
  // Assigned in onCreate. loadPlaylists shows either myMovieListView or emptyMyMovieText,
  // depending on whether any playlist exists.
  public static ListView allMovieListView, myMovieListView;
  public static TextView emptyMyMovieText, emptyMovieText;
  // allMovieAdapter holds the media-library FileItems for tab 0. playlistAdapter holds one
  // MovieList per playlist. playlistMovieAdapter shows one playlist's items behind a leading back
  // row. movieListAdapter shows the same items without that row and is attached only while editing
  // on tab 1.
  public static MovieAdapter allMovieAdapter;
  public static FolderAdapter playlistAdapter;
  public static ParentListAdapter playlistMovieAdapter;
  public static MyMovieAdapter movieListAdapter;
  // Base context captured in onCreate. The static loadPlaylists builds its database helpers from
  // it, so it must be set before the first call.
  public static Context appContext;
  public Button homeButton, allMovieTabButton, myMovieTabButton, menuToggleButton, editButton, dismissButton;
  public ImageButton addListButton, prevButton, selectAllButton, bottomAddButton, bottomDeleteButton, quickMusicButton, 
		    		   quickMovieButton, quickPhotoButton, createPlaylistButton;
  public LinearLayout topMenuBar, menuBar, editMenuBar, quickMenu;
  public ImageView titleImage;
  public TextView subtitleText, addToPlaylistText, deleteText, selectionStateText;
  public RelativeLayout addListLayout;
  // Toggled by the edit button and reset by the tab, prev, Back and add-to-list paths. Each change
  // is followed by applyEditMode so the bars match the flag.
  public boolean editMode = false;
  // Name of the playlist last opened or long-pressed. It also serves as the list id in SQL,
  // because create and rename write the same value to my_list_id and my_list_name.
  public String currentPlaylistName = "";
  public ViewFlipper flipper;
  // currentTab is 0 for all videos and 1 for playlists. viewLevel is 0 while the playlists are
  // listed and 1 inside a playlist. Both are static, so they keep their values while the class
  // stays loaded.
  public static int viewLevel, currentTab;
  public static boolean refreshPending;
  public ListView popupListView;
  // Filled by dialog 12 in the same order as its popup rows, so a popup position indexes straight
  // into this list.
  public ArrayList<MovieList> playlists;
  // Set by the long-press handlers and read by dialogs 11 and 12. selectedFile is set only from
  // the all-videos list, and dialog 11's tab-0 delete builds its path from it.
  public MovieItem selectedMovie;
  public FileItem selectedFile = null;

  public AdapterView.OnItemClickListener allMovieItemClick = new AdapterView.OnItemClickListener()
  {
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int index, long position)
	  {
        quickMenu.setVisibility(View.INVISIBLE);
		if(editMode)
		{
		  // The clamps keep selectedCount within 0..size even if the count and the checked flags
		  // ever disagree. For example, unchecking with a count already at 0 leaves it at 0 rather
		  // than -1.
		  if(allMovieAdapter.movies.get(index).checked)
		  {
			allMovieAdapter.movies.get(index).checked = false;
			allMovieAdapter.selectedCount--;
			if(allMovieAdapter.selectedCount < 0)
				allMovieAdapter.selectedCount = 0;
	      }
	      else
	      {
		    allMovieAdapter.movies.get(index).checked = true;
		    allMovieAdapter.selectedCount++;
		    if(allMovieAdapter.selectedCount > allMovieAdapter.movies.size())
			  allMovieAdapter.selectedCount = allMovieAdapter.movies.size();
	      }	
		  // notifyDataSetChanged redraws the check marks. The label is rebuilt from selectedCount,
		  // so it always shows the clamped value.
		  allMovieAdapter.notifyDataSetChanged();
		  selectionStateText.setText(allMovieAdapter.selectedCount + " 개를 선택하셨습니다.");
		  
		  // The edit bar with the add and delete buttons is shown only while at least one item is
		  // checked.
		  if(allMovieAdapter.selectedCount == 0)
		    editMenuBar.setVisibility(View.GONE);
          else 
            editMenuBar.setVisibility(View.VISIBLE);
		  
		  // The select-all icon shows its "all selected" state only when the count equals the row
		  // count. For example, 5 of 5 shows xml_btn_choice2, and 4 of 5 shows xml_btn_choice.
		  if(allMovieAdapter.selectedCount == allMovieAdapter.getCount())
			selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice2);
		  else
			selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice);
		}
		else
		{
          FileItem item = allMovieAdapter.movies.get(index);

          Intent movieNIntent = new Intent(Intent.ACTION_VIEW);
          // The URI is the plain concatenation folder + name, parsed as given with no scheme
          // added. Unlike the bulk delete, which inserts "/", it adds no separator between the two
          // parts.
          Uri uri = Uri.parse(item.folder + item.name);
          Log.e("uri : ", "" + uri);
          movieNIntent.setDataAndType(uri, "video/*");
          try
          {
            startActivity(movieNIntent);
          }
          catch(Exception ex)
          {
            Log.e("FileManager : ", ex.getMessage());
            Toast.makeText(getBaseContext(), "Can't find movie player", Toast.LENGTH_SHORT).show();
          }
		}
	  }
  };
  
  // Chooses its behaviour by which adapter is currently attached to myMovieListView: the playlists
  // (viewLevel 0), one playlist's items behind a back row (viewLevel 1), or the edit-mode copy of
  // those items without a back row.
  public AdapterView.OnItemClickListener myMovieItemClick = new AdapterView.OnItemClickListener()
  {
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int index, long position)
	  {
		quickMenu.setVisibility(View.INVISIBLE);
		// Opening a playlist swaps the title image for the list name, hides the add-list controls
		// and loads that list's rows. It enables the edit button, which is usable only inside a
		// playlist, and remembers the name for later reloads, edits and renames.
		if(parent.getAdapter() == playlistAdapter)
		{
		  titleImage.setVisibility(View.GONE);
		  subtitleText.setVisibility(View.VISIBLE);
		  subtitleText.setText(playlistAdapter.folders.get(index).name);
		  addListButton.setVisibility(View.GONE);
		  addListLayout.setVisibility(View.GONE);
		  String listName = playlistAdapter.folders.get(index).name;
		  // loadPlaylistMovies fills playlistMovieAdapter.items and also sets viewLevel to 1. The
		  // adapter is attached and the views invalidated right after it.
		  loadPlaylistMovies(listName);
		  myMovieListView.setAdapter(playlistMovieAdapter);
		  myMovieListView.invalidateViews();
          editButton.setEnabled(true);
          editButton.getBackground().setAlpha(255);
		  viewLevel = 1;
		  currentPlaylistName = listName;
		}
		else if(parent.getAdapter() == playlistMovieAdapter)
		{
		  if(editMode)
		  {
		    // In edit mode the back row cannot be selected. Subtracting one turns the row into an
		    // item index: tapping row 3 toggles items[2].
		    if(index == 0) return;
		    index--;
		    
		    // toggle the selection of the tapped item
		    if(playlistMovieAdapter.items.get(index).checked)
		    {
			  playlistMovieAdapter.items.get(index).checked = false;
			  playlistMovieAdapter.selectedCount--;
			  if(playlistMovieAdapter.selectedCount < 0)
				playlistMovieAdapter.selectedCount = 0;
		    }
		    else
		    {			
			  playlistMovieAdapter.items.get(index).checked = true;
			  playlistMovieAdapter.selectedCount++;
			  if(playlistMovieAdapter.selectedCount > playlistMovieAdapter.items.size())
			    playlistMovieAdapter.selectedCount = playlistMovieAdapter.items.size();
		    }	
		    playlistMovieAdapter.notifyDataSetChanged();
		    selectionStateText.setText(playlistMovieAdapter.selectedCount + " 개를 선택하셨습니다.");
		    if(playlistMovieAdapter.selectedCount == 0)
			  editMenuBar.setVisibility(View.GONE);
            else 
              editMenuBar.setVisibility(View.VISIBLE);
		    // row 0 is the back entry, so everything is selected at getCount() - 1
		    if(playlistMovieAdapter.selectedCount == (playlistMovieAdapter.getCount() - 1))
			  selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice2);
		    else
			  selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice);
		  }
		  else
		  {
		    // Tapping the back row returns to viewLevel 0. It reloads the playlists, reattaches
		    // playlistAdapter and disables editing, and returns before any item is touched.
		    if(index == 0)
		    {
			  addListButton.setVisibility(View.VISIBLE);
			  addListLayout.setVisibility(View.VISIBLE);
			  loadPlaylists();
			  myMovieListView.setAdapter(playlistAdapter);
			  myMovieListView.invalidateViews();
	          editButton.setEnabled(false);
	          editButton.getBackground().setAlpha(170);
			  titleImage.setVisibility(View.VISIBLE);
			  subtitleText.setVisibility(View.GONE);
			  viewLevel = 0;
			  return;
		    }    
		  
		    // Later rows are shifted down by one to skip the back row. For example, row 1 plays
		    // items[0].
		    index--;			
		
		    Intent movieNIntent = new Intent(Intent.ACTION_VIEW);
		    // As on tab 0, the stored path and name are joined as-is to form the player URI.
		    Uri uri = Uri.parse(playlistMovieAdapter.items.get(index).path + playlistMovieAdapter.items.get(index).name);
		    movieNIntent.setDataAndType(uri, "video/*");
		    Log.e("uri : ", "" + uri);

			try 
			{
			  startActivity(movieNIntent);
			} 
			catch (Exception ex) 
			{
			  Log.e("FileManager : ",ex.getMessage());
			  Toast.makeText(getBaseContext(), "Can't find movie player", Toast.LENGTH_SHORT).show();
		    }
		  }
		}
		else if(parent.getAdapter() == movieListAdapter)
		{
		  // The edit-mode adapter has no back row, so the tapped index is used directly. Because
		  // of that, the all-selected check compares against getCount() with no minus one. Taps
		  // here do nothing outside edit mode.
		  if(editMode)
		  {
		    if(movieListAdapter.items.get(index).checked)
		    {
			  movieListAdapter.items.get(index).checked = false;
			  movieListAdapter.selectedCount--;
			  if(movieListAdapter.selectedCount < 0)
				movieListAdapter.selectedCount = 0;
		    }
		    else
		    {			
			  movieListAdapter.items.get(index).checked = true;
			  movieListAdapter.selectedCount++;
			  if(movieListAdapter.selectedCount > movieListAdapter.items.size())
			    movieListAdapter.selectedCount = movieListAdapter.items.size();
		    }	
		    movieListAdapter.notifyDataSetChanged();
		    selectionStateText.setText(movieListAdapter.selectedCount + " 개를 선택하셨습니다.");
		    if(movieListAdapter.selectedCount == 0)
			  editMenuBar.setVisibility(View.GONE);
            else 
              editMenuBar.setVisibility(View.VISIBLE);
		    if(movieListAdapter.selectedCount == movieListAdapter.getCount())
			  selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice2);
		    else
			  selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice);
		  }
		}
	  }
    };
  
    // A long press on tab 0 copies the pressed FileItem into selectedMovie and opens the
    // item-action dialog 11. It is ignored in edit mode.
    public AdapterView.OnItemLongClickListener allMovieLongClick = new AdapterView.OnItemLongClickListener() 
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long position) 
      {
        quickMenu.setVisibility(View.INVISIBLE);
    	// Returning true consumes the long press, so no click event follows it.
    	if(editMode == true) return true;

    	// The FileItem fields are copied into a MovieItem the same way the bulk insert in dialog
    	// 12 maps them: mediaId to movie id, fileSize to size, extra to duration.
    	selectedFile = (FileItem)allMovieAdapter.getItem(index);
      	selectedMovie = new MovieItem();
	    selectedMovie.name = selectedFile.name;
	    selectedMovie.movieId = (int)selectedFile.mediaId;
	    selectedMovie.path = selectedFile.folder;
	    selectedMovie.size = ""+selectedFile.fileSize;
	    selectedMovie.duration = selectedFile.extra;
        // Dialog 11 is a managed dialog. onCreateDialog builds it once per id until
        // removeDialog(11) is called, which every exit from dialog 11 does so the next press gets
        // a fresh title.
        showDialog(11);
        return true;
      }
    };
  
    // At viewLevel 0, a long press records the pressed playlist's name and opens the
    // playlist-action dialog 13. Inside a playlist, it opens dialog 11 for the pressed item
    // instead.
    public AdapterView.OnItemLongClickListener myMovieLongClick = new AdapterView.OnItemLongClickListener() 
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long position) 
      {
		quickMenu.setVisibility(View.INVISIBLE);
		if(viewLevel == 0)
		{
		  currentPlaylistName = playlistAdapter.folders.get(index).name;
	      showDialog(13);
		}
		else
		{
		  if(editMode == true) return true;
		  // Both edit mode and the back row are consumed silently. Returning true still stops the
		  // long press from turning into a click.
		  if(index == 0) return true;
	      selectedMovie = new MovieItem();
	      // The raw row index is passed to the adapter's own getItem, and the object it returns
	      // replaces the one created on the line above.
	      selectedMovie = (MovieItem)playlistMovieAdapter.getItem(index);
		  showDialog(11);
		}
		return true;
      }	  
   };
   
    // One listener serves every button on the screen, dispatching on the view id. Most branches
    // first hide the quick menu so it never stays open over a new state.
    public View.OnClickListener buttonClick = new View.OnClickListener() 
    {	 	  
	  @Override
	  public void onClick(View v) 
	  {
		switch(v.getId())
		{
		  // Switching to the playlists tab leaves edit mode, clears both selections and shows
		  // flipper child 1. The edit button is enabled only when a playlist is already open
		  // (viewLevel 1), since edit actions apply to playlist items.
		  case R.id.btn_p2c_mymovie:		  	    
		    loadPlaylists();
		    quickMenu.setVisibility(View.INVISIBLE);
		    editMode = false;
		    applyEditMode();
		    allMovieAdapter.setAllSelected(false);
		    playlistMovieAdapter.setAllSelected(false);
			currentTab = 1;
			loadPlaylists();
            allMovieTabButton.setSelected(false);
            myMovieTabButton.setSelected(true);
            flipper.setDisplayedChild(1);
            myMovieListView.invalidateViews();
          // applyEditMode(false) just showed the title image, so inside a playlist the subtitle is
          // shown again in its place.
          if (viewLevel == 0) {
              editButton.setEnabled(false);
              editButton.getBackground().setAlpha(170);
          } else {
              editButton.setEnabled(true);
              editButton.getBackground().setAlpha(255);
              titleImage.setVisibility(View.GONE);
              subtitleText.setVisibility(View.VISIBLE);
          }
            break;
	      // The flag is flipped whichever way it was set. On tab 1, each press reloads the open
	      // playlist into movieListAdapter and attaches it, and turning edit off here also leaves
	      // that adapter attached. The prev button and the Back key instead reattach
	      // playlistMovieAdapter.
	      case R.id.btn_p2c_movieedit:
            quickMenu.setVisibility(View.INVISIBLE);
	  	    editMode = !editMode;
	  	    applyEditMode();
	  	    if(currentTab != 0)
	  	    {
		  	  loadMyListMovies(currentPlaylistName);
		  	  myMovieListView.setAdapter(movieListAdapter);
	  	    }
	  	    break;
          // If every row is already checked, all are cleared and the edit bar is hidden. Otherwise
          // all are checked and the bar is shown. The label reads selectedCount after
          // setAllSelected, so it shows the count that call leaves.
          case R.id.btn_select_movie:
            quickMenu.setVisibility(View.INVISIBLE);
            if(currentTab == 0)
            {
              if(allMovieAdapter.getCount() == allMovieAdapter.selectedCount)
              {
                allMovieAdapter.setAllSelected(false);
                allMovieAdapter.notifyDataSetChanged();
                selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice);
                editMenuBar.setVisibility(View.GONE);
              }
              else
              {
                allMovieAdapter.setAllSelected(true);
                allMovieAdapter.notifyDataSetChanged();
			    selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                editMenuBar.setVisibility(View.VISIBLE);
              }
              selectionStateText.setText(allMovieAdapter.selectedCount + " 개를 선택하셨습니다.");
            }
            else
            {
              if(movieListAdapter.getCount() == movieListAdapter.selectedCount)
              {
                movieListAdapter.setAllSelected(false);
                movieListAdapter.notifyDataSetChanged();
			    selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice);
                editMenuBar.setVisibility(View.GONE);
              }
              else
              {
                movieListAdapter.setAllSelected(true);
                movieListAdapter.notifyDataSetChanged();
			    selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                editMenuBar.setVisibility(View.VISIBLE);
              }
              selectionStateText.setText(movieListAdapter.selectedCount + " 개를 선택하셨습니다.");
            }
            break;          
		  // Opens the create-playlist dialog 0.
		  case R.id.btn_add_mymovielist:
			showDialog(0);
            quickMenu.setVisibility(View.INVISIBLE);
			break;
		  // Leaves edit mode and clears selections. On tab 1 it reloads the open playlist into
		  // playlistMovieAdapter, with its back row, and reattaches it. It also restores the
		  // subtitle that applyEditMode hid when viewLevel is 1.
		  case R.id.btn_prev_movie:		  	    
		  	editMode = false;
		    applyEditMode();
		    allMovieAdapter.setAllSelected(false);
		    playlistMovieAdapter.setAllSelected(false);
		    allMovieAdapter.notifyDataSetChanged();
            quickMenu.setVisibility(View.INVISIBLE);
            if(currentTab != 0)
            {
            	if(viewLevel != 0)
            	{
            		titleImage.setVisibility(View.GONE);
            		subtitleText.setVisibility(View.VISIBLE);
            	}
            }
            if(currentTab != 0)
            {
        	  loadPlaylistMovies(currentPlaylistName);
        	  myMovieListView.setAdapter(playlistMovieAdapter);
            }
		  	break;
		  // Bulk add needs at least one checked row. Dialog 12 then sees editMode as true and
		  // takes its bulk path, inserting every checked item into the chosen list.
		  case R.id.btn_bottom_add_movie:
            quickMenu.setVisibility(View.INVISIBLE);
			if(currentTab == 0)
			{
              if(allMovieAdapter.selectedCount <= 0)
              {
            	Toast.makeText(getApplicationContext(), "선택하세요.", Toast.LENGTH_SHORT).show();
                return;
              }
              if(allMovieAdapter.movies.size() <= 0)
                return;
			}
			else if(movieListAdapter.selectedCount <= 0)
			{
              Toast.makeText(getApplicationContext(), "선택하세요.", Toast.LENGTH_SHORT).show();
              return;
			}
			showDialog(12);
			break;
		  // On tab 0, bulk delete removes the checked videos from the media library and their
		  // entries from all playlists. On tab 1 it removes only the checked rows from the open
		  // playlist and leaves the files alone.
		  case R.id.btn_bottom_del_movie:
			if(currentTab == 0)
			{
              if(allMovieAdapter.selectedCount <=  0)
              {
            	Toast.makeText(getApplicationContext(), "선택하세요.", Toast.LENGTH_SHORT).show();  
                return;
              }
			  AlertDialog.Builder adb2 = new AlertDialog.Builder(MovieListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
			  adb2.setTitle("안내");
			  adb2.setMessage("'" + allMovieAdapter.selectedCount + "' 개를 완전히 삭제합니다.                                                     ");
			  adb2.setPositiveButton("확인", new DialogInterface.OnClickListener() 
			  {
			    @Override
			    public void onClick(DialogInterface dialog, int which) 
			    {
			      MovieItemDao db = new MovieItemDao(appContext);

			      // Paths are gathered in list order as folder + "/" + name. deletePaths[i] is
			      // then paired with deleteInfos[i], which assumes getSelectedMovies returns the
			      // same checked movies in the same order.
			      ArrayList<String> pathList = new ArrayList<String>();
			      int movieCount = allMovieAdapter.movies.size();
			      for(int i = 0; i < movieCount; i++)
			      {
			        if(allMovieAdapter.movies.get(i).checked)
			          pathList.add(allMovieAdapter.movies.get(i).folder + "/" + allMovieAdapter.movies.get(i).name);
			      }
                  String[] deletePaths = pathList.toArray(new String[0]);
			      FileItem[] deleteInfos = allMovieAdapter.getSelectedMovies();
			      File file;
			      for(int i = 0; i < deleteInfos.length; i++)
			      {
			    	file = new File(deletePaths[i]);
			    	// The File round trip passes the path's absolute form to removeByPath.
			    	// deleteMedia gets the same media type code that onCreate passes to
			    	// queryMedia.
			    	allMovieAdapter.removeByPath(file.getAbsolutePath());
		            MediaLibrary.deleteMedia((byte) 5, deletePaths[i]);
			    	// deleteByName matches only on the file name, so the video disappears from
			    	// every playlist that holds it.
			    	db.deleteByName(deleteInfos[i].name);
			      }
			      allMovieAdapter.setAllSelected(false);
			      allMovieAdapter.notifyDataSetChanged();
			      selectionStateText.setText(allMovieAdapter.selectedCount + " 개를 선택하셨습니다.");
			      
                  Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
                  editMenuBar.setVisibility(View.GONE);
			    }
			  });
			  adb2.setNegativeButton("취소", null);
			  adb2.show();
			}
            else
            {
              if(movieListAdapter.selectedCount <=  0)
              {
            	Toast.makeText(getApplicationContext(), "선택하세요.", Toast.LENGTH_SHORT).show();   
                return;
              }
  			  AlertDialog.Builder adb2 = new AlertDialog.Builder(MovieListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
  			  adb2.setTitle("안내");
			  adb2.setMessage("'" + movieListAdapter.selectedCount + "' 개를 목록에서 삭제합니다.                                                     ");
			  adb2.setPositiveButton("확인", new DialogInterface.OnClickListener() 
			  {
			    @Override
			    public void onClick(DialogInterface dialog, int which) 
			    {
			      MovieItemDao db = new MovieItemDao(appContext);
			      MovieItem tempItem;
			      // movieListAdapter has no back row, so row i is items[i] and getItem(i) returns
			      // the same entry. Each checked row is deleted by its name, list id and row id.
			      for(int i = 0; i < movieListAdapter.getCount(); i++)
			      {
			    	if(movieListAdapter.items.get(i).checked)
	                {
	            	  tempItem = (MovieItem)movieListAdapter.getItem(i);
	            	  db.deleteItem(tempItem.name, tempItem.listId, tempItem.id);
	                }
			      }
			      
			      movieListAdapter.setAllSelected(false);
			      // Reloading from the database after the deletes is what removes the rows from
			      // the edit list. setAllSelected(false) beforehand resets the selection count.
			      loadMyListMovies(currentPlaylistName);
			      movieListAdapter.notifyDataSetChanged();
			      selectionStateText.setText(movieListAdapter.selectedCount + " 개를 선택하셨습니다.");
                  Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
                  editMenuBar.setVisibility(View.GONE);
			    }
			  });
			  adb2.setNegativeButton("취소", null);
			  adb2.show();
            }
			break;
		  case R.id.btn_home_movie:	
            quickMenu.setVisibility(View.INVISIBLE);
  			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainPage in the task by closing the
  			// activities above it. finish() then ends this screen.
  			Intent mainIntent = new Intent(MovieListActivity.this, MainPage.class);
    		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			startActivity(mainIntent);
  			finish();
			break;
		  // This button is disabled in onCreate. If it is activated with currentTab 1, the missing
		  // break lets control fall through into the all-videos case. With any other tab value it
		  // only hides the menu.
		  case R.id.btnQuickMov:
			quickMenu.setVisibility(View.INVISIBLE);
            if(currentTab != 1)
    		  break;
		  // Returning to tab 0 leaves edit mode and clears both selections. The edit button is
		  // always enabled here because the all-videos list can always be edited.
		  case R.id.btn_p2c_allmovie:
			quickMenu.setVisibility(View.INVISIBLE);
		    editMode = false;
		    applyEditMode();
		    allMovieAdapter.setAllSelected(false);
		    playlistMovieAdapter.setAllSelected(false);
			currentTab = 0;
            allMovieTabButton.setSelected(true);
            myMovieTabButton.setSelected(false);
            flipper.setDisplayedChild(0);
            allMovieListView.invalidateViews();
            editButton.setEnabled(true);
            editButton.getBackground().setAlpha(255);
  		    break;
		  // finish() only marks this activity to close, so the music screen started right after
		  // still opens.
		  case R.id.btnQuickMusic:
            quickMenu.setVisibility(View.INVISIBLE);
            finish();
	    	Intent musicIntent = new Intent(MovieListActivity.this, MusicListActivity.class);
	    	startActivity(musicIntent);
            quickMenu.setVisibility(View.INVISIBLE);
  		    break;
		  case R.id.btnQuickPhoto:
            quickMenu.setVisibility(View.INVISIBLE);
            finish();
	    	Intent photoIntent = new Intent(MovieListActivity.this, PhotoListActivity.class);
	    	startActivity(photoIntent);
  		    break;
		  // Shows the quick menu if hidden and hides it if shown. Other buttons and the Back key
		  // hide it again.
		  case R.id.btn_p2c_moviemenu:
			  {
				  int visibility = quickMenu.getVisibility();
				  quickMenu.setVisibility((visibility == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
			  }
			break;
		}
	  }
    };
			
	// Binds the views and wires every button to buttonClick. It creates the four adapters, fills
	// tab 0 from the media library, loads the playlists and starts on the all-videos page with
	// edit mode off.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_p2c_movie);
      
      // Must come before loadPlaylists below, which builds its database helpers from this static
      // context.
      appContext = getBaseContext();
      // initialize objects
	  homeButton = (Button)findViewById(R.id.btn_home_movie);
	  allMovieTabButton = (Button)findViewById(R.id.btn_p2c_allmovie);
	  myMovieTabButton = (Button)findViewById(R.id.btn_p2c_mymovie);
	  menuToggleButton = (Button)findViewById(R.id.btn_p2c_moviemenu);
	  editButton = (Button)findViewById(R.id.btn_p2c_movieedit);
	  addListButton = (ImageButton)findViewById(R.id.btn_add_mymovielist);
	  prevButton = (ImageButton)findViewById(R.id.btn_prev_movie);
	  selectAllButton = (ImageButton)findViewById(R.id.btn_select_movie);
	  allMovieListView = (ListView)findViewById(R.id.listViewAllMovie);
	  myMovieListView = (ListView)findViewById(R.id.listMyMovie);
      emptyMyMovieText = (TextView)findViewById(R.id.text_p2c_empty3);
      emptyMovieText = (TextView)findViewById(R.id.text_p2c_movie_empty);
	  flipper = (ViewFlipper)findViewById(R.id.movie_flipper);
	  titleImage = (ImageView)findViewById(R.id.img_p2c_title_movie);
	  subtitleText = (TextView)findViewById(R.id.text_p2c_subtitle1);
      bottomAddButton = (ImageButton)findViewById(R.id.btn_bottom_add_movie);
      bottomDeleteButton = (ImageButton)findViewById(R.id.btn_bottom_del_movie);
      addListLayout = (RelativeLayout)findViewById(R.id.add_mymovie_list);
      editMenuBar = (LinearLayout)findViewById(R.id.editMenuBar_movie);
      
      quickMenu = (LinearLayout)findViewById(R.id.quickMenu);
      quickMusicButton = (ImageButton)findViewById(R.id.btnQuickMusic);
      quickMovieButton = (ImageButton)findViewById(R.id.btnQuickMov);
      quickPhotoButton = (ImageButton)findViewById(R.id.btnQuickPhoto);
      // Already on the video screen, so its own quick-menu shortcut is disabled.
      quickMovieButton.setEnabled(false);
      selectionStateText = (TextView)findViewById(R.id.textSelState);
      
      topMenuBar = (LinearLayout)findViewById(R.id.topMenu_movie);
	  menuBar = (LinearLayout)findViewById(R.id.menuBar_movie);
	    
	  homeButton.setOnClickListener(buttonClick);
	  allMovieTabButton.setOnClickListener(buttonClick);
	  myMovieTabButton.setOnClickListener(buttonClick);
	  menuToggleButton.setOnClickListener(buttonClick);
	  editButton.setOnClickListener(buttonClick);
	  addListButton.setOnClickListener(buttonClick);
	  prevButton.setOnClickListener(buttonClick);
	  selectAllButton.setOnClickListener(buttonClick);
	  bottomAddButton.setOnClickListener(buttonClick);
	  bottomDeleteButton.setOnClickListener(buttonClick);
	  
	  quickMusicButton.setOnClickListener(buttonClick);
	  quickMovieButton.setOnClickListener(buttonClick);
	  quickPhotoButton.setOnClickListener(buttonClick);
	  
      // The adapters have to exist before loadPlaylists, which writes into
      // playlistAdapter.folders.
      allMovieAdapter = new MovieAdapter(MovieListActivity.this);
      playlistAdapter = new FolderAdapter(MovieListActivity.this);
      playlistMovieAdapter = new ParentListAdapter(MovieListActivity.this);
      movieListAdapter = new MyMovieAdapter(MovieListActivity.this);

      // MediaLibrary keeps its resolver and context in static fields, so they are set before the
      // query that uses them.
      MediaLibrary.resolver = getContentResolver();
      MediaLibrary.context = getApplicationContext();
      // A null result leaves the adapter's list untouched, and the empty-state check below then
      // shows the "no videos" text.
      FileItem[] movies = MediaLibrary.queryMedia(null, (byte) 5, -1L);
      if(movies != null)
      {
        int numMovies = movies.length;
        allMovieAdapter.thumbnailsEnabled = true;
        // Clearing before the copy keeps each onCreate from adding rows on top of entries already
        // in the adapter's list.
        if(allMovieAdapter.movies.size() > 0)
           allMovieAdapter.movies.clear();
        
        for(int i = 0; i < numMovies; i++)
        {
          allMovieAdapter.movies.add(movies[i]);
        }

      }
	  
      // Exactly one of the empty text and the list is visible, depending on whether any video was
      // found.
      if(allMovieAdapter.movies == null || allMovieAdapter.movies.size() < 1)
      {
        emptyMovieText.setVisibility(View.VISIBLE);
        allMovieListView.setVisibility(View.GONE);
      }
      else
      {
        emptyMovieText.setVisibility(View.GONE);
        allMovieListView.setVisibility(View.VISIBLE);
      }

      loadPlaylists();
  
      allMovieTabButton.setSelected(true);
      myMovieTabButton.setSelected(false);
      flipper.setDisplayedChild(0);
      allMovieListView.setAdapter(allMovieAdapter);
      allMovieListView.setFastScrollEnabled(true);
      // myMovieListView starts on the playlists (viewLevel 0). The click and long-press handlers
      // later swap in the per-playlist adapters.
      myMovieListView.setAdapter(playlistAdapter);
      myMovieListView.setFastScrollEnabled(true);
	  
      allMovieListView.setOnItemClickListener(allMovieItemClick);
      allMovieListView.setOnItemLongClickListener(allMovieLongClick);
      myMovieListView.setOnItemClickListener(myMovieItemClick);
      myMovieListView.setOnItemLongClickListener(myMovieLongClick);
 
      // Each run redraws the list only while thumbnailsEnabled is true, then clears the flag. This
      // means only the first run after onCreate sets it forces a redraw.
      allMovieAdapter.imageLoader.pendingTask = new Runnable()
      {
        @Override
        public void run()
        {
          if(allMovieAdapter.thumbnailsEnabled)
            allMovieListView.invalidateViews();
          allMovieAdapter.thumbnailsEnabled = false;
        }
      };

      // editMode is still false here, so this shows the normal browsing bars and hides the edit
      // controls.
      applyEditMode();
      currentTab = 0;
	}
    

    // Cases 0, 1 and 10 build and show their AlertDialog themselves and leave dialog null, so the
    // framework keeps nothing for those ids. Cases 11, 12 and 13 return a Dialog that stays
    // managed until removeDialog is called for its id.
    @Override
    public Dialog onCreateDialog(int id, Bundle args)
    {
      Dialog dialog = null;

      switch(id) 
      {	
        case 0:
        {
    	  LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	  // All three name-entry dialogs (0, 1 and 10) inflate the same layout. Only the rename
    	  // dialog changes its description text and preloads a name.
    	  View v = li.inflate(R.layout.custom_dialog_listcreate,(ViewGroup)findViewById(R.id.layout_popup));
    	  final EditText etNew = (EditText)v.findViewById(R.id.text_popup_name);
    	  TextView description = (TextView)v.findViewById(R.id.txt_popup_description);
    	
    	  AlertDialog.Builder dialogbox = new AlertDialog.Builder(MovieListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
    	  dialogbox.setTitle("리스트 생성");
    	  dialogbox.setView(v);
    	  dialogbox.setPositiveButton("확인", new DialogInterface.OnClickListener()
    	  {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	      // Empty input and names over 16 characters are rejected with a toast. For example, a
    	      // 17-character name fails and a 16-character one passes.
    	      String listName = etNew.getText().toString();
    	      if(listName == null || listName.equals(""))
    		  {
    	    	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
		        Toast.makeText(getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
        		return;
		      }
    	      else if(listName.length() > 16)
    		  {
    	        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
		        Toast.makeText(getApplicationContext(), "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT).show();
        		return;
        	  }
    	      if(TextUtils.isEmpty(listName))
    		  {
    			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
		        Toast.makeText(getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
    		  }
    		  else
    		  {
    		    String change_name = etNew.getText().toString();
    		    int isOverlap = 0;
    		    MovieListDao helper = new MovieListDao(getApplicationContext());
    		    // Duplicate check: exact, case-sensitive equality against every stored list name.
    		    for(int i = 0 ; i < helper.getAllLists().size() ; i++)
    		    {
    		      if(helper.getAllLists().get(i).name.equals(change_name))
    		      {
    		        isOverlap = 1;
    		        break;
    		      }
    		    }
    		    if(isOverlap == 0){
    		      ContentValues newList = new ContentValues();
    		      // The name is written as both the id and the display name. Items later refer to
    		      // the list by this value through item_list_id.
    		      newList.put("my_list_id", change_name);
    		      newList.put("my_list_name", change_name);
    		      newList.put("my_list_count", 0);

    		      SQLiteDatabase db = helper.listHelper.getDb();
    		      // SQLiteDatabase.insert returns -1 on failure, so the playlists are reloaded
    		      // only when a row was actually added.
    		      long index = db.insert("mymovielist", null, newList);
    		      db.close();

    		      // The playlist view is refreshed only after a successful insert. A failed insert
    		      // leaves the page showing the lists as they were.
    		      if (index != -1)
    		      {
    		        loadPlaylists();
    		        if(refreshPending)
    		        {
    		          ListView listView = allMovieListView;
    		        }
    		      }
    		    }
    		    else{
    		    	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
    				Toast.makeText(getApplicationContext(), "리스트 이름이 중복되었습니다.",	Toast.LENGTH_SHORT).show();
    		    }
			  }
			  // Reached after a successful create, a duplicate name, or a failed insert. The early
			  // returns for empty or too-long names skip it.
			  dialog.dismiss();
		    }
		  });
		  dialogbox.setNegativeButton("취소", new DialogInterface.OnClickListener() 
		  {
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		      ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
              dialog.dismiss();
		    }
		  });
		  AlertDialog alertDialog = dialogbox.create();
		  alertDialog.show();
		  // The keyboard is requested 150 ms after show(), once the dialog's window and the
		  // EditText can take focus.
		  Handler handler = new Handler();
          handler.postDelayed(new Runnable() 
          {
            @Override
            public void run() 
            {
              ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(etNew,0);
            }
          }, 150);
		  break;
	    }
	    // Rename dialog. The field is prefilled with currentPlaylistName, which dialog 13 set from
	    // the long-pressed playlist, and the cursor is placed after the last character.
	    case 1:
	    {
		  LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		  View v = li.inflate(R.layout.custom_dialog_listcreate,(ViewGroup)findViewById(R.id.layout_popup));
		  final EditText etNew = (EditText)v.findViewById(R.id.text_popup_name);
		  TextView description = (TextView)v.findViewById(R.id.txt_popup_description);
		  description.setText("리스트 이름을 수정하세요.");
		  etNew.setText(currentPlaylistName);
		  etNew.setSelection(currentPlaylistName.length());
		
	  	  AlertDialog.Builder dialogbox = new AlertDialog.Builder(MovieListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
		  dialogbox.setTitle("이름 바꾸기");
		  dialogbox.setView(v);
		  dialogbox.setPositiveButton("확인", new DialogInterface.OnClickListener()
		  {
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
			  String listName = etNew.getText().toString();
			  // Applies the same empty and 16-character rules as the create dialog.
			  if(listName == null || listName.equals(""))
			  {
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
				Toast.makeText(getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
				return;
			  }
			  else if(listName.length() > 16)
			  {
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
				Toast.makeText(getApplicationContext(), "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return;
        	  }
		    if(TextUtils.isEmpty(listName))
		    {
			  ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
			  Toast.makeText(getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
			}
			else
			{
			  int isOverlap = 0;
			  MovieListDao helper = new MovieListDao(MovieListActivity.this);
			  MovieItemDao itemDao = new MovieItemDao(MovieListActivity.this);
			  for(int i = 0 ; i < helper.getAllLists().size() ; i++)
			  {
			    // The current name is in the list too, so confirming without editing counts as a
			    // duplicate and shows the duplicate toast.
			    if(helper.getAllLists().get(i).name.equals(etNew.getText().toString())){
			      isOverlap = 1;
			      break;
				}
			  }
			  if(isOverlap == 0){
				  String newName = etNew.getText().toString();
				  SQLiteDatabase listDb = helper.listHelper.getDb();
				  // Both columns get the new name, keeping the id equal to the name. The query's
				  // placeholders bind the values as arguments.
				  listDb.execSQL("update mymovielist set my_list_name = ?, my_list_id = ? where my_list_name = ?;",
						  new String[] { newName, newName, currentPlaylistName });
				  listDb.close();
				  // MovieItem 테이블도 업데이트.
				  String renamedName = etNew.getText().toString();
				  SQLiteDatabase itemDb = itemDao.dbHelper.getWritableDb();
				  // Items refer to their list by name, so their item_list_id is rewritten as well.
				  // Without this step the renamed list would appear empty.
				  itemDb.execSQL("update mymovieitem set item_list_id = ? where item_list_id = ?;",
						  new String[] { renamedName, currentPlaylistName });
				  itemDb.close();
	              loadPlaylists();
	              myMovieListView.invalidateViews();
				  ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
			  }
			  else{
			    	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
					Toast.makeText(getApplicationContext(), "리스트 이름이 중복되었습니다.",	Toast.LENGTH_SHORT).show();
			  }
			}
	        // Reached on a successful rename or a duplicate; the input checks above return before
	        // it.
	        dialog.dismiss();
		  }
		  });
	      dialogbox.setNegativeButton("취소", new DialogInterface.OnClickListener() 
		  {
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
	          ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
			  dialog.dismiss();
		    }
		  });
		  AlertDialog alertDialog = dialogbox.create();
		  alertDialog.show();
		  Handler handler = new Handler();
		  handler.postDelayed(new Runnable() 
		  {
		    @Override
		    public void run() 
		    {
			  ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(etNew,0);
		    }
		  }, 150);
		  break;
	    }
		  // Same create flow as dialog 0, but launched from the playlist chooser. After a create
		  // or a duplicate it reopens dialog 12 so the new list can be picked at once.
		  case 10:
		  {
			  LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			  View v = li.inflate(R.layout.custom_dialog_listcreate,(ViewGroup)findViewById(R.id.layout_popup));
			  final EditText etNew = (EditText)v.findViewById(R.id.text_popup_name);
			  TextView description = (TextView)v.findViewById(R.id.txt_popup_description);
			  
			  AlertDialog.Builder dialogbox = new AlertDialog.Builder(MovieListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
			  dialogbox.setTitle("리스트 생성");
			  dialogbox.setView(v);
			  dialogbox.setPositiveButton("확인", new DialogInterface.OnClickListener()
			  {
			    @Override
			    public void onClick(DialogInterface dialog, int which)
			    {
				  String listName = etNew.getText().toString();
				  if(listName == null || listName.equals(""))
				  {
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
					Toast.makeText(getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
					return;
				  }
				  else if(listName.length() > 16)
				  {
	                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
					Toast.makeText(getApplicationContext(), "16글자 이내로 입력해 주세요.", Toast.LENGTH_SHORT).show();
					return;
	        	  }
			    if(TextUtils.isEmpty(listName))
			    {
		    	  ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
				  Toast.makeText(getApplicationContext(), "리스트 이름이 입력되지 않았습니다.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					String change_name = etNew.getText().toString();
					int isOverlap = 0;
					MovieListDao helper = new MovieListDao(getApplicationContext());
				  
					for(int i = 0 ; i < helper.getAllLists().size() ; i++)
					{
						// Same exact-match duplicate check as dialog 0.
						if(helper.getAllLists().get(i).name.equals(change_name) == true)
						{
							isOverlap = 1;
							break;
					    }
					}

					if(isOverlap == 0)
					{
						ContentValues newList = new ContentValues();
						newList.put("my_list_id", change_name);
						newList.put("my_list_name", change_name);
						newList.put("my_list_count", 0);
				  
						SQLiteDatabase db = helper.listHelper.getDb();
						long index = db.insert("mymovielist", null, newList);
						db.close();
				  
						if (index != -1)
						{
							// After a successful insert the playlists are reloaded and the
							// keyboard is hidden. No dismiss call is needed because the positive
							// button closes the dialog itself.
							loadPlaylists();
							((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
						}
				  	}
					else
					{
						((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
						Toast.makeText(getApplicationContext(), "리스트 이름이 중복되었습니다.", Toast.LENGTH_SHORT).show();
				  	}
					// Dialog 12 was removed before this dialog opened, so showDialog(12) builds it
					// again and it requeries the lists, including the one just created.
					removeDialog(10);
					showDialog(12);
				}
			  }
			  });
			  dialogbox.setNegativeButton("취소", new DialogInterface.OnClickListener() 
			  {
			    @Override
			    public void onClick(DialogInterface dialog, int which)
			    {
			      ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNew.getWindowToken(), 0);
				  // Cancelling also returns to the chooser rather than leaving the add flow.
				  removeDialog(10);
				  showDialog(12);
			    }
			  });
			  AlertDialog alertDialog = dialogbox.create();
			  alertDialog.show();
			  Handler handler = new Handler();
			  handler.postDelayed(new Runnable() 
			  {
			    @Override
			    public void run() 
			    {
				  ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(etNew,0);
			    }
			  }, 150);
			  break;
	    	  
		  }
		  // Item-action dialog, opened from a long press on either list. It offers add-to-playlist
		  // (to dialog 12), delete, or close, and is titled with selectedMovie.name.
		  case 11:
		  {
	        dialog = new Dialog(MovieListActivity.this);
	        dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.custom_photo_adddel);
            
            String containerName = selectedMovie.name;
            // Names longer than 26 characters are cut to 26 plus "...". On screens under 500 px
            // wide, anything over 13 characters is cut again. For example, a 30-character name
            // becomes 29 characters, then 16 on a narrow screen.
            if(containerName.length() > 26)
            	containerName = containerName.substring(0, 26) + "...";
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if(metrics.widthPixels < 500)
            {
            	if(containerName.length() > 13)
            		containerName = containerName.substring(0, 13) + "...";
            }
            dialog.setTitle(containerName);
            
            addToPlaylistText = (TextView)dialog.findViewById(R.id.text_addtomyphoto);
            deleteText = (TextView)dialog.findViewById(R.id.text_delete);
            dismissButton = (Button)dialog.findViewById(R.id.dialogdismiss);
	      
            addToPlaylistText.setText("나의 동영상에 추가");
            addToPlaylistText.setOnClickListener(new View.OnClickListener()
            {
        	  @Override
        	  public void onClick(View v)
        	  {
        		// Removing 11 before showing 12 makes the next long press rebuild dialog 11 with
        		// the new item's name.
        		removeDialog(11);
        	    showDialog(12);
        	  }
            });
	      
	        deleteText.setOnClickListener(new View.OnClickListener()
	        {
		      @Override
		      public void onClick(View v)
		      {
		    	removeDialog(11);
		    	String message = "'" + selectedMovie.name;
				// The confirm text depends on the tab: tab 0 deletes the file itself, while tab 1
				// only removes it from the playlist.
				if(currentTab == 0)
				  message += "'을 완전히 삭제합니다.";
				else
				  message += "'을 목록에서 삭제합니다.";
					
				AlertDialog.Builder adb = new AlertDialog.Builder(MovieListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				adb.setTitle("안내");
				adb.setMessage( message + "                                                     ");
		        adb.setPositiveButton("확인", new DialogInterface.OnClickListener()
				{		
				  @Override
				  public void onClick(DialogInterface dialog, int which) 
				  {
					  if(currentTab == 0)
					  {
				    	// Tab 0 path: selectedMovie.path joined directly with selectedFile.name,
				    	// both copied in the all-videos long press. The file is removed from the
				    	// adapter and the media library, then its entries are deleted from every
				    	// playlist by name.
				    	allMovieAdapter.removeByPath(selectedMovie.path+selectedFile.name);
			            MediaLibrary.deleteMedia((byte) 5, selectedMovie.path+selectedFile.name);
			    		allMovieListView.invalidateViews();
	        	        MovieItemDao db2 = new MovieItemDao(getApplicationContext());
	        	        db2.deleteByName(selectedMovie.name);
					  }
					  else
					  {
		                MovieItemDao db = new MovieItemDao(getApplicationContext());
                        // Tab 1 path: only this playlist row is deleted, matched by name, list id
                        // and row id, and the playlist it came from is reloaded.
                        db.deleteItem(selectedMovie.name, selectedMovie.listId, selectedMovie.id);
			    		loadPlaylistMovies(selectedMovie.listId);
			    		playlistMovieAdapter.notifyDataSetChanged();
					  }
		    		  Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
				   }	
				});
				adb.setNegativeButton("취소", null);
				adb.show();
		      }	   
		    });
	        dismissButton.setOnClickListener(new View.OnClickListener()
	        {
		      @Override
		      public void onClick(View v)
		      {
		    	removeDialog(11);
		      }		    
            });
			break;
		  }
		  // Playlist chooser used by both the single add from dialog 11 and the bulk add button.
		  // editMode decides which one a pick performs.
		  case 12:
		  {
        	dialog = new Dialog(MovieListActivity.this);
        	dialog.setCanceledOnTouchOutside(false);
       	    dialog.setContentView(R.layout.custom_photo_addltolist);
       	    dialog.setTitle("나의 동영상 목록에 추가");
       	    createPlaylistButton = (ImageButton)dialog.findViewById(R.id.btn_p2cpop_createmyphoto);
       	    TextView emptyText = (TextView)dialog.findViewById(R.id.text_pop_empty);
       	    dismissButton = (Button)dialog.findViewById(R.id.dialogdismiss);
       	  
       	    popupListView = (ListView)dialog.findViewById(R.id.list_pop_myphoto);
       	    createPlaylistButton.setOnClickListener(new View.OnClickListener()
       	    {
        	  @Override
        	  public void onClick(View v)
        	  {
        		// Dialog 12 is removed before dialog 10 opens so that it is rebuilt, with a fresh
        		// playlist query, when dialog 10 reopens it.
        		removeDialog(12);
        	    showDialog(10);
        	  }
       	    });
       	    popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
       	    {
       	      @Override
       	      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
       	      {
        	    // The tapped position indexes playlists, which this dialog filled in the same
        	    // order as the names shown in the popup.
        	    MovieList list = playlists.get(position);
        	    MovieItemDao addDb = new MovieItemDao(getApplicationContext());
        	    if(editMode)
        	    {
              	  if(currentTab == 0)
              	  {
              		// Bulk add from tab 0 inserts one mymovieitem row per checked video, mapping
              		// mediaId to the movie id, fileSize to size and extra to duration. It then
              		// leaves edit mode and clears the selections.
              		FileItem[] selectedFiles = allMovieAdapter.getSelectedMovies();
              		for(int i = 0; i < selectedFiles.length; i++)
              		{
	        		    ContentValues newItem = new ContentValues();
	        		    newItem.put("item_list_id",	list.name);
	        		    newItem.put("item_movie_id", (int)selectedFiles[i].mediaId);
	        		    newItem.put("item_movie_name", selectedFiles[i].name);
	        		    newItem.put("item_movie_path", selectedFiles[i].folder);
	        		    newItem.put("item_movie_size", ""+selectedFiles[i].fileSize);
	        		    newItem.put("item_movie_duration", selectedFiles[i].extra);
	        		    SQLiteDatabase db = addDb.dbHelper.getWritableDb();
	        		    db.insert("mymovieitem", null, newItem);
	        		    db.close();
              		}
              	    Toast.makeText(getApplicationContext(), selectedFiles.length + "개가 리스트에 추가되었습니다." , Toast.LENGTH_SHORT).show();
              	    editMode = false;
              	    applyEditMode();
              	    allMovieAdapter.setAllSelected(false);
              		playlistMovieAdapter.setAllSelected(false);
              		allMovieAdapter.notifyDataSetChanged();
                    quickMenu.setVisibility(View.INVISIBLE);
              	  }
              	  else
              	  {
          		    // Bulk add from tab 1 reassigns each checked item's listId to the target list
          		    // before inserting, so the copies land in the chosen list. The toast count is
          		    // read before setAllSelected resets it.
          		    for(int i = 0; i < movieListAdapter.getCount(); i++)
          		    {	
        		      MovieItem item = (MovieItem)movieListAdapter.getItem(i);
        		      if(item.checked)
        		      {
        		        item.listId = list.name;
        		        addDb.insert(item);
        		      }
        		    }
        		    Toast.makeText(getApplicationContext(), movieListAdapter.selectedCount + "개가 리스트에 추가되었습니다." , Toast.LENGTH_SHORT).show();
              	    // The target list is loaded into movieListAdapter first. Edit mode is then
              	    // turned off, and the open playlist is reloaded into playlistMovieAdapter and
              	    // attached, so the view ends on the playlist the user was in.
              	    loadMyListMovies(list.name);
              	    movieListAdapter.setAllSelected(false);
              	    movieListAdapter.notifyDataSetChanged();
              	    editMode = false;
              		applyEditMode();
            		// This branch runs only on tab 1. As with the prev button, the subtitle hidden
            		// by applyEditMode is shown again when viewLevel is 1.
            		if(currentTab != 0)
            		{
            			if(viewLevel != 0)
            			{
            				titleImage.setVisibility(View.GONE);
            				subtitleText.setVisibility(View.VISIBLE);
            			}
            		}
            		if(currentTab != 0)
            		{
            	      loadPlaylistMovies(currentPlaylistName);
              		  myMovieListView.setAdapter(playlistMovieAdapter);
            		}
              	  }
        	    }
        	    else
        	    {
        		    // Single add from dialog 11: one row built from selectedMovie. The toast
        		    // appears only when insert returned a real row id rather than -1.
        		    long seqNum;
	        		    ContentValues newItem = new ContentValues();
	        		    newItem.put("item_list_id",	list.name);
	        		    newItem.put("item_movie_id", selectedMovie.movieId);
	        		    newItem.put("item_movie_name",selectedMovie.name);
	        		    newItem.put("item_movie_path",	selectedMovie.path);
	        		    newItem.put("item_movie_size",   selectedMovie.size);
	        		    newItem.put("item_movie_duration", selectedMovie.duration);
	        		    SQLiteDatabase db = addDb.dbHelper.getWritableDb();
	        		    seqNum = db.insert("mymovieitem", null, newItem);
	        		    db.close();
	
	        		    if(seqNum != -1)
	        		      Toast.makeText(getApplicationContext(), "리스트에 추가되었습니다." , Toast.LENGTH_SHORT).show();
	        		    // When the item is added to the playlist it came from, that playlist is
	        		    // reloaded so the new copy appears right away.
	        		    if(list.name.equals(selectedMovie.listId))
	        		    {
	        		      loadPlaylistMovies(list.name);
	        		      playlistMovieAdapter.setAllSelected(false);
	        		      playlistMovieAdapter.notifyDataSetChanged();
	        		    }
        	    }
        	    // Removing dialog 12 after every pick makes the next opening requery the
        	    // playlists.
        	    removeDialog(12);
    		  }
       	    });   
          	dismissButton.setOnClickListener(new View.OnClickListener()
          	{
  		  	  @Override
  		  	  public void onClick(View v)
  		  	  {
  		  		  removeDialog(12);
  		  	  }		    
            });				 
          
	        // Same query as loadPlaylists, but the result goes only into this.playlists for the
	        // popup and playlistAdapter is not touched. itemCount counts each list's items by its
	        // name.
	        Context applicationContext = getApplicationContext();
	        MovieListDbHelper helper = new MovieListDbHelper(applicationContext);
	        SQLiteDatabase db = helper.openHelper.getReadableDatabase();

	        String sql = "select * from mymovielist;";
	        Cursor c = db.rawQuery(sql, null);
	        ArrayList<MovieList> listsInDB = new ArrayList<MovieList>();
	       
	        int records = c.getCount();
	        c.moveToFirst();

	        for(int i = 0; i < records; i++) 
	        {
	          MovieList item = new MovieList();
	          c.getInt(c.getColumnIndex("_id"));
	          item.listId = c.getString(c.getColumnIndex("my_list_id"));
	          item.name = c.getString(c.getColumnIndex("my_list_name"));
	          MovieItemDao checkDao = new MovieItemDao(applicationContext);
	          item.itemCount = checkDao.countByListId(item.name);
	          listsInDB.add(item);
	          c.moveToNext();
	        }  
	        c.close();
	        db.close();
	        playlists= listsInDB;
	       
	        ArrayList<String> playlistNames = new ArrayList<String>();
	        for(int i = 0; i < playlists.size(); i++)
	        {
	          playlistNames.add(playlists.get(i).name);
	        }	      
      	    // The popup rows are the list names in query order, which matches the order of
      	    // playlists used by the click handler above.
      	    popupListView.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item_activated, playlistNames));
      	     
          break;
		  }
		  // Playlist-action dialog for currentPlaylistName, which the long press set just before.
		  // Rename goes to dialog 1, delete asks for confirmation, and close removes it.
		  case 13:
		  {
	        dialog = new Dialog(MovieListActivity.this);
	        dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.custom_photo_adddel);    
            
            String containerName = currentPlaylistName;
            // Applies the same 26-character and narrow-screen 13-character title truncation as
            // dialog 11.
            if(containerName.length() > 26)
            	containerName = containerName.substring(0, 26) + "...";
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if(metrics.widthPixels < 500)
            {
            	if(containerName.length() > 13)
            		containerName = containerName.substring(0, 13) + "...";
            }
            dialog.setTitle(containerName);
           
            addToPlaylistText = (TextView)dialog.findViewById(R.id.text_addtomyphoto);
            deleteText = (TextView)dialog.findViewById(R.id.text_delete);
            dismissButton = (Button)dialog.findViewById(R.id.dialogdismiss);
            
            addToPlaylistText.setText("이름 바꾸기"); 
            addToPlaylistText.setOnClickListener(new View.OnClickListener()
            {
              @Override
              public void onClick(View v)
              {
        	    // Dialog 1 reads currentPlaylistName for its prefilled text, so the name stays as
        	    // the long press set it.
        	    removeDialog(13);
        	    showDialog(1);
              }
            });
	        deleteText.setOnClickListener(new View.OnClickListener()
	        {
		      @Override
		      public void onClick(View v)
		      {
		    	removeDialog(13);
				AlertDialog.Builder adb = new AlertDialog.Builder(MovieListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				adb.setTitle("안내");
				adb.setMessage("'" + currentPlaylistName + "'을 완전히 삭제합니다." + "                                                     ");
		        adb.setPositiveButton("확인", new DialogInterface.OnClickListener()
				{		
		          @Override
				  public void onClick(DialogInterface dialog, int which) 
				  {
                    MovieItemDao deleteIndexDao = new MovieItemDao(getApplicationContext());
                    Context appContext = getApplicationContext();
                    MovieListDbHelper helper = new MovieListDbHelper(appContext);
	
                    // A list with items has them deleted first. If deleteByListId returns -1, the
                    // handler refreshes, shows the toast and returns here without deleting the
                    // mymovielist row. Any other result falls through to deleting that row.
                    if(deleteIndexDao.countByListId(currentPlaylistName) > 0)
                    {
                      if(deleteIndexDao.deleteByListId(currentPlaylistName) == -1)
                      {
                        loadPlaylists();
                        myMovieListView.invalidateViews();
                        Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
                        return;
                      }
                    }
	
					// The row is deleted by my_list_id, which holds the list name because create
					// and rename write the name to both columns.
					String sql = "my_list_id=?";
					SQLiteDatabase db = helper.getDb();
					db.delete("mymovielist", sql, new String[] { currentPlaylistName });
					db.close();
					loadPlaylists();
                    myMovieListView.invalidateViews();
                    Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();			  
				  }	
		        });
				adb.setNegativeButton("취소", null);
				adb.show();
		      }
			
			});
			dismissButton.setOnClickListener(new View.OnClickListener()
			{
			  @Override
			  public void onClick(View v)
			  {
				removeDialog(13);
            }  
        });
			// Returned right away; the managed dialog stays cached until one of its handlers calls
			// removeDialog(13).
			return dialog;
		  }
			default:
	    		dialog = null;
		    	break;
      }
                
      return dialog;
    }
	
    public void ONCLICK_DIALOG(View v)
    {
      switch(v.getId())
      {
        case R.id.long_button1:
          throw null;
          
        case R.id.long_button2:
          throw null;
      }    
    }
    
    public void ONCLICK_DIALOG_ADD_LIST(View v)
    {
      switch(v.getId())
      {
        case R.id.add_list_button1:
          throw null;
      }
    }

    public void ONCLICK_DIALOG_MYLIST(View v)
    {
      switch(v.getId())
      {      
        case R.id.long_button2_mylist:
          throw null;
      }
    }    
    
    // Replaces playlistMovieAdapter's items with the rows stored under this list name and sets
    // viewLevel to 1. It does not notify the adapter, so callers attach it, notify it or
    // invalidate the views afterwards.
    public void loadPlaylistMovies(String listname)
    {
	  MovieItemDao db = new MovieItemDao(getApplicationContext());
	  List<MovieItem> items = db.findByListId(listname);
	  if(playlistMovieAdapter.items.size() > 0)
	    playlistMovieAdapter.items.clear();

	  if(items.size() > 0)
	  {
	    int tempSize = items.size();
	    for(int i = 0; i < tempSize; i++)
	    {
	      playlistMovieAdapter.items.add(items.get(i));
	    }
	  }
      viewLevel = 1;
    }

    // Static so other code can refresh the playlists without an activity reference. It reads
    // appContext and the static adapter and views, so it only works after onCreate has set them.
    public static void loadPlaylists()
    {
      Context appContext = MovieListActivity.appContext;
      MovieListDbHelper helper = new MovieListDbHelper(appContext);
      SQLiteDatabase db = helper.openHelper.getReadableDatabase();

      String sql = "select * from mymovielist;";
      Cursor c = db.rawQuery(sql, null);
      ArrayList<MovieList> listsInDB = new ArrayList<MovieList>();
     
      int records = c.getCount();
      c.moveToFirst();

      for(int i = 0; i < records; i++) 
      {
        MovieList item = new MovieList();
        c.getInt(c.getColumnIndex("_id"));
        item.listId = c.getString(c.getColumnIndex("my_list_id"));
        item.name = c.getString(c.getColumnIndex("my_list_name"));
        MovieItemDao checkDao = new MovieItemDao(appContext);
        // Each list's item count is taken by counting mymovieitem rows whose list id equals the
        // list's name.
        item.itemCount = checkDao.countByListId(item.name);
        listsInDB.add(item);
        c.moveToNext();
      }  
      c.close();
      db.close();

      // The folders list is rebuilt from scratch each call, and either the list or the empty text
      // is shown. The adapter is not notified here, which callers handle by setAdapter or
      // invalidateViews.
      if(playlistAdapter.folders.size() > 0)
        playlistAdapter.folders.clear();
      if(listsInDB.size() > 0)
      {
        emptyMyMovieText.setVisibility(View.GONE);
        myMovieListView.setVisibility(View.VISIBLE);
        int tempSize = listsInDB.size();
        for(int i = 0; i < tempSize; i++)
        {
          playlistAdapter.folders.add(listsInDB.get(i));
        }
      }
      else
      {
        emptyMyMovieText.setVisibility(View.VISIBLE);
        myMovieListView.setVisibility(View.GONE);
      }

    }
    
    // Same load as loadPlaylistMovies but into movieListAdapter, the edit-mode list without a back
    // row. It leaves viewLevel unchanged.
    public void loadMyListMovies(String listName)
    {
      int numItems;
      MovieItemDao db = new MovieItemDao(getApplicationContext());
      List<MovieItem> items = db.findByListId(listName);
      if(movieListAdapter.items.size() > 0)
        movieListAdapter.items.clear();

      if(items.size() > 0)
      {
        numItems = items.size();
        for(int i = 0; i < numItems; i++)
        {
          movieListAdapter.items.add(items.get(i));
        }
      }
      
    }

	// Edit mode swaps the top and menu bars for the prev and select-all controls and resets the
	// count label to zero. The edit bar stays hidden until something is checked. Leaving edit mode
	// always hides the subtitle, so callers inside a playlist show it again afterwards.
	public final void applyEditMode() {
		if (editMode) {
			prevButton.setVisibility(View.VISIBLE);
			selectAllButton.setVisibility(View.VISIBLE);

			homeButton.setVisibility(View.GONE);
			titleImage.setVisibility(View.GONE);
			subtitleText.setVisibility(View.GONE);
			editMenuBar.setVisibility(View.GONE);

			topMenuBar.setVisibility(View.GONE);
			menuBar.setVisibility(View.GONE);

			selectionStateText.setVisibility(View.VISIBLE);

			selectAllButton.setBackgroundResource(R.drawable.xml_btn_choice);
			selectionStateText.setText("0 개를 선택하셨습니다.");
		} else {
			prevButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.GONE);

			homeButton.setVisibility(View.VISIBLE);
			titleImage.setVisibility(View.VISIBLE);
			subtitleText.setVisibility(View.GONE);
			editMenuBar.setVisibility(View.GONE);

			topMenuBar.setVisibility(View.VISIBLE);
			menuBar.setVisibility(View.VISIBLE);

			selectionStateText.setVisibility(View.GONE);
		}

	}

	// The Back key unwinds one layer at a time: first the quick menu, then edit mode, then an open
	// playlist on tab 1. Only after that does it close the screen. Other keys go to the default
	// handling.
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		if (key == KeyEvent.KEYCODE_BACK) {
			if (quickMenu.getVisibility() == View.VISIBLE) {
				quickMenu.setVisibility(View.INVISIBLE);
				// Returning false without calling super means this press only closes the menu and
				// the activity's default back handling does not run.
				return false;
			}
			quickMenu.setVisibility(View.INVISIBLE);
			// Leaving edit mode inside a playlist reattaches playlistMovieAdapter in place of the
			// edit-mode list, as the prev button does.
			if (editMode) {
				editMode = false;
				applyEditMode();
				if (currentTab != 0) {
					if (viewLevel != 0) {
						titleImage.setVisibility(View.GONE);
						subtitleText.setVisibility(View.VISIBLE);
						loadPlaylistMovies(currentPlaylistName);
						myMovieListView.setAdapter(playlistMovieAdapter);
					}
				}
				allMovieAdapter.setAllSelected(false);
				allMovieAdapter.notifyDataSetChanged();
				playlistMovieAdapter.setAllSelected(false);
				playlistMovieAdapter.notifyDataSetChanged();
			} else {
				if (currentTab != 0)
					if (currentTab == 1) {
						// On tab 1 inside a playlist, Back returns to the playlists and disables
						// the edit button rather than closing. At viewLevel 0 it falls through to
						// finish().
						if (viewLevel == 1) {
							viewLevel = 0;
							addListButton.setVisibility(View.VISIBLE);
							addListLayout.setVisibility(View.VISIBLE);
							titleImage.setVisibility(View.VISIBLE);
							subtitleText.setVisibility(View.GONE);
							loadPlaylists();
							myMovieListView.setAdapter(playlistAdapter);
							myMovieListView.invalidateViews();
							editButton.setEnabled(false);
							editButton.getBackground().setAlpha(170);
							return false;
						}
					} else {
						// A currentTab other than 0 or 1 neither navigates nor finishes.
						return false;
					}
				this.finish();
			}
			return false;
		}
		return super.onKeyDown(key, event);
	}

}
