/*
 * Runs a music browser screen whose pages sit in one ViewFlipper: all songs, named lists, a
 * late-music list, albums, artists, genres and search results, each bound to its own adapter. Two
 * fields steer it: currentTab says which page or drill-down level is showing, and mode picks the
 * normal, edit or search layout that updateLayoutForMode draws. Taps arrive through
 * buttonListener, itemClickListener and itemLongClickListener. These edit adapter rows, start or
 * stop the static PlaybackController and open the numbered dialogs built in onCreateDialog. Named
 * lists are rows of the mymusic table in the list adapter's store, and a long press must fill
 * pendingEntry before dialog 3 leads on to dialog 1.
 */
package com.eltara.slink.p2c.music;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.PageActivity;
import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.media.MediaLibrary;
import app.media2.PlaybackController;
import app.music.model.MusicItem;
import app.music.store.MusicStore;
import app.playlist.ui.AddPlaylistListener;
import app.playlist.ui.AlbumAdapter;
import app.playlist.ui.ArtistAdapter;
import app.playlist.ui.CloseDialogListener;
import app.playlist.ui.DeleteMusicListListener;
import app.playlist.ui.DeleteSelectedListener;
import app.playlist.ui.DismissKeyboardListener;
import app.playlist.ui.GenreAdapter;
import app.playlist.ui.ItemAdapter;
import app.playlist.ui.PlaylistAdapter;
import app.playlist.ui.RenamePlaylistListener;
import app.playlist.ui.ShowKeyboardDelayRunnable;
import app.playlist.ui.ShowKeyboardRunnable;
import app.util.StringUtil;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.movie.MovieListActivity;
import com.eltara.slink.p2c.photo.PhotoListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends PageActivity {
    /**
     * Its children are picked by index everywhere: 0 all songs, 1 named lists, 2 the late-music
     * list, 3 albums, 4 artists, 5 genres, 6 search results. buttonListener, onKeyDown and
     * onCreate all rely on this order, so reordering the layout's children means changing every
     * setDisplayedChild call to match.
     */
    public ViewFlipper viewFlipper;
    /**
     * Single click handler shared by every button that onCreate registers; it branches on the
     * clicked view's id. A new button needs both a setOnClickListener call in onCreate and a case
     * here, or its taps are ignored. Most tab cases follow the same recipe: return to NORMAL mode,
     * clear checks, redraw the layout, stop playback, hide the control panel, highlight one menu
     * button and flip to that tab's page.
     */
    public View.OnClickListener buttonListener = new View.OnClickListener() {
        // Keeps the most recent query result from the total-song and late-music cases. Their copy
        // loops index through this field, so it has to be assigned from the local result before
        // the loop runs.
        public FileItem[] list = null;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Returns to MainPage. FLAG_ACTIVITY_CLEAR_TOP brings an existing MainPage
                // instance forward and clears the activities above it, and finish() ends this
                // screen directly.
                case R.id.btn_home: {
                    quickMenu.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(MusicListActivity.this, MainPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
                case R.id.btn_menu: {
                    // Each tap flips the quick menu between VISIBLE and INVISIBLE. Most other
                    // cases, the list handlers and Back hide it again, so it does not stay over a
                    // page that has changed.
                    int visibility = quickMenu.getVisibility();
                    quickMenu.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
                break;
                case R.id.btnPlay: {
                    // Pauses or resumes the shared player according to the static playing flag.
                    // The flag only changes when a player exists, but the icon is swapped either
                    // way, so with no player a tap only alternates the icon.
                    if (PlaybackController.playing) {
                        if (PlaybackController.player != null) {
                            PlaybackController.player.pause();
                            PlaybackController.playing = false;
                        }
                        playButton.setBackgroundResource(R.drawable.play);
                    } else {
                        if (PlaybackController.player != null) {
                            PlaybackController.player.start();
                            PlaybackController.playing = true;
                        }
                        playButton.setBackgroundResource(R.drawable.pause);
                    }
                }
                break;
                case R.id.btn_total_song: {
                    // Guarded so that a repeat tap on the all-songs page, while it is already
                    // shown, does nothing at all: no re-query, no playback stop and no selection
                    // reset.
                    if (currentTab != Tab.ALL_MUSIC) {
                        mode = Mode.NORMAL;
                        quickMenu.setVisibility(View.INVISIBLE);
                        resetAdapterSelection();
                        updateLayoutForMode();
                        titleImage.setVisibility(View.VISIBLE);
                        subtitleText.setVisibility(View.GONE);
                        PlaybackController.stopPlayback();
                        controlPanel.setVisibility(View.GONE);
                        totalSongButton.setBackgroundResource(R.drawable.menu_total_music_s);
                        myAlbumButton.setBackgroundResource(R.drawable.xml_btn_menu_my_music);
                        lateMusicButton.setBackgroundResource(R.drawable.xml_btn_menu_late_music);
                        albumButton.setBackgroundResource(R.drawable.xml_btn_menu_album);
                        artistButton.setBackgroundResource(R.drawable.xml_btn_menu_artist);
                        genreButton.setBackgroundResource(R.drawable.xml_btn_menu_genre);
                        viewFlipper.setDisplayedChild(0);
                        currentTab = Tab.ALL_MUSIC;
                        // Edit availability is decided from the rows the adapter holds before the
                        // query below refills it. An empty adapter disables the button and dims
                        // its background to alpha 170 out of 255.
                        if (allSongAdapter.items.size() <= 0) {
                            editButton.setEnabled(false);
                            editButton.getBackground().setAlpha(170);
                        } else {
                            editButton.setEnabled(true);
                            editButton.getBackground().setAlpha(255);
                        }
                        // Same call that onCreate uses for the first fill: no selection, query
                        // code 6 and id -1. A null result skips the clear, so the previous rows
                        // stay, and notifyDataSetChanged still runs.
                        FileItem[] result = MediaLibrary.queryMedia(null, (byte) 6, -1L);
                        list = result;
                        if (result != null) {
                            int length = result.length;
                            allSongAdapter.clear();

                            for (int i = 0; i < length; i++) {
                                allSongAdapter.items.add(list[i]);
                            }
                        }
                        allSongAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case R.id.btn_my_album: {
                    // Runs even when MY_ALBUM is already showing. It therefore always reloads the
                    // list names from the store. If a list was open, it also closes it by showing
                    // listLayout and hiding the detail view further down.
                    playListAdapter.items.clear();
                    getBaseContext();
                    playListAdapter.loadItems();
                    playListAdapter.notifyDataSetChanged();
                    // An empty store swaps the list view for the empty-state text. The same check
                    // follows list creation and list deletion in the dialogs.
                    if (playListAdapter.getCount() < 1) {
                        emptyPlayListText.setVisibility(View.VISIBLE);
                        playListView.setVisibility(View.GONE);
                    } else {
                        emptyPlayListText.setVisibility(View.GONE);
                        playListView.setVisibility(View.VISIBLE);
                    }
                    mode = Mode.NORMAL;
                    quickMenu.setVisibility(View.INVISIBLE);
                    resetAdapterSelection();
                    updateLayoutForMode();
                    titleImage.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.GONE);
                    PlaybackController.stopPlayback();
                    controlPanel.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    playListDetailView.setVisibility(View.INVISIBLE);
                    totalSongButton.setBackgroundResource(R.drawable.xml_btn_menu_total_music);
                    myAlbumButton.setBackgroundResource(R.drawable.menu_my_music_s);
                    lateMusicButton.setBackgroundResource(R.drawable.xml_btn_menu_late_music);
                    albumButton.setBackgroundResource(R.drawable.xml_btn_menu_album);
                    artistButton.setBackgroundResource(R.drawable.xml_btn_menu_artist);
                    genreButton.setBackgroundResource(R.drawable.xml_btn_menu_genre);
                    viewFlipper.setDisplayedChild(1);
                    currentTab = Tab.MY_ALBUM;
                    // Edit stays off on the page of lists; itemClickListener enables it once a
                    // list is opened.
                    editButton.setEnabled(false);
                    editButton.getBackground().setAlpha(170);
                    quickMenu.setVisibility(View.INVISIBLE);
                }
                break;
                case R.id.btn_late_music: {
                    // Guarded like the total-song case, so a repeat tap leaves the page and
                    // playback untouched.
                    if (currentTab != Tab.LATE_MUSIC) {
                        mode = Mode.NORMAL;
                        resetAdapterSelection();
                        quickMenu.setVisibility(View.INVISIBLE);
                        updateLayoutForMode();
                        titleImage.setVisibility(View.VISIBLE);
                        subtitleText.setVisibility(View.GONE);
                        PlaybackController.stopPlayback();
                        controlPanel.setVisibility(View.GONE);
                        totalSongButton.setBackgroundResource(R.drawable.xml_btn_menu_total_music);
                        myAlbumButton.setBackgroundResource(R.drawable.xml_btn_menu_my_music);
                        lateMusicButton.setBackgroundResource(R.drawable.menu_late_music_s);
                        albumButton.setBackgroundResource(R.drawable.xml_btn_menu_album);
                        artistButton.setBackgroundResource(R.drawable.xml_btn_menu_artist);
                        genreButton.setBackgroundResource(R.drawable.xml_btn_menu_genre);
                        viewFlipper.setDisplayedChild(2);
                        // Edit is enabled before the query. It is disabled again after the query
                        // only if the refreshed adapter is empty.
                        editButton.setEnabled(true);
                        editButton.getBackground().setAlpha(255);
                        currentTab = Tab.LATE_MUSIC;
                        // Query code 14 with no selection and id -1 fills this page. As with the
                        // all-songs page, a null result keeps the previous rows.
                        FileItem[] result = MediaLibrary.queryMedia(null, (byte) 14, -1L);
                        list = result;
                        if (result != null) {
                            int length = result.length;
                            lateMusicAdapter.clear();

                            for (int j = 0; j < length; j++) {
                                lateMusicAdapter.items.add(list[j]);
                            }
                        }
                        lateMusicAdapter.notifyDataSetChanged();
                        if (lateMusicAdapter.items.size() <= 0) {
                            editButton.setEnabled(false);
                            editButton.getBackground().setAlpha(170);
                        }
                    }
                }
                break;
                case R.id.btn_album: {
                    // The album, artist and genre cases have no guard. Tapping the category that
                    // is already shown still leaves an open detail list: the category list is made
                    // visible and the detail list hidden. The category adapters themselves are not
                    // reloaded here.
                    mode = Mode.NORMAL;
                    resetAdapterSelection();
                    quickMenu.setVisibility(View.INVISIBLE);
                    updateLayoutForMode();
                    titleImage.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.GONE);
                    PlaybackController.stopPlayback();
                    controlPanel.setVisibility(View.GONE);
                    currentTab = Tab.ALBUM;
                    albumView.setVisibility(View.VISIBLE);
                    albumDetailView.setVisibility(View.INVISIBLE);
                    totalSongButton.setBackgroundResource(R.drawable.xml_btn_menu_total_music);
                    myAlbumButton.setBackgroundResource(R.drawable.xml_btn_menu_my_music);
                    lateMusicButton.setBackgroundResource(R.drawable.xml_btn_menu_late_music);
                    albumButton.setBackgroundResource(R.drawable.menu_album_s);
                    artistButton.setBackgroundResource(R.drawable.xml_btn_menu_artist);
                    genreButton.setBackgroundResource(R.drawable.xml_btn_menu_genre);
                    viewFlipper.setDisplayedChild(3);
                    currentTab = Tab.ALBUM;
                    editButton.setEnabled(false);
                    editButton.getBackground().setAlpha(170);
                }
                break;
                case R.id.btn_artist: {
                    mode = Mode.NORMAL;
                    resetAdapterSelection();
                    quickMenu.setVisibility(View.INVISIBLE);
                    updateLayoutForMode();
                    titleImage.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.GONE);
                    PlaybackController.stopPlayback();
                    controlPanel.setVisibility(View.GONE);
                    currentTab = Tab.ARTIST;
                    artistView.setVisibility(View.VISIBLE);
                    artistDetailView.setVisibility(View.INVISIBLE);
                    totalSongButton.setBackgroundResource(R.drawable.xml_btn_menu_total_music);
                    myAlbumButton.setBackgroundResource(R.drawable.xml_btn_menu_my_music);
                    lateMusicButton.setBackgroundResource(R.drawable.xml_btn_menu_late_music);
                    albumButton.setBackgroundResource(R.drawable.xml_btn_menu_album);
                    artistButton.setBackgroundResource(R.drawable.menu_artist_s);
                    genreButton.setBackgroundResource(R.drawable.xml_btn_menu_genre);
                    viewFlipper.setDisplayedChild(4);
                    currentTab = Tab.ARTIST;
                    editButton.setEnabled(false);
                    editButton.getBackground().setAlpha(170);
                }
                break;
                case R.id.btn_genre: {
                    mode = Mode.NORMAL;
                    resetAdapterSelection();
                    quickMenu.setVisibility(View.INVISIBLE);
                    updateLayoutForMode();
                    titleImage.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.GONE);
                    PlaybackController.stopPlayback();
                    controlPanel.setVisibility(View.GONE);
                    currentTab = Tab.GENRE;
                    genreView.setVisibility(View.VISIBLE);
                    genreDetailView.setVisibility(View.INVISIBLE);
                    totalSongButton.setBackgroundResource(R.drawable.xml_btn_menu_total_music);
                    myAlbumButton.setBackgroundResource(R.drawable.xml_btn_menu_my_music);
                    lateMusicButton.setBackgroundResource(R.drawable.xml_btn_menu_late_music);
                    albumButton.setBackgroundResource(R.drawable.xml_btn_menu_album);
                    artistButton.setBackgroundResource(R.drawable.xml_btn_menu_artist);
                    genreButton.setBackgroundResource(R.drawable.menu_genre_s);
                    viewFlipper.setDisplayedChild(5);
                    currentTab = Tab.GENRE;
                    editButton.setEnabled(false);
                    editButton.getBackground().setAlpha(170);
                }
                break;
                case R.id.btnAdd: {
                    // Dialog 1 opened without arguments means a batch add. It takes the checked
                    // rows of the current tab's adapter, not a single long-pressed song.
                    showDialog(1, null);
                }
                break;
                case R.id.btnDel: {
                    // In an open named list, delete removes the checked entries from that list
                    // after confirmation. On other tabs, deleteSelectedSongs asks for confirmation
                    // and its OK goes to DeleteSelectedListener. Both branches stop playback right
                    // after the dialog is shown, before the user answers.
                    if (currentTab == Tab.MY_ALBUM_DETAIL) {
                        confirmDeletePlaylistSongs();
                        PlaybackController.stopPlayback();
                        controlPanel.setVisibility(View.GONE);
                    } else {
                        deleteSelectedSongs(MusicListActivity.this);
                        PlaybackController.stopPlayback();
                        controlPanel.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.btn_edit: {
                    // Enters or leaves edit mode with the select-all state cleared. savedTab is
                    // copied from currentTab so that btnPrev and Back can restore it; edit mode
                    // itself does not change currentTab.
                    allSelected = false;
                    selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                    allSelected = false;
                    selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                    resetAdapterSelection();
                    quickMenu.setVisibility(View.INVISIBLE);
                    PlaybackController.stopPlayback();
                    controlPanel.setVisibility(View.GONE);
                    savedTab = currentTab;
                    // detail lists drop their leading "back" row while editing and get it back
                    // when edit mode is left
                    if (currentTab == Tab.MY_ALBUM_DETAIL) {
                        // mode still holds its value from before this tap. EDIT means edit mode is
                        // being left, so the placeholder row goes back at index 0; otherwise it is
                        // removed. checkMode comes out true only when edit mode is being entered.
                        // With 5 songs plus the placeholder, entering leaves 5 rows and leaving
                        // restores 6.
                        if (mode == Mode.EDIT) myAlbumDetailAdapter.items.add(0, new FileItem());
                        else myAlbumDetailAdapter.items.remove(0);
                        myAlbumDetailAdapter.checkMode = mode != Mode.EDIT;
                        myAlbumDetailAdapter.notifyDataSetChanged();
                    } else if (currentTab == Tab.ALBUM_DETAIL) {
                        if (mode == Mode.EDIT) albumDetailAdapter.items.add(0, new FileItem());
                        else albumDetailAdapter.items.remove(0);
                        albumDetailAdapter.checkMode = mode != Mode.EDIT;
                        albumDetailAdapter.notifyDataSetChanged();
                    } else if (currentTab == Tab.ARTIST_DETAIL) {
                        if (mode == Mode.EDIT) artistDetailAdapter.items.add(0, new FileItem());
                        else artistDetailAdapter.items.remove(0);
                        artistDetailAdapter.checkMode = mode != Mode.EDIT;
                        artistDetailAdapter.notifyDataSetChanged();
                    } else if (currentTab == Tab.GENRE_DETAIL) {
                        if (mode == Mode.EDIT) genreDetailAdapter.items.add(0, new FileItem());
                        else genreDetailAdapter.items.remove(0);
                        genreDetailAdapter.checkMode = mode != Mode.EDIT;
                        genreDetailAdapter.notifyDataSetChanged();
                    }
                    // The edit button toggles: pressing it in edit mode leaves edit mode.
                    if (mode == Mode.EDIT) {
                        mode = Mode.NORMAL;
                        updateLayoutForMode();
                    } else {
                        mode = Mode.EDIT;
                        updateLayoutForMode();
                    }
                }
                break;
                case R.id.btn_bottom_add: {
                    // Bottom-bar twin of btnAdd, shown only in edit mode. It hides the quick menu,
                    // then opens dialog 1 without arguments.
                    quickMenu.setVisibility(View.INVISIBLE);
                    showDialog(1, null);
                }
                break;
                case R.id.btn_bottom_del: {
                    // Bottom-bar twin of btnDel. In the named-list branch playback is left alone,
                    // while the other branch stops it and hides the control panel.
                    quickMenu.setVisibility(View.INVISIBLE);
                    if (currentTab == Tab.MY_ALBUM_DETAIL) {
                        confirmDeletePlaylistSongs();
                    } else {
                        deleteSelectedSongs(MusicListActivity.this);
                        PlaybackController.stopPlayback();
                        controlPanel.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.btnSelect: {
                    // Toggles check-all for the current tab's adapter, then hides the control
                    // panel and the quick menu.
                    toggleSelectAll();
                    controlPanel.setVisibility(View.GONE);
                    quickMenu.setVisibility(View.INVISIBLE);
                }
                break;
                case R.id.btnPrev: {
                    // Back arrow, shown in edit and search modes. Leaving search restores the page
                    // for savedTab; leaving edit puts each detail list's placeholder row back.
                    // Both paths then reset selection and return to NORMAL. updateLayoutForMode at
                    // the end sets the title image and subtitle again from currentTab, so that
                    // call decides what finally shows.
                    quickMenu.setVisibility(View.INVISIBLE);
                    PlaybackController.stopPlayback();
                    if (mode == Mode.SEARCH) {
                        searchView.setVisibility(View.GONE);
                        enterText.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        // Each saved tab maps to its page index. A detail tab returns to the page
                        // that holds its category. There the detail list is still the visible one,
                        // because search mode does not touch those list views.
                        if (savedTab == Tab.ALL_MUSIC) {
                            titleImage.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.VISIBLE);
                            viewFlipper.setDisplayedChild(0);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.MY_ALBUM) {
                            titleImage.setVisibility(View.VISIBLE);
                            subtitleText.setVisibility(View.GONE);
                            viewFlipper.setDisplayedChild(1);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.MY_ALBUM_DETAIL) {
                            viewFlipper.setDisplayedChild(1);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.LATE_MUSIC) {
                            titleImage.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.VISIBLE);
                            viewFlipper.setDisplayedChild(2);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.ALBUM) {
                            titleImage.setVisibility(View.VISIBLE);
                            subtitleText.setVisibility(View.GONE);
                            viewFlipper.setDisplayedChild(3);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.ALBUM_DETAIL) {
                            titleImage.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.VISIBLE);
                            viewFlipper.setDisplayedChild(3);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.ARTIST) {
                            titleImage.setVisibility(View.VISIBLE);
                            subtitleText.setVisibility(View.GONE);
                            viewFlipper.setDisplayedChild(4);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.ARTIST_DETAIL) {
                            titleImage.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.VISIBLE);
                            viewFlipper.setDisplayedChild(4);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.GENRE) {
                            titleImage.setVisibility(View.VISIBLE);
                            subtitleText.setVisibility(View.GONE);
                            viewFlipper.setDisplayedChild(5);
                            currentTab = savedTab;
                        } else if (savedTab == Tab.GENRE_DETAIL) {
                            titleImage.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.VISIBLE);
                            viewFlipper.setDisplayedChild(5);
                            currentTab = savedTab;
                        } else {
                            // Any other saved value only restores currentTab, and the flipper
                            // stays on the search page.
                            currentTab = savedTab;
                        }
                    } else if (mode == Mode.EDIT) {
                        // Entering edit mode removed the detail list's placeholder row, so it is
                        // put back at index 0 before checks and checkMode are cleared. The flat
                        // song lists never had one.
                        if (currentTab == Tab.MY_ALBUM_DETAIL) {
                            myAlbumDetailAdapter.items.add(0, new FileItem());
                            myAlbumDetailAdapter.checkMode = false;
                            myAlbumDetailAdapter.setAllChecked(false);
                            myAlbumDetailAdapter.notifyDataSetChanged();
                        } else if (currentTab == Tab.ALBUM_DETAIL) {
                            albumDetailAdapter.items.add(0, new FileItem());
                            albumDetailAdapter.checkMode = false;
                            albumDetailAdapter.setAllChecked(false);
                            albumDetailAdapter.notifyDataSetChanged();
                        } else if (currentTab == Tab.ARTIST_DETAIL) {
                            artistDetailAdapter.items.add(0, new FileItem());
                            artistDetailAdapter.checkMode = false;
                            artistDetailAdapter.setAllChecked(false);
                            artistDetailAdapter.notifyDataSetChanged();
                        } else if (currentTab == Tab.GENRE_DETAIL) {
                            genreDetailAdapter.items.add(0, new FileItem());
                            genreDetailAdapter.checkMode = false;
                            genreDetailAdapter.setAllChecked(false);
                            genreDetailAdapter.notifyDataSetChanged();
                        }
                        currentTab = savedTab;
                    }
                    // Common exit for both modes: the select button shows its unchosen image, the
                    // main adapters are unchecked and the layout returns to NORMAL.
                    selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                    allSelected = false;
                    mode = Mode.NORMAL;
                    resetAdapterSelection();
                    controlPanel.setVisibility(View.GONE);
                    updateLayoutForMode();
                }
                break;
                case R.id.btnSearch: {
                    quickMenu.setVisibility(View.INVISIBLE);
                    mode = Mode.SEARCH;
                    // savedTab is recorded before updateLayoutForMode, because in SEARCH mode that
                    // call sets currentTab to SEARCH. Swapping the two lines would store SEARCH,
                    // and leaving search would then not return to the earlier page.
                    savedTab = currentTab;
                    resetAdapterSelection();
                    searchEdit.setText("");
                    updateLayoutForMode();
                    viewFlipper.setDisplayedChild(6);
                    // Each search starts from an empty state: results cleared and only the prompt
                    // text visible. The results list and the empty message stay hidden until
                    // searchTask reports.
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                    searchView.setVisibility(View.GONE);
                    enterText.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                break;
                case R.id.btnFind: {
                    // Requires at least two characters, and the length check also covers the empty
                    // string. "a" gets the toast and a reset to the prompt state, while "ab"
                    // starts a search.
                    if (searchEdit.getText().toString().equals("") || searchEdit.getText().toString().length() < 2) {
                        Toast.makeText(getBaseContext(), "2자이상 입력하십시오.", Toast.LENGTH_SHORT).show();
                        quickMenu.setVisibility(View.INVISIBLE);
                        searchAdapter.clear();
                        searchAdapter.notifyDataSetChanged();
                        searchView.setVisibility(View.GONE);
                        enterText.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        quickMenu.setVisibility(View.INVISIBLE);
                        // The query runs on its own thread through searchTask, which posts its
                        // results back with runOnUiThread; each tap starts a new thread. The
                        // keyboard is hidden right away, without waiting for results.
                        viewFlipper.setDisplayedChild(6);
                        new Thread(searchTask).start();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                }
                break;
                case R.id.btnQuickMusic: {
                    // Quick-menu shortcut to the all-songs page, and it does nothing when that
                    // page is already shown. Only when coming from LATE_MUSIC is the all-songs
                    // list re-queried first. From other tabs it shows the rows as they were last
                    // loaded.
                    quickMenu.setVisibility(View.INVISIBLE);
                    if (currentTab != Tab.ALL_MUSIC) {
                        if (currentTab == Tab.LATE_MUSIC) {
                            FileItem[] result = MediaLibrary.queryMedia(null, (byte) 6, -1L);
                            if (result != null) {
                                int length = result.length;
                                allSongAdapter.clear();

                                for (int i = 0; i < length; i++) {
                                    allSongAdapter.items.add(result[i]);
                                }
                            }
                            allSongAdapter.notifyDataSetChanged();
                        }
                        mode = Mode.NORMAL;
                        quickMenu.setVisibility(View.INVISIBLE);
                        resetAdapterSelection();
                        updateLayoutForMode();
                        PlaybackController.stopPlayback();
                        controlPanel.setVisibility(View.GONE);
                        totalSongButton.setBackgroundResource(R.drawable.menu_total_music_s);
                        myAlbumButton.setBackgroundResource(R.drawable.xml_btn_menu_my_music);
                        lateMusicButton.setBackgroundResource(R.drawable.xml_btn_menu_late_music);
                        albumButton.setBackgroundResource(R.drawable.xml_btn_menu_album);
                        artistButton.setBackgroundResource(R.drawable.xml_btn_menu_artist);
                        genreButton.setBackgroundResource(R.drawable.xml_btn_menu_genre);
                        viewFlipper.setDisplayedChild(0);
                        currentTab = Tab.ALL_MUSIC;
                        editButton.setEnabled(true);
                        editButton.getBackground().setAlpha(255);
                    }
                }
                break;
                case R.id.btnQuickMov: {
                    // PlaybackController is static, so playback is stopped explicitly before this
                    // screen finishes and the movie list starts.
                    PlaybackController.stopPlayback();
                    finish();
                    startActivity(new Intent(MusicListActivity.this, MovieListActivity.class));
                }
                break;
                case R.id.btnQuickPhoto: {
                    // Same as the movie shortcut, but it opens the photo list.
                    PlaybackController.stopPlayback();
                    finish();
                    startActivity(new Intent(MusicListActivity.this, PhotoListActivity.class));
                }
                break;
                case R.id.btnBack: {
                    // Hands the caller RESULT_OK with the action NO_PLAY_INDEX, then finishes.
                    setResult(RESULT_OK, new Intent().setAction("NO_PLAY_INDEX"));
                    finish();
                    controlPanel.setVisibility(View.GONE);
                }
                break;
                case R.id.btnCreatePlayList: {
                    // Dialog 0 is the standalone create-list prompt, which onCreateDialog shows
                    // itself.
                    showDialog(0, null);
                }
                break;
                case R.id.btn_menu_next: {
                    // The menu strip has two pages, as MenuPagerAdapter.getCount returns 2. These
                    // two buttons jump to page 1 and page 0.
                    menuPager.setCurrentItem(1);
                }
                break;
                case R.id.btn_menu_prev: {
                    menuPager.setCurrentItem(0);
                }
                break;
            }
        }
    };
    /**
     * Whether the select button shows its all-chosen image. toggleSelectAll flips it, and most
     * song-list taps recompute it by comparing the adapter's checkedCount with getCount.
     */
    public boolean allSelected = false;
    public LinearLayout bottomEditLayout;
    public LinearLayout bottomMenuLayout;
    public ImageButton bottomAddButton;
    public ImageButton bottomDeleteButton;
    public ListView allSongView;
    public AlbumAdapter albumAdapter;
    public ListView albumDetailView;
    public ItemAdapter albumDetailAdapter;
    public ListView albumView;
    public ImageButton prevButton;
    public ArtistAdapter artistAdapter;
    public ListView artistDetailView;
    public ItemAdapter artistDetailAdapter;
    public ListView artistView;
    public ImageButton menuButton;
    public RelativeLayout controlPanel;
    /**
     * Row last long-pressed in an open named list. Dialog 3's delete action reads the entry name
     * at this position.
     */
    public int selectedPosition;
    public GenreAdapter genreAdapter;
    public ListView genreDetailView;
    public ItemAdapter genreDetailAdapter;
    public ListView genreView;
    public ImageButton albumButton;
    public ImageButton artistButton;
    public ImageButton genreButton;
    public ImageButton addButton;
    public ImageButton deleteButton;
    public ImageButton editButton;
    public ImageButton selectButton;
    public LinearLayout listLayout;
    public ListView lateMusicView;
    public ItemAdapter lateMusicAdapter;
    public LinearLayout quickMenu;
    /**
     * Subject of dialogs 2 and 3, read from the "playListName" bundle value. For a long-pressed
     * list it holds the list name. For a long-pressed song, itemLongClickListener puts the song's
     * file name there, so dialog 3 uses that as its title. A missing value becomes an empty
     * string.
     */
    public String playListName = null;
    public ImageView titleImage;
    public TextView subtitleText;
    public ImageButton playButton;
    public ImageButton quickMusicButton;
    public ImageButton quickMovieButton;
    public ImageButton quickPhotoButton;
    public TextView selectedCountText;
    public FrameLayout bottomFrame;
    public PlaylistAdapter playListAdapter;
    public ListView playListView;
    public ImageButton lateMusicButton;
    public ItemAdapter allSongAdapter;
    public ListView playListDetailView;
    public ItemAdapter myAlbumDetailAdapter;
    public TextView titleText;
    public TextView artistText;
    public ImageButton myAlbumButton;
    public ImageButton totalSongButton;
    public ViewPager menuPager;
    /**
     * Name of the named list opened last, set by itemClickListener. The entry-delete confirmation
     * and the dialog 1 reload both call findByName with it, so they expect a list to have been
     * opened. Being static, it outlives this activity instance.
     */
    public static String currentPlayList = "";
    /**
     * Tab to return to when search or edit mode ends. btn_edit and btnSearch copy currentTab into
     * it.
     */
    public Tab savedTab;
    public ImageButton createPlayListButton;
    /**
     * Starts as NORMAL. buttonListener, the list handlers and onKeyDown switch it and then call
     * updateLayoutForMode to redraw the layout.
     */
    public Mode mode = Mode.NORMAL;
    public TextView addToAlbumText;
    public TextView deleteText;
    public ImageButton createMyAlbumButton;
    public ListView playlistPickerList;
    public Button dismissButton;
    public TextView emptyPlayListText;
    /**
     * Which page or drill-down level is showing. Almost every handler branches on it to pick the
     * adapter to act on.
     */
    public Tab currentTab;
    /**
     * Song built by a long press and read when dialog 1 is opened with arguments. That path sets
     * musicName to the chosen list and inserts the whole entry, so dialog 3 must be reached from a
     * long press that filled this field.
     */
    public MusicItem pendingEntry;
    public ImageButton homeButton;
    public ImageButton searchButton;
    public ImageButton findButton;
    public EditText searchEdit;
    public TextView enterText;
    public ListView searchView;
    public ItemAdapter searchAdapter;
    /**
     * Found through the same id as menuPager, so both fields hold the one menu pager view.
     * updateLayoutForMode hides and shows it through this name.
     */
    public ViewPager contentPager;
    public TextView emptyText;
    public ImageButton menuNextButton;
    public ImageButton menuPrevButton;

    /**
     * Starts on ALL_MUSIC to match flipper child 0, which onCreate shows. savedTab starts equal,
     * so an early exit from search or edit lands on that same page.
     */
    public MusicListActivity() {
        currentTab = Tab.ALL_MUSIC;
        savedTab = currentTab;
        pendingEntry = null;
    }

    /**
     * Background search job started by btnFind and by the keyboard Done action. Single quotes in
     * the text are doubled so that an input like it's stays inside the SQL string literal. Percent
     * signs on both sides make a contains match: "ab" becomes _display_name like '%ab%'. The query
     * runs with code 6 and id -1, as for the all-songs list.
     */
    public Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            final FileItem[] list = MediaLibrary.queryMedia(StringUtil.newBuilder("_display_name like '%")
                    .append(searchEdit.getText().toString().replace("'", "''")).append("%'").toString(), (byte) 6, -1L);
            // The adapter's items, view visibility and notifyDataSetChanged must change on the UI
            // thread, together.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result empties the adapter, which then counts 0 and brings up the
                    // empty message.
                    if (list != null) {
                        int length = list.length;
                        searchAdapter.clear();

                        for (int i = 0; i < length; i++) {
                            searchAdapter.items.add(list[i]);
                        }
                    } else {
                        searchAdapter.clear();
                    }
                    // Exactly one of the results list and the empty message ends up visible, and
                    // the prompt text is hidden in both cases.
                    if (searchAdapter.getCount() > 0) {
                        searchView.setVisibility(View.VISIBLE);
                        enterText.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        searchView.setVisibility(View.GONE);
                        enterText.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    searchAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Static helper that takes the activity explicitly. It picks the song adapter for currentTab;
     * MY_ALBUM_DETAIL and the category tabs leave it null, which counts as nothing selected and
     * only shows a toast. Otherwise it asks for confirmation with the selection count, so three
     * checked rows give a message starting with '3', and OK goes to DeleteSelectedListener.
     */
    public static void deleteSelectedSongs(final MusicListActivity musicListActivity) {
        ItemAdapter itemAdapter = null;
        if (musicListActivity.currentTab == Tab.ALL_MUSIC) {
            itemAdapter = musicListActivity.allSongAdapter;
        } else if (musicListActivity.currentTab == Tab.LATE_MUSIC) {
            itemAdapter = musicListActivity.lateMusicAdapter;
        } else if (musicListActivity.currentTab == Tab.ALBUM_DETAIL) {
            itemAdapter = musicListActivity.albumDetailAdapter;
        } else if (musicListActivity.currentTab == Tab.ARTIST_DETAIL) {
            itemAdapter = musicListActivity.artistDetailAdapter;
        } else if (musicListActivity.currentTab == Tab.GENRE_DETAIL) {
            itemAdapter = musicListActivity.genreDetailAdapter;
        } else if (musicListActivity.currentTab == Tab.SEARCH) {
            itemAdapter = musicListActivity.searchAdapter;
        }
        if ((itemAdapter != null ? itemAdapter.selectedPositions().length : 0) == 0) {
            Toast.makeText(musicListActivity.getBaseContext(), "선택된 파일이 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(musicListActivity, android.R.style.Theme_DeviceDefault_Light_Dialog).setTitle("안내")
                    .setMessage(StringUtil.newBuilder("'").append(itemAdapter.selectedPositions().length)
                    .append("'개를 완전히 삭제합니다.                                                     ").toString())
                    .setPositiveButton("확인", new DeleteSelectedListener(musicListActivity))
                    .setNegativeButton("취소", null).show();
        }
    }

    /**
     * Confirms removing the checked rows of the open named list. The positions are read again when
     * OK is pressed, so the rows checked at that moment are the ones removed.
     */
    public void confirmDeletePlaylistSongs() {
        int[] selectedPositions = myAlbumDetailAdapter.selectedPositions();
        // Only a null result skips the dialog; an empty array still shows it with a count of 0.
        if (selectedPositions == null) {
            return;
        }
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog).setTitle("안내")
                .setMessage(StringUtil.newBuilder("'").append(selectedPositions.length)
                .append("'개를 완전히 삭제합니다.                                                     ").toString())
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int[] selectedPositions2 = MusicListActivity.this.myAlbumDetailAdapter.selectedPositions();
                // deleteItem is called once per checked position, with the open list's name and
                // that row's file name.
                for (int i = 0; i < selectedPositions2.length; i++) {
                    playListAdapter.store.deleteItem(currentPlayList, MusicListActivity.this.myAlbumDetailAdapter.items.get(selectedPositions2[i]).name);
                }
                // The adapter is then rebuilt from the store rather than edited in place. This way
                // the placeholder row at index 0 and the positions of the remaining entries come
                // out fresh.
                ArrayList<MusicItem> findByName = new ArrayList<>();
                findByName = (ArrayList<MusicItem>) MusicListActivity.this.playListAdapter.store.findByName(currentPlayList);
                MusicListActivity.this.myAlbumDetailAdapter.clear();
                MusicListActivity.this.myAlbumDetailAdapter.items.add(new FileItem());
                for (int i2 = 0; i2 < findByName.size(); i2++) {
                    // Each stored entry becomes a FileItem whose media path is parentPath followed
                    // directly by fileName, and whose label is the artist name. This matches how
                    // itemClickListener first built the list.
                    FileItem fileItem = new FileItem((int) findByName.get(i2).rowId, findByName.get(i2).mediaId, findByName.get(i2).fileName, findByName.get(i2).parentPath, findByName.get(i2).playTime, findByName.get(i2).fileSize, findByName.get(i2).fileDate, new MediaItem(MediaItem.MediaType.LOCAL_AUDIO_TYPE, findByName.get(i2).parentPath + findByName.get(i2).fileName), false);
                    fileItem.label = findByName.get(i2).artistName;
                    MusicListActivity.this.myAlbumDetailAdapter.items.add(fileItem);
                }
                MusicListActivity.this.myAlbumDetailAdapter.notifyDataSetChanged();
                // The page of lists is reloaded as well, so it reflects the removed entries when
                // the user goes back to it.
                playListAdapter.items.clear();
                getBaseContext();
                playListAdapter.loadItems();
                playListAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton("취소", null).show();
    }

    /**
     * Unchecks rows on the six browse adapters and sets the count text to 0. searchAdapter is not
     * among them, so its checks are left as they are here.
     */
    public void resetAdapterSelection() {
        selectedCountText.setText("0 곡을 선택하셨습니다.");
        allSongAdapter.setAllChecked(false);
        allSongAdapter.notifyDataSetChanged();
        genreDetailAdapter.setAllChecked(false);
        genreDetailAdapter.notifyDataSetChanged();
        albumDetailAdapter.setAllChecked(false);
        albumDetailAdapter.notifyDataSetChanged();
        artistDetailAdapter.setAllChecked(false);
        artistDetailAdapter.notifyDataSetChanged();
        myAlbumDetailAdapter.setAllChecked(false);
        myAlbumDetailAdapter.notifyDataSetChanged();
        lateMusicAdapter.setAllChecked(false);
        lateMusicAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles check-all on the adapter for currentTab. allSelected flips only when that adapter
     * has rows; on an empty list, or a tab without a song adapter, it keeps its value and the
     * count shown is 0. The bottom bars follow allSelected. The count text shows the adapter's own
     * selection size, for example 12 after choosing all of 12 rows.
     */
    public void toggleSelectAll() {
        int length = 0;
        if (currentTab == Tab.ALL_MUSIC) {
            if (allSongAdapter.getCount() != 0) {
                allSelected = !allSelected;
                allSongAdapter.setAllChecked(allSelected);
                allSongAdapter.notifyDataSetChanged();
                length = allSongAdapter.selectedPositions().length;
            }
        } else if (currentTab == Tab.MY_ALBUM_DETAIL) {
            if (myAlbumDetailAdapter.getCount() != 0) {
                allSelected = !allSelected;
                myAlbumDetailAdapter.setAllChecked(allSelected);
                myAlbumDetailAdapter.notifyDataSetChanged();
                length = myAlbumDetailAdapter.selectedPositions().length;
            }
        } else if (currentTab == Tab.LATE_MUSIC) {
            if (lateMusicAdapter.getCount() != 0) {
                allSelected = !allSelected;
                lateMusicAdapter.setAllChecked(allSelected);
                lateMusicAdapter.notifyDataSetChanged();
                length = lateMusicAdapter.selectedPositions().length;
            }
        } else if (currentTab == Tab.ALBUM_DETAIL) {
            if (albumDetailAdapter.getCount() != 0) {
                allSelected = !allSelected;
                albumDetailAdapter.setAllChecked(allSelected);
                albumDetailAdapter.notifyDataSetChanged();
                length = albumDetailAdapter.selectedPositions().length;
            }
        } else if (currentTab == Tab.ARTIST_DETAIL) {
            if (artistDetailAdapter.getCount() != 0) {
                allSelected = !allSelected;
                artistDetailAdapter.setAllChecked(allSelected);
                artistDetailAdapter.notifyDataSetChanged();
                length = artistDetailAdapter.selectedPositions().length;
            }
        } else if (currentTab == Tab.GENRE_DETAIL) {
            if (genreDetailAdapter.getCount() != 0) {
                allSelected = !allSelected;
                genreDetailAdapter.setAllChecked(allSelected);
                genreDetailAdapter.notifyDataSetChanged();
                length = genreDetailAdapter.selectedPositions().length;
            }
        } else if (currentTab == Tab.SEARCH) {
            if (searchAdapter.getCount() != 0) {
                allSelected = !allSelected;
                searchAdapter.setAllChecked(allSelected);
                searchAdapter.notifyDataSetChanged();
                length = searchAdapter.selectedPositions().length;
            }
        }
        // The bottom edit bar follows the flag, not the number of checked rows.
        if (allSelected) {
            bottomFrame.setVisibility(View.VISIBLE);
            bottomEditLayout.setVisibility(View.VISIBLE);
            selectButton.setBackgroundResource(R.drawable.xml_btn_choice2);
        } else {
            bottomFrame.setVisibility(View.GONE);
            bottomEditLayout.setVisibility(View.GONE);
            selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
        }
        selectedCountText.setText(new StringBuilder().append(length).append(" 곡을 선택하셨습니다.").toString());
    }

    /**
     * Sets up the screen in a fixed order: find views, attach listeners, build and bind adapters,
     * configure the menu pager and the search field. Only then does it give MediaLibrary its
     * resolver and context, before the first query, which needs them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.music_player_list);

        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.flipper01);
        this.listLayout = (LinearLayout) this.findViewById(R.id.linear01);
        this.controlPanel = (RelativeLayout) this.findViewById(R.id.layoutControlPannel);
        this.titleText = (TextView) this.findViewById(R.id.textTitle);
        this.artistText = (TextView) this.findViewById(R.id.textArtist);
        // The selected state is what lets a marquee-styled TextView scroll. The list handlers set
        // it again after changing the title.
        this.titleText.setSelected(true);

        this.totalSongButton = (ImageButton) this.findViewById(R.id.btn_total_song);
        this.myAlbumButton = (ImageButton) this.findViewById(R.id.btn_my_album);
        this.lateMusicButton = (ImageButton) this.findViewById(R.id.btn_late_music);
        this.menuNextButton = (ImageButton) this.findViewById(R.id.btn_menu_next);
        this.menuPrevButton = (ImageButton) this.findViewById(R.id.btn_menu_prev);
        this.albumButton = (ImageButton) this.findViewById(R.id.btn_album);
        this.artistButton = (ImageButton) this.findViewById(R.id.btn_artist);
        this.genreButton = (ImageButton) this.findViewById(R.id.btn_genre);
        this.addButton = (ImageButton) this.findViewById(R.id.btnAdd);
        this.deleteButton = (ImageButton) this.findViewById(R.id.btnDel);
        this.editButton = (ImageButton) this.findViewById(R.id.btn_edit);
        this.bottomAddButton = (ImageButton) this.findViewById(R.id.btn_bottom_add);
        this.bottomDeleteButton = (ImageButton) this.findViewById(R.id.btn_bottom_del);
        this.selectButton = (ImageButton) this.findViewById(R.id.btnSelect);
        this.homeButton = (ImageButton) this.findViewById(R.id.btn_home);
        this.prevButton = (ImageButton) this.findViewById(R.id.btnPrev);
        this.searchButton = (ImageButton) this.findViewById(R.id.btnSearch);
        this.findButton = (ImageButton) this.findViewById(R.id.btnFind);
        this.playButton = (ImageButton) this.findViewById(R.id.btnPlay);
        this.menuButton = (ImageButton) this.findViewById(R.id.btn_menu);
        this.createPlayListButton = (ImageButton) this.findViewById(R.id.btnCreatePlayList);
        this.playListView = (ListView) this.findViewById(R.id.listViewPlayList);
        this.playListDetailView = (ListView) this.findViewById(R.id.listViewPlayListDetail);
        this.artistView = (ListView) this.findViewById(R.id.listViewArtist);
        this.artistDetailView = (ListView) this.findViewById(R.id.listViewArtistDetail);
        this.albumView = (ListView) this.findViewById(R.id.listViewAlbum);
        this.albumDetailView = (ListView) this.findViewById(R.id.listViewAlbumDetail);
        this.allSongView = (ListView) this.findViewById(R.id.listViewAllSong);
        this.genreView = (ListView) this.findViewById(R.id.listViewGenre);
        this.genreDetailView = (ListView) this.findViewById(R.id.listViewGenreDetail);
        this.lateMusicView = (ListView) this.findViewById(R.id.listViewLateMusic);
        this.searchView = (ListView) this.findViewById(R.id.listViewSearch);
        this.menuPager = (ViewPager) this.findViewById(R.id.menu_viewpager);
        this.titleImage = (ImageView) this.findViewById(R.id.img_p2c_title);
        this.subtitleText = (TextView) this.findViewById(R.id.text_p2c_subtitle1);
        this.searchEdit = (EditText) this.findViewById(R.id.editSearch);
        this.selectedCountText = (TextView) this.findViewById(R.id.txtSelectedCnt);
        this.enterText = (TextView) this.findViewById(R.id.textEnter);
        this.emptyText = (TextView) this.findViewById(R.id.textEmpty);
        this.emptyPlayListText = (TextView) this.findViewById(R.id.text_p2c_empty1);
        this.quickMenu = (LinearLayout) this.findViewById(R.id.quickMenu);
        this.quickMusicButton = (ImageButton) this.findViewById(R.id.btnQuickMusic);
        this.quickMovieButton = (ImageButton) this.findViewById(R.id.btnQuickMov);
        this.quickPhotoButton = (ImageButton) this.findViewById(R.id.btnQuickPhoto);
        this.quickMusicButton.setEnabled(false);

        this.contentPager = (ViewPager) this.findViewById(R.id.menu_viewpager);
        this.bottomMenuLayout = (LinearLayout) this.findViewById(R.id.lin_bottom_menu);
        this.bottomEditLayout = (LinearLayout) this.findViewById(R.id.lin_bottom_edit);
        this.bottomFrame = (FrameLayout) this.findViewById(R.id.lin_bottom);

        // Every button goes through the one buttonListener, whose switch on the view id decides
        // the action.
        this.menuButton.setOnClickListener(this.buttonListener);
        this.totalSongButton.setOnClickListener(this.buttonListener);
        this.myAlbumButton.setOnClickListener(this.buttonListener);
        this.lateMusicButton.setOnClickListener(this.buttonListener);
        this.menuNextButton.setOnClickListener(this.buttonListener);
        this.menuPrevButton.setOnClickListener(this.buttonListener);
        this.albumButton.setOnClickListener(this.buttonListener);
        this.artistButton.setOnClickListener(this.buttonListener);
        this.genreButton.setOnClickListener(this.buttonListener);
        this.addButton.setOnClickListener(this.buttonListener);
        this.deleteButton.setOnClickListener(this.buttonListener);
        this.createPlayListButton.setOnClickListener(this.buttonListener);
        this.editButton.setOnClickListener(this.buttonListener);
        this.bottomAddButton.setOnClickListener(this.buttonListener);
        this.bottomDeleteButton.setOnClickListener(this.buttonListener);
        this.selectButton.setOnClickListener(this.buttonListener);
        this.homeButton.setOnClickListener(this.buttonListener);
        this.prevButton.setOnClickListener(this.buttonListener);
        this.searchButton.setOnClickListener(this.buttonListener);
        this.findButton.setOnClickListener(this.buttonListener);
        this.playButton.setOnClickListener(this.buttonListener);
        this.quickMusicButton.setOnClickListener(this.buttonListener);
        this.quickMovieButton.setOnClickListener(this.buttonListener);
        this.quickPhotoButton.setOnClickListener(this.buttonListener);

        // Category adapters take the base context, while song adapters take the activity and the
        // Tab they serve.
        this.playListAdapter = new PlaylistAdapter(this.getBaseContext());
        this.albumAdapter = new AlbumAdapter(this.getBaseContext());
        this.genreAdapter = new GenreAdapter(this.getBaseContext());
        this.artistAdapter = new ArtistAdapter(this.getBaseContext());

        // Seven song adapters, one per song list, each tagged with the Tab it belongs to.
        this.allSongAdapter = new ItemAdapter(this, Tab.ALL_MUSIC);
        this.genreDetailAdapter = new ItemAdapter(this, Tab.GENRE_DETAIL);
        this.albumDetailAdapter = new ItemAdapter(this, Tab.ALBUM_DETAIL);
        this.artistDetailAdapter = new ItemAdapter(this, Tab.ARTIST_DETAIL);
        this.myAlbumDetailAdapter = new ItemAdapter(this, Tab.MY_ALBUM_DETAIL);
        this.lateMusicAdapter = new ItemAdapter(this, Tab.LATE_MUSIC);
        this.searchAdapter = new ItemAdapter(this, Tab.SEARCH);

        // Long-click handling is attached only to the song lists and the page of lists. The album,
        // artist and genre category lists and the search results react to taps alone.
        this.allSongView.setAdapter(this.allSongAdapter);
        this.allSongView.setOnItemClickListener(this.itemClickListener);
        this.allSongView.setOnItemLongClickListener(this.itemLongClickListener);

        this.playListView.setAdapter(this.playListAdapter);
        this.playListView.setOnItemClickListener(this.itemClickListener);
        this.lateMusicView.setAdapter(this.lateMusicAdapter);
        this.lateMusicView.setOnItemClickListener(this.itemClickListener);
        this.lateMusicView.setOnItemLongClickListener(this.itemLongClickListener);
        this.playListView.setOnItemLongClickListener(this.itemLongClickListener);
        this.playListDetailView.setAdapter(this.myAlbumDetailAdapter);
        this.playListDetailView.setOnItemClickListener(this.itemClickListener);
        this.playListDetailView.setOnItemLongClickListener(this.itemLongClickListener);

        this.albumView.setAdapter(this.albumAdapter);
        this.albumView.setOnItemClickListener(this.itemClickListener);
        this.albumDetailView.setAdapter(this.albumDetailAdapter);
        this.albumDetailView.setOnItemClickListener(this.itemClickListener);
        this.albumDetailView.setOnItemLongClickListener(this.itemLongClickListener);

        this.artistView.setAdapter(this.artistAdapter);
        this.artistView.setOnItemClickListener(this.itemClickListener);
        this.artistDetailView.setAdapter(this.artistDetailAdapter);
        this.artistDetailView.setOnItemClickListener(this.itemClickListener);
        this.artistDetailView.setOnItemLongClickListener(this.itemLongClickListener);

        this.genreView.setAdapter(this.genreAdapter);
        this.genreView.setOnItemClickListener(this.itemClickListener);
        this.genreDetailView.setAdapter(this.genreDetailAdapter);
        this.genreDetailView.setOnItemClickListener(this.itemClickListener);
        this.genreDetailView.setOnItemLongClickListener(this.itemLongClickListener);

        this.searchView.setAdapter(this.searchAdapter);
        this.searchView.setOnItemClickListener(this.itemClickListener);

        // Starts on page 0, matching currentTab ALL_MUSIC from the constructor.
        this.viewFlipper.setDisplayedChild(0);

        ViewPager pager = this.menuPager;
        this.getApplicationContext();
        // MenuPagerAdapter moves the two existing menu layouts into the pager.
        pager.setAdapter(new MenuPagerAdapter());

        this.playListView.setFastScrollEnabled(true);
        this.allSongView.setFastScrollEnabled(true);
        this.albumView.setFastScrollEnabled(true);
        this.artistView.setFastScrollEnabled(true);
        this.registerForContextMenu(this.playListView);
        // Keyboard Done repeats btnFind. Short input gets the toast and the prompt state and
        // returns true. A valid entry flips to the search page, starts searchTask and hides the
        // keyboard. Other actions, and the path that started a search, return false.
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textview, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (MusicListActivity.this.searchEdit.getText().toString().equals("") || MusicListActivity.this.searchEdit.getText().toString().length() < 2) {
                        Toast.makeText(MusicListActivity.this.getBaseContext(), "2자이상 입력하십시오.", Toast.LENGTH_SHORT).show();
                        MusicListActivity.this.quickMenu.setVisibility(View.INVISIBLE);
                        MusicListActivity.this.searchAdapter.clear();
                        MusicListActivity.this.searchAdapter.notifyDataSetChanged();
                        MusicListActivity.this.searchView.setVisibility(View.GONE);
                        MusicListActivity.this.enterText.setVisibility(View.VISIBLE);
                        MusicListActivity.this.emptyText.setVisibility(View.GONE);
                        return true;
                    }
                    MusicListActivity.this.quickMenu.setVisibility(View.INVISIBLE);
                    MusicListActivity.this.viewFlipper.setDisplayedChild(6);
                    new Thread(MusicListActivity.this.searchTask).start();
                    ((InputMethodManager) MusicListActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MusicListActivity.this.searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
        // MediaLibrary holds its resolver and context in static fields. They are set here, before
        // the first queryMedia call below, which depends on them.
        MediaLibrary.resolver = this.getContentResolver();
        MediaLibrary.context = this.getApplicationContext();

        // Initial all-songs fill with the same query as the total-song tab; a null result leaves
        // the adapter empty.
        FileItem[] list = MediaLibrary.queryMedia(null, (byte) 6, -1L);
        if (list != null) {
            int len = list.length;
            this.allSongAdapter.clear();

            for (int i = 0; i < len; i++) {
                this.allSongAdapter.items.add(list[i]);
            }
        }

        // Highlights the all-songs menu button for the starting page, and disables edit when the
        // first load found nothing.
        this.totalSongButton.setBackgroundResource(R.drawable.menu_total_music_s);
        if (this.allSongAdapter.items.size() <= 0) {
            this.editButton.setEnabled(false);
            this.editButton.getBackground().setAlpha(170);
        }
    }

    /**
     * Builds the numbered dialogs: 0 creates a list, 1 adds songs to a list, 2 renames or deletes
     * a list, and 3 offers add or delete for one song. Case 0 shows its own AlertDialog and
     * returns null; cases 1 to 3 return a Dialog for showDialog to display. The handlers call
     * removeDialog, so the next showDialog builds the dialog again with that call's bundle, which
     * every case captures as dialogArgs.
     */
    @Override
    public Dialog onCreateDialog(int dialogId, final Bundle dialogArgs) {
        switch (dialogId) {
            case 0: {
                LayoutInflater dialogInflater = (LayoutInflater) this.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = dialogInflater
                        .inflate(R.layout.custom_dialog_listcreate, (ViewGroup) this.findViewById(R.id.layout_popup));
                final EditText nameEditText = (EditText) dialogView.findViewById(R.id.text_popup_name);
                AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                inputDialogBuilder.setTitle("리스트 생성");
                inputDialogBuilder.setView(dialogView);
                inputDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int buttonId) {
                        // Validation order: an empty or null name, then more than 16 characters,
                        // then a duplicate. Each failure hides the keyboard, shows a toast and
                        // returns without writing. The AlertDialog still closes, because its
                        // buttons dismiss it after the click. A 17-character name is refused, and
                        // a 16-character name is accepted.
                        String newName = nameEditText.getText().toString();
                        if (newName != null && !newName.equals("")) {
                            if (newName.length() > 16) {
                                ((InputMethodManager) MusicListActivity.this.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                        nameEditText.getWindowToken(), 0);
                                Toast.makeText(MusicListActivity.this.getApplicationContext(), "16글자 이내로 입력해 주세요.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (TextUtils.isEmpty(newName)) {
                                ((InputMethodManager) MusicListActivity.this.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                        nameEditText.getWindowToken(), 0);
                                Toast.makeText(MusicListActivity.this.getApplicationContext(), "리스트 이름이 입력되지 않았습니다.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Duplicate test is an exact match: "Mix" is refused only if a list
                            // named "Mix" exists.
                            for (int existingIndex = 0; existingIndex < MusicListActivity.this.playListAdapter.items.size(); existingIndex++) {
                                if (MusicListActivity.this.playListAdapter.items.get(existingIndex).name.equals(newName)) {
                                    ((InputMethodManager) MusicListActivity.this.getSystemService(
                                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                            nameEditText.getWindowToken(), 0);
                                    Toast.makeText(MusicListActivity.this.getApplicationContext(), "리스트 이름이 중복되었습니다.",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Song rows written by dialog 1 carry filetype 1. This row differs
                            // from them in filetype and in its empty file name.
                            MusicStore store = MusicListActivity.this.playListAdapter.store;
                            // an empty row only carries the new list's name
                            ContentValues values = new ContentValues();
                            values.put("filetype", 0);
                            values.put("mediaid", 0L);
                            values.put("filename", "");
                            values.put("artistname", "");
                            values.put("parentpath", "");
                            values.put("filesize", 0L);
                            values.put("filedate", 0L);
                            values.put("mymusicname", newName);
                            values.put("playtime", "");
                            values.put("description", "");
                            // A writable database is opened and closed around the single insert.
                            // insert returns -1 on failure; the page of lists is then left
                            // unchanged, while the dialog still closes.
                            SQLiteDatabase database = store.database.openWritable();
                            long rowId = database.insert("mymusic", null, values);
                            database.close();
                            if (rowId != -1L) {
                                // refresh is called with the base context. The visibility check
                                // that follows swaps the empty text and the list view as needed.
                                MusicListActivity.this.playListAdapter.refresh(MusicListActivity.this.getBaseContext());
                                MusicListActivity.this.playListAdapter.notifyDataSetChanged();
                                if (MusicListActivity.this.playListAdapter.getCount() < 1) {
                                    MusicListActivity.this.emptyPlayListText.setVisibility(View.VISIBLE);
                                    MusicListActivity.this.playListView.setVisibility(View.GONE);
                                } else {
                                    MusicListActivity.this.emptyPlayListText.setVisibility(View.GONE);
                                    MusicListActivity.this.playListView.setVisibility(View.VISIBLE);
                                }
                            }
                            ((InputMethodManager) MusicListActivity.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                    nameEditText.getWindowToken(), 0);
                            dialogInterface.dismiss();
                            return;
                        }
                        ((InputMethodManager) MusicListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                nameEditText.getWindowToken(), 0);
                        // Reached when the entered name is empty.
                        Toast.makeText(MusicListActivity.this.getApplicationContext(), "리스트 이름이 입력되지 않았습니다.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                inputDialogBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int buttonId) {
                        ((InputMethodManager) MusicListActivity.this.getSystemService(
                                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                nameEditText.getWindowToken(), 0);
                        dialogInterface.dismiss();
                    }
                });
                // The dialog is shown right here instead of being returned, so null is returned
                // and nothing is kept under id 0.
                inputDialogBuilder.create().show();
                // The keyboard request is posted 150 ms after show(), so the field is in a
                // displayed window when showSoftInput runs.
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) MusicListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                                nameEditText, 0);
                    }
                }, 150L);
                return null;
            }
            case 1: {
                // Picker for adding songs to a named list. With no bundle it adds the checked rows
                // of the current tab; with dialog 3's bundle it adds pendingEntry. Touches outside
                // do not close it. The dismiss button, a pick and the create button each call
                // removeDialog.
                Dialog addToPlaylistDialog = new Dialog(this);
                addToPlaylistDialog.setCanceledOnTouchOutside(false);
                addToPlaylistDialog.setContentView(R.layout.custom_photo_addltolist);
                addToPlaylistDialog.setTitle("나의 앨범 목록에 추가");
                // These fields are reassigned on every build, so they refer to the latest picker.
                createMyAlbumButton = (ImageButton) addToPlaylistDialog.findViewById(R.id.btn_p2cpop_createmyphoto);
                TextView emptyView = (TextView) addToPlaylistDialog.findViewById(R.id.text_pop_empty);
                playlistPickerList = (ListView) addToPlaylistDialog.findViewById(R.id.list_pop_myphoto);
                dismissButton = (Button) addToPlaylistDialog.findViewById(R.id.dialogdismiss);
                // The create button swaps this picker for a name prompt. Its OK and Cancel go to
                // AddPlaylistListener and CloseDialogListener, which receive the picker's bundle.
                createMyAlbumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        MusicListActivity.this.removeDialog(1);
                        MusicListActivity activity = MusicListActivity.this;
                        Bundle bundle = dialogArgs;
                        LayoutInflater inflaterService = (LayoutInflater) activity.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflaterService
                                .inflate(R.layout.custom_dialog_listcreate, (ViewGroup) activity.findViewById(R.id.layout_popup));
                        final EditText nameEditText = (EditText) dialogView.findViewById(R.id.text_popup_name);
                        AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(
                                activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                        inputDialogBuilder.setTitle("리스트 생성");
                        inputDialogBuilder.setView(dialogView);
                        inputDialogBuilder.setPositiveButton("확인", new AddPlaylistListener(activity, nameEditText, bundle));
                        inputDialogBuilder.setNegativeButton("취소", new CloseDialogListener(activity, nameEditText, bundle));
                        inputDialogBuilder.create().show();
                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new ShowKeyboardRunnable(activity, nameEditText), 150L);
                    }
                });
                // One row per list name from the store. When names() returns null, no adapter or
                // click handler is attached and the picker shows no rows.
                String[] playlistNames = this.playListAdapter.names();
                if (playlistNames != null) {
                    ArrayAdapter<String> playlistAdapter = new ArrayAdapter<>(
                            this, R.layout.simple_list_item_activated, playlistNames);
                    this.playlistPickerList.setAdapter(playlistAdapter);
                    this.playlistPickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int filesIndex,
                                                long id) {
                            MediaItem.MediaType mediaType = MediaItem.MediaType.LOCAL_AUDIO_TYPE;
                            ItemAdapter sourceAdapter = MusicListActivity.this.allSongAdapter;
                            // Batch path. allSongAdapter is the default source and is kept for
                            // ALL_MUSIC and for any tab not listed, such as MY_ALBUM or the
                            // category pages.
                            if (dialogArgs == null) {
                                if (currentTab != Tab.ALL_MUSIC) {
                                    if (currentTab == Tab.MY_ALBUM_DETAIL) {
                                        sourceAdapter = myAlbumDetailAdapter;
                                    } else if (currentTab == Tab.LATE_MUSIC) {
                                        sourceAdapter = lateMusicAdapter;
                                    } else if (currentTab == Tab.ALBUM_DETAIL) {
                                        sourceAdapter = albumDetailAdapter;
                                    } else if (currentTab == Tab.ARTIST_DETAIL) {
                                        sourceAdapter = artistDetailAdapter;
                                    } else if (currentTab == Tab.GENRE_DETAIL) {
                                        sourceAdapter = genreDetailAdapter;
                                    } else if (currentTab == Tab.SEARCH) {
                                        sourceAdapter = searchAdapter;
                                    }
                                }
                                int[] checkedIndices = sourceAdapter.selectedPositions();
                                int insertedCount = 0;
                                // Adds each checked row unless store.exists reports that file name
                                // for the chosen list. insertedCount counts only new rows: 5
                                // checked with 2 already present reports 3 added, and 0 new rows
                                // gives the duplicate toast.
                                for (int i = 0; i < checkedIndices.length; ++i) {
                                    // The song id is carried in mediaId, in playlist detail as in the
                                    // library lists. It is narrowed to int, so only the low 32 bits
                                    // are kept.
                                    long mediaId = MusicListActivity.this.currentTab == Tab.MY_ALBUM_DETAIL
                                            ? (int) sourceAdapter.items.get(checkedIndices[i]).mediaId
                                            : (int) sourceAdapter.items.get(checkedIndices[i]).mediaId;
                                    if (!MusicListActivity.this.playListAdapter.store.exists(
                                            MusicListActivity.this.playListAdapter.names()[filesIndex],
                                            sourceAdapter.items.get(checkedIndices[i]).name)) {
                                        String fileName = sourceAdapter.items.get(checkedIndices[i]).name;
                                        String artistName = sourceAdapter.items.get(checkedIndices[i]).label;
                                        String parentPath = sourceAdapter.items.get(checkedIndices[i]).folder;
                                        // FileItem keeps play time in extra and artist in label.
                                        long fileSize = sourceAdapter.items.get(checkedIndices[i]).fileSize;
                                        long fileDate = sourceAdapter.items.get(checkedIndices[i]).fileDate;
                                        // names() is called again for each row; the chosen list is
                                        // the one at the tapped picker position.
                                        String listName = MusicListActivity.this.playListAdapter.names()[filesIndex];
                                        String playTime = sourceAdapter.items.get(checkedIndices[i]).extra;
                                        MusicStore store = MusicListActivity.this.playListAdapter.store;
                                        ContentValues values = new ContentValues();
                                        values.put("filetype", 1);
                                        values.put("mediaid", (long) (int) mediaId);
                                        values.put("filename", fileName);
                                        values.put("artistname", artistName);
                                        values.put("parentpath", parentPath);
                                        values.put("filesize", fileSize);
                                        values.put("filedate", fileDate);
                                        values.put("mymusicname", listName);
                                        values.put("playtime", playTime);
                                        values.put("description", "");
                                        // A writable database is opened and closed for each
                                        // inserted row.
                                        SQLiteDatabase database = store.database.openWritable();
                                        database.insert("mymusic", null, values);
                                        database.close();
                                        insertedCount++;
                                    }
                                }
                                if (insertedCount == 0) {
                                    Toast.makeText(MusicListActivity.this.getBaseContext(),
                                            "중복되었습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MusicListActivity.this.getBaseContext(),
                                            insertedCount + "개가 리스트에 추가되었습니다.",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // In search mode only playback and the control panel are reset,
                                // and the mode stays SEARCH. Otherwise mode drops to NORMAL and
                                // the layout is redrawn before the lists are tidied.
                                if (mode == Mode.SEARCH) {
                                    controlPanel.setVisibility(View.INVISIBLE);
                                    PlaybackController.stopPlayback();
                                } else {
                                    // isEditMode is captured before mode is reset, because the
                                    // placeholder rows below are put back only when edit mode is
                                    // being left.
                                    boolean isEditMode = mode == Mode.EDIT;
                                    mode = Mode.NORMAL;
                                    controlPanel.setVisibility(View.INVISIBLE);
                                    PlaybackController.stopPlayback();
                                    updateLayoutForMode();
                                    // leaving edit mode restores the leading "back" row
                                    if (currentTab == Tab.MY_ALBUM_DETAIL) {
                                        if (isEditMode) {
                                            myAlbumDetailAdapter.items.add(0, new FileItem());
                                        }
                                        // checkMode off and no checks return the detail list to
                                        // its plain tap-to-play state.
                                        myAlbumDetailAdapter.checkMode = false;
                                        myAlbumDetailAdapter.setAllChecked(false);
                                        myAlbumDetailAdapter.notifyDataSetChanged();
                                    } else if (currentTab == Tab.ALBUM_DETAIL) {
                                        if (isEditMode) {
                                            albumDetailAdapter.items.add(0, new FileItem());
                                        }
                                        albumDetailAdapter.checkMode = false;
                                        albumDetailAdapter.setAllChecked(false);
                                        albumDetailAdapter.notifyDataSetChanged();
                                    } else if (currentTab == Tab.ARTIST_DETAIL) {
                                        if (isEditMode) {
                                            artistDetailAdapter.items.add(0, new FileItem());
                                        }
                                        artistDetailAdapter.checkMode = false;
                                        artistDetailAdapter.setAllChecked(false);
                                        artistDetailAdapter.notifyDataSetChanged();
                                    } else if (currentTab == Tab.GENRE_DETAIL) {
                                        if (isEditMode) {
                                            genreDetailAdapter.items.add(0, new FileItem());
                                        }
                                        genreDetailAdapter.checkMode = false;
                                        genreDetailAdapter.setAllChecked(false);
                                        genreDetailAdapter.notifyDataSetChanged();
                                    }
                                    // An open named list is reloaded from the store, since the
                                    // chosen list may be the one on screen.
                                    if (currentTab == Tab.MY_ALBUM_DETAIL) {
                                        reloadMyAlbumDetail(mediaType);
                                    }
                                }
                            } else {
                                // Single-song path from dialog 3. An "index" of -1 means the
                                // bundle had no position, and the add is reported as failed.
                                int index = dialogArgs.getInt("index", -1);
                                if (index != -1) {
                                    Tab tab = currentTab;
                                    // The adapter for currentTab is looked up and the row at
                                    // "index" is fetched, so index has to be in range for that
                                    // adapter.
                                    if (tab == Tab.ALL_MUSIC) {
                                        sourceAdapter = allSongAdapter;
                                    } else if (tab == Tab.MY_ALBUM_DETAIL) {
                                        sourceAdapter = myAlbumDetailAdapter;
                                    } else if (tab == Tab.LATE_MUSIC) {
                                        sourceAdapter = lateMusicAdapter;
                                    } else if (tab == Tab.ALBUM_DETAIL) {
                                        sourceAdapter = albumDetailAdapter;
                                    } else if (tab == Tab.ARTIST_DETAIL) {
                                        sourceAdapter = artistDetailAdapter;
                                    } else if (tab == Tab.GENRE_DETAIL) {
                                        sourceAdapter = genreDetailAdapter;
                                    }
                                    FileItem selectedItem = sourceAdapter.items.get(index);
                                    long itemId = tab == Tab.MY_ALBUM_DETAIL ? selectedItem.mediaId : selectedItem.mediaId;
                                    // The inserted record is pendingEntry, as filled by the long
                                    // press, with musicName set to the picked list's name.
                                    pendingEntry.musicName = MusicListActivity.this.playListAdapter.names()[filesIndex];
                                    MusicStore store = MusicListActivity.this.playListAdapter.store;
                                    long insertedItem;
                                    int existingState;
                                    // existingState 1 marks a duplicate. Otherwise insertItem's
                                    // return counts as success only when it is above 0; 0 or below
                                    // shows no toast.
                                    if (store.exists(MusicListActivity.this.pendingEntry.musicName, MusicListActivity.this.pendingEntry.fileName)) {
                                        insertedItem = 0L;
                                        existingState = 1;
                                    } else {
                                        insertedItem = MusicListActivity.this.playListAdapter.store.insertItem(MusicListActivity.this.pendingEntry);
                                        existingState = 0;
                                    }
                                    // On success the layout drops to NORMAL and the detail
                                    // adapter's checks and checkMode are cleared. No placeholder
                                    // row is added on this path.
                                    if (insertedItem > 0L) {
                                        Toast.makeText(MusicListActivity.this.getBaseContext(), "리스트에 추가되었습니다.", Toast.LENGTH_SHORT).show();
                                        mode = Mode.NORMAL;
                                        updateLayoutForMode();
                                        if (currentTab == Tab.MY_ALBUM_DETAIL) {
                                            myAlbumDetailAdapter.checkMode = false;
                                            myAlbumDetailAdapter.setAllChecked(false);
                                            myAlbumDetailAdapter.notifyDataSetChanged();
                                        } else if (currentTab == Tab.ALBUM_DETAIL) {
                                            albumDetailAdapter.checkMode = false;
                                            albumDetailAdapter.setAllChecked(false);
                                            albumDetailAdapter.notifyDataSetChanged();
                                        } else if (currentTab == Tab.ARTIST_DETAIL) {
                                            artistDetailAdapter.checkMode = false;
                                            artistDetailAdapter.setAllChecked(false);
                                            artistDetailAdapter.notifyDataSetChanged();
                                        } else if (currentTab == Tab.GENRE_DETAIL) {
                                            genreDetailAdapter.checkMode = false;
                                            genreDetailAdapter.setAllChecked(false);
                                            genreDetailAdapter.notifyDataSetChanged();
                                        }
                                        if (currentTab == Tab.MY_ALBUM_DETAIL) {
                                            reloadMyAlbumDetail(mediaType);
                                        }
                                    } else if (existingState > 0) {
                                        Toast.makeText(MusicListActivity.this.getBaseContext(), "중복되었습니다.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MusicListActivity.this.getBaseContext(), "추가 실패", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Whatever the outcome, the source adapter's checks are cleared and
                            // the count text reset. The page of lists is reloaded so its counts
                            // change, and the picker is removed so the next showDialog builds it
                            // again.
                            controlPanel.setVisibility(View.INVISIBLE);
                            sourceAdapter.setAllChecked(false);
                            sourceAdapter.notifyDataSetChanged();
                            selectedCountText.setText("0 곡을 선택하셨습니다.");
                            playListAdapter.items.clear();
                            getBaseContext();
                            playListAdapter.loadItems();
                            playListAdapter.notifyDataSetChanged();
                            removeDialog(1);
                        }

                        // Rebuilds the open named list from the store: the placeholder row first,
                        // then one FileItem per stored entry with the path parentPath + fileName
                        // and the artist as its label.
                        private void reloadMyAlbumDetail(MediaItem.MediaType mediaType) {
                            ArrayList<MusicItem> itemsList = new ArrayList<>();
                            itemsList = (ArrayList<MusicItem>) MusicListActivity.this.playListAdapter.store.findByName(MusicListActivity.currentPlayList);
                            MusicListActivity.this.myAlbumDetailAdapter.clear();
                            MusicListActivity.this.myAlbumDetailAdapter.items.add(new FileItem());
                            for (int innerIndex = 0; innerIndex < itemsList.size(); ++innerIndex) {
                                FileItem innerItem = new FileItem((int) itemsList.get(innerIndex).rowId,
                                        itemsList.get(innerIndex).mediaId,
                                        itemsList.get(innerIndex).fileName,
                                        itemsList.get(innerIndex).parentPath,
                                        itemsList.get(innerIndex).playTime,
                                        itemsList.get(innerIndex).fileSize,
                                        itemsList.get(innerIndex).fileDate,
                                        new MediaItem(mediaType,
                                                itemsList.get(innerIndex).parentPath + itemsList.get(innerIndex).fileName),
                                        false);
                                innerItem.label = itemsList.get(innerIndex).artistName;
                                myAlbumDetailAdapter.items.add(innerItem);
                            }
                            myAlbumDetailAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Closes without adding; removeDialog drops the picker so its next use is rebuilt.
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        MusicListActivity.this.removeDialog(1);
                    }
                });
                return addToPlaylistDialog;
            }
            // Actions for a long-pressed list on the MY_ALBUM page: rename it, or delete it
            // together with all its entries.
            case 2: {
                if (dialogArgs != null) {
                    this.playListName = dialogArgs.getString("playListName");
                }
                if (this.playListName == null) {
                    this.playListName = "";
                }
                Dialog playlistRenameDialog = new Dialog(this);
                playlistRenameDialog.setCanceledOnTouchOutside(false);
                playlistRenameDialog.setContentView(R.layout.custom_photo_adddel);
                String playlistTitle = this.playListName;
                // Title shortening: a name over 26 characters keeps the first 26 plus "...". On
                // displays narrower than 500 pixels, a name over 13 characters keeps 13 plus
                // "...". A 30-character name on a 480-pixel display becomes 29 characters, then
                // 16.
                if (playlistTitle.length() > 26) {
                    playlistTitle = playlistTitle.substring(0, 26) + "...";
                }
                int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
                if (displayWidth < 500 && playlistTitle.length() > 13) {
                    playlistTitle = playlistTitle.substring(0, 13) + "...";
                }
                playlistRenameDialog.setTitle(playlistTitle);
                addToAlbumText = (TextView) playlistRenameDialog.findViewById(R.id.text_addtomyphoto);
                deleteText = (TextView) playlistRenameDialog.findViewById(R.id.text_delete);
                dismissButton = (Button) playlistRenameDialog.findViewById(R.id.dialogdismiss);
                // Same layout as dialog 3, relabelled to serve as the rename entry.
                addToAlbumText.setText("이름 바꾸기");
                addToAlbumText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // The list's position from the bundle, or -1 without one, is what
                        // RenamePlaylistListener is given as its target.
                        int playlistIndex = -1;
                        if (dialogArgs != null) {
                            playlistIndex = dialogArgs.getInt("index", -1);
                        }
                        MusicListActivity.this.removeDialog(2);
                        final int targetIndex = playlistIndex;
                        final String originalName = playListName;
                        LayoutInflater inflaterService = (LayoutInflater) MusicListActivity.this.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflaterService
                                .inflate(R.layout.custom_dialog_listcreate, (ViewGroup) MusicListActivity.this.findViewById(R.id.layout_popup));
                        final EditText nameEditText = (EditText) dialogView.findViewById(R.id.text_popup_name);
                        TextView titleTextView = (TextView) dialogView.findViewById(R.id.txt_popup_description);
                        // The prompt starts with the current name and the cursor after its last
                        // character.
                        nameEditText.setText(originalName);
                        nameEditText.setSelection(originalName.length());
                        titleTextView.setText("리스트 이름을 수정하세요.");
                        AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(
                                MusicListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                        inputDialogBuilder.setTitle("이름 바꾸기");
                        inputDialogBuilder.setView(dialogView);
                        inputDialogBuilder.setPositiveButton("확인", new RenamePlaylistListener(
                                MusicListActivity.this, nameEditText, targetIndex));
                        inputDialogBuilder.setNegativeButton("취소", new DismissKeyboardListener(
                                MusicListActivity.this, nameEditText));
                        inputDialogBuilder.create().show();
                        // Same 150 ms delayed keyboard request as the create-list prompt.
                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new ShowKeyboardDelayRunnable(
                                MusicListActivity.this, nameEditText), 150L);
                    }
                });
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        MusicListActivity.this.removeDialog(2);
                        // Asks before deleting the list. Its title bar has already been removed
                        // with removeDialog.
                        AlertDialog.Builder deleteConfirmBuilder = new AlertDialog.Builder(
                                MusicListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                        deleteConfirmBuilder.setTitle("안내").setMessage(StringUtil.newBuilder("'").append(MusicListActivity.this.playListName).append("'을 완전히 삭제합니다.                                                     ").toString()).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int buttonId) {
                                if (dialogArgs != null) {
                                    dialogArgs.getInt("index", -1);
                                }
                                MusicStore store = playListAdapter.store;
                                String listName = playListName;
                                // One parameterised delete removes every mymusic row whose
                                // mymusicname equals the name, both the empty placeholder row and
                                // all song rows. The ? binding keeps quotes in the name from
                                // affecting the SQL.
                                SQLiteDatabase database = store.database.openWritable();
                                database.delete("mymusic", "mymusicname = ?", new String[]{listName});
                                database.close();
                                // The page of lists is rebuilt and the empty-state swap repeated,
                                // as after creating a list.
                                MusicListActivity.this.playListAdapter.refresh(MusicListActivity.this.getBaseContext());
                                MusicListActivity.this.playListAdapter.notifyDataSetChanged();
                                if (MusicListActivity.this.playListAdapter.getCount() < 1) {
                                    MusicListActivity.this.emptyPlayListText.setVisibility(View.VISIBLE);
                                    MusicListActivity.this.playListView.setVisibility(View.GONE);
                                } else {
                                    MusicListActivity.this.emptyPlayListText.setVisibility(View.GONE);
                                    MusicListActivity.this.playListView.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(MusicListActivity.this.getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
                            }
                        }).setNegativeButton("취소", null).show();
                    }
                });
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        MusicListActivity.this.removeDialog(2);
                    }
                });
                return playlistRenameDialog;
            }
            // Actions for a long-pressed song: add it to a named list or delete it. The title is
            // the song's file name, which itemLongClickListener put under "playListName",
            // shortened by the same 26 and 13 character rules as dialog 2.
            case 3: {
                if (dialogArgs != null) {
                    this.playListName = dialogArgs.getString("playListName");
                }
                if (this.playListName == null) {
                    this.playListName = "";
                }
                Dialog contextMenuDialog = new Dialog(this);
                contextMenuDialog.setCanceledOnTouchOutside(false);
                contextMenuDialog.setContentView(R.layout.custom_photo_adddel);
                String contextTitle = this.playListName;
                if (contextTitle.length() > 26) {
                    contextTitle = contextTitle.substring(0, 26) + "...";
                }
                int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
                if (displayWidth < 500 && contextTitle.length() > 13) {
                    contextTitle = contextTitle.substring(0, 13) + "...";
                }
                contextMenuDialog.setTitle(contextTitle);
                addToAlbumText = (TextView) contextMenuDialog.findViewById(R.id.text_addtomyphoto);
                deleteText = (TextView) contextMenuDialog.findViewById(R.id.text_delete);
                dismissButton = (Button) contextMenuDialog.findViewById(R.id.dialogdismiss);
                addToAlbumText.setText("나의 앨범에 추가");
                // Passes this dialog's bundle on to dialog 1, which takes its single-song path and
                // inserts pendingEntry.
                addToAlbumText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (dialogArgs != null) {
                            dialogArgs.getInt("index", -1);
                        }
                        MusicListActivity.this.removeDialog(3);
                        MusicListActivity.this.showDialog(1, dialogArgs);
                    }
                });
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        MusicListActivity.this.removeDialog(3);
                        // In an open named list, delete targets only the entry. Its name is read
                        // at selectedPosition and handed to DeleteMusicListListener. On other tabs
                        // the confirmation goes to MediaLibrary.deleteMedia for the file itself.
                        if (MusicListActivity.this.currentTab == Tab.MY_ALBUM_DETAIL) {
                            final String deletedName = MusicListActivity.this.myAlbumDetailAdapter.items.get(MusicListActivity.this.selectedPosition).name;
                            AlertDialog.Builder deleteConfirmBuilder = new AlertDialog.Builder(
                                    MusicListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            deleteConfirmBuilder.setTitle("안내").setMessage("'" + deletedName + "'을 목록에서 삭제합니다.                                                     ").setPositiveButton("확인", new DeleteMusicListListener(
                                            MusicListActivity.this, deletedName)).setNegativeButton("취소", null).show();
                        } else {
                            AlertDialog.Builder deleteConfirmBuilder = new AlertDialog.Builder(
                                    MusicListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            deleteConfirmBuilder
                                    .setTitle("안내")
                                    .setMessage(StringUtil.newBuilder("'")
                                            .append(MusicListActivity.this.playListName)
                                            .append("'을 완전히 삭제합니다.                                                     ").toString())
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Without a bundle, OK does nothing.
                                            if (dialogArgs != null) {
                                                int lastSelectedItem = dialogArgs.getInt("index", -1);
                                                ItemAdapter itemAdapter = null;
                                                // The adapter is chosen by tab. MY_ALBUM and the
                                                // category tabs leave it null, and the whole delete
                                                // is skipped.
                                                if (currentTab == Tab.ALL_MUSIC) {
                                                    itemAdapter = allSongAdapter;
                                                } else if (currentTab == Tab.LATE_MUSIC) {
                                                    itemAdapter = lateMusicAdapter;
                                                } else if (currentTab == Tab.ALBUM_DETAIL) {
                                                    itemAdapter = albumDetailAdapter;
                                                } else if (currentTab == Tab.ARTIST_DETAIL) {
                                                    itemAdapter = artistDetailAdapter;
                                                } else if (currentTab == Tab.GENRE_DETAIL) {
                                                    itemAdapter = genreDetailAdapter;
                                                } else if (currentTab == Tab.SEARCH) {
                                                    itemAdapter = searchAdapter;
                                                }
                                                if (itemAdapter != null) {
                                                    // The full path is the folder, a slash, then the
                                                    // file name: folder /music and name a.mp3 give
                                                    // /music/a.mp3.
                                                    String deletedFilePath = itemAdapter.items.get(lastSelectedItem).folder + "/" +
                                                            itemAdapter.items.get(lastSelectedItem).name;
                                                    boolean success = false;
                                                    try {
                                                        success = MediaLibrary.deleteMedia((byte) 6, deletedFilePath);
                                                    } catch (Exception ex) {
                                                        // a failed deletion leaves success false
                                                    }
                                                    // The row is removed from the adapter by its
                                                    // absolute path whether or not deleteMedia reported
                                                    // success. Only the toast and the reset of the count
                                                    // text and bottom bars wait for success.
                                                    File deletedFile = new File(deletedFilePath);
                                                    String deletedFilePathAbs = deletedFile.getAbsolutePath();

                                                    itemAdapter.removeItem(deletedFilePathAbs);
                                                    itemAdapter.notifyDataSetChanged();

                                                    // After a delete from a detail list, its category
                                                    // list is reloaded too, so that page reflects the
                                                    // removal.
                                                    if (currentTab == Tab.ALBUM_DETAIL) {
                                                        albumAdapter.items.clear();
                                                        albumAdapter.loadAlbums(getBaseContext());
                                                        albumAdapter.notifyDataSetChanged();
                                                    } else if (currentTab == Tab.ARTIST_DETAIL) {
                                                        artistAdapter.items.clear();
                                                        artistAdapter.loadArtists(getBaseContext());
                                                        artistAdapter.notifyDataSetChanged();
                                                    } else if (currentTab == Tab.GENRE_DETAIL) {
                                                        genreAdapter.items.clear();
                                                        genreAdapter.loadGenres(getBaseContext());
                                                        genreAdapter.notifyDataSetChanged();
                                                    }

                                                    if (success) {
                                                        Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
                                                        selectedCountText.setText("0 곡을 선택하셨습니다.");
                                                        bottomFrame.setVisibility(View.GONE);
                                                        bottomEditLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }
                                    }).setNegativeButton("취소", null);
                            deleteConfirmBuilder.show();
                        }
                    }
                });
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        MusicListActivity.this.removeDialog(3);
                    }
                });
                return contextMenuDialog;
            }
            default:
                return null;
        }
    }

    /**
     * Handles taps on every list, branching on currentTab. Category pages open a detail list whose
     * row 0 is a placeholder acting as a back row. In EDIT mode, song lists toggle the tapped
     * row's check and show the bottom bar while any row is checked. Otherwise a tap checks that
     * one row and plays it; tapping the checked row again unchecks it and stops playback. The song
     * branches then update the count text.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            quickMenu.setVisibility(View.INVISIBLE);
            Tab tab = MusicListActivity.this.currentTab;
            if (tab == Tab.MY_ALBUM) {
                PlaylistAdapter musiclistAdapter = MusicListActivity.this.playListAdapter;
                ArrayList<MusicItem> allmusic = null;
                // Opens the tapped list: its entries are read from the store by name and added
                // after a placeholder row.
                allmusic = (ArrayList<MusicItem>) musiclistAdapter.store.findByName(musiclistAdapter.items.get(position).name);
                int musicCount = allmusic.size();
                MusicListActivity.this.myAlbumDetailAdapter.clear();
                MusicListActivity.this.myAlbumDetailAdapter.items.add(new FileItem());
                for (int i = 0; i < allmusic.size(); i++) {
                    FileItem tempfile = null;
                    tempfile = new FileItem((int) allmusic
                            .get(i).rowId, allmusic.get(i).mediaId, allmusic
                            .get(i).fileName, allmusic.get(i).parentPath,
                            allmusic.get(i).playTime, allmusic.get(i).fileSize,
                            allmusic.get(i).fileDate, new MediaItem(
                            MediaItem.MediaType.LOCAL_AUDIO_TYPE,
                            allmusic.get(i).parentPath
                                    + allmusic.get(i).fileName), false);
                    tempfile.label = allmusic.get(i).artistName;
                    MusicListActivity.this.myAlbumDetailAdapter.items.add(tempfile);
                }
                if (musicCount >= 0) {
                    // currentPlayList is recorded below so that entry deletion and dialog 1 can
                    // reload this list later.
                    MusicListActivity.this.currentTab = Tab.MY_ALBUM_DETAIL;
                    MusicListActivity.this.editButton.setEnabled(true);
                    MusicListActivity.this.editButton.getBackground().setAlpha(255);
                    MusicListActivity.this.listLayout.setVisibility(View.INVISIBLE);
                    MusicListActivity.this.playListDetailView.setVisibility(View.VISIBLE);
                    MusicListActivity.currentPlayList = MusicListActivity.this.playListAdapter.items.get(position).name;
                    MusicListActivity.this.myAlbumDetailAdapter.notifyDataSetChanged();
                    if (MusicListActivity.this.myAlbumDetailAdapter.items.size() <= 0) {
                        MusicListActivity.this.editButton.setEnabled(false);
                        MusicListActivity.this.editButton.getBackground().setAlpha(170);
                    }
                    // While the list is open, the subtitle with the list's name replaces the title
                    // image.
                    MusicListActivity.this.subtitleText.setText(MusicListActivity.this.playListAdapter.items.get(position).name);
                    MusicListActivity.this.titleImage.setVisibility(View.GONE);
                    MusicListActivity.this.subtitleText.setVisibility(View.VISIBLE);
                }
                return;
            } else if (tab == Tab.MY_ALBUM_DETAIL) {
                // In edit mode the placeholder row has been removed, so every position is a song.
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    MusicListActivity.this.myAlbumDetailAdapter.items.get(position).checked = !MusicListActivity.this.myAlbumDetailAdapter.items.get(position).checked;
                    if (MusicListActivity.this.myAlbumDetailAdapter.checkedCount() > 0) {
                        MusicListActivity.this.bottomFrame.setVisibility(View.VISIBLE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        MusicListActivity.this.bottomFrame.setVisibility(View.GONE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.GONE);
                    }
                } else if (position == 0) {
                    MusicListActivity.this.titleImage.setVisibility(View.VISIBLE);
                    MusicListActivity.this.subtitleText.setVisibility(View.GONE);
                    MusicListActivity.this.myAlbumDetailAdapter.clear();
                    MusicListActivity.this.currentTab = Tab.MY_ALBUM;
                    MusicListActivity.this.playListDetailView.setVisibility(View.INVISIBLE);
                    MusicListActivity.this.listLayout.setVisibility(View.VISIBLE);
                    MusicListActivity.this.editButton.setEnabled(false);
                    MusicListActivity.this.editButton.getBackground().setAlpha(170);
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    return;
                } else {
                    // selectedIndex is read before all checks are cleared. A tap on the row that
                    // was already checked therefore stops playback instead of restarting it.
                    boolean entry = MusicListActivity.this.myAlbumDetailAdapter.selectedIndex() != position;
                    MusicListActivity.this.myAlbumDetailAdapter.setAllChecked(false);
                    if (entry) {
                        MusicListActivity.this.myAlbumDetailAdapter.items.get(position).checked = !MusicListActivity.this.myAlbumDetailAdapter.items.get(position).checked;
                        MusicListActivity.this.titleText.setText(MusicListActivity.this.myAlbumDetailAdapter.items.get(position).name);
                        MusicListActivity.this.artistText.setText(MusicListActivity.this.myAlbumDetailAdapter.items.get(position).label);
                        MusicListActivity.this.controlPanel.setVisibility(View.VISIBLE);
                        MusicListActivity.this.titleText.setSelected(true);
                        // Playlist songs are played by file path; library lists below use playById
                        // with the id kept in mediaId.
                        PlaybackController.playFile(MusicListActivity.this.getBaseContext(),
                                MusicListActivity.this.myAlbumDetailAdapter.items.get(position).folder + MusicListActivity.this.myAlbumDetailAdapter.items.get(position).name);
                        MusicListActivity.this.updatePlayButton();
                    } else {
                        MusicListActivity.this.myAlbumDetailAdapter.items.get(position).checked = false;
                        MusicListActivity.this.controlPanel.setVisibility(View.INVISIBLE);
                        PlaybackController.stopPlayback();
                    }
                }
                MusicListActivity.this.myAlbumDetailAdapter.notifyDataSetChanged();
                // The count text shows how many rows are checked, or 0 when checkedItems returns
                // null.
                if (MusicListActivity.this.myAlbumDetailAdapter.checkedItems() != null) {
                    TextView textView = MusicListActivity.this.selectedCountText;
                    StringUtil.setCountText(new StringBuilder(), MusicListActivity.this.myAlbumDetailAdapter.checkedItems().length, " 곡을 선택하셨습니다.", textView);
                } else {
                    MusicListActivity.this.selectedCountText.setText("0 곡을 선택하셨습니다.");
                }
                // allSelected becomes true when every row counted by getCount is checked, and the
                // select button image follows it.
                if (MusicListActivity.this.myAlbumDetailAdapter.checkedCount() == MusicListActivity.this.myAlbumDetailAdapter.getCount()) {
                    MusicListActivity.this.allSelected = true;
                    MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                    return;
                }
                MusicListActivity.this.allSelected = false;
                MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                return;
            } else if (tab == Tab.ALL_MUSIC) {
                // The all-songs list has no placeholder row, so the position is used as is in both
                // modes.
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    MusicListActivity.this.allSongAdapter.items.get(position).checked = !MusicListActivity.this.allSongAdapter.items.get(position).checked;
                    if (MusicListActivity.this.allSongAdapter.checkedCount() > 0) {
                        MusicListActivity.this.bottomFrame.setVisibility(View.VISIBLE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        MusicListActivity.this.bottomFrame.setVisibility(View.GONE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Same single-row play toggle as the named-list branch, applied to
                    // allSongAdapter.
                    boolean entry = MusicListActivity.this.allSongAdapter.selectedIndex() != position;
                    MusicListActivity.this.allSongAdapter.setAllChecked(false);
                    if (entry) {
                        MusicListActivity.this.allSongAdapter.items.get(position).checked = !MusicListActivity.this.allSongAdapter.items.get(position).checked;
                        MusicListActivity.this.titleText.setText(MusicListActivity.this.allSongAdapter.items.get(position).name);
                        MusicListActivity.this.artistText.setText(MusicListActivity.this.allSongAdapter.items.get(position).label);
                        MusicListActivity.this.controlPanel.setVisibility(View.VISIBLE);
                        MusicListActivity.this.titleText.setSelected(true);
                        PlaybackController.playById(MusicListActivity.this.getBaseContext(), MusicListActivity.this.allSongAdapter.items.get(position).mediaId);
                        MusicListActivity.this.updatePlayButton();
                    } else {
                        MusicListActivity.this.allSongAdapter.items.get(position).checked = false;
                        MusicListActivity.this.controlPanel.setVisibility(View.INVISIBLE);
                        PlaybackController.stopPlayback();
                    }
                }
                MusicListActivity.this.allSongAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.allSongAdapter.checkedItems() != null) {
                    TextView textView = MusicListActivity.this.selectedCountText;
                    StringUtil.setCountText(new StringBuilder(), MusicListActivity.this.allSongAdapter.checkedItems().length, " 곡을 선택하셨습니다.", textView);
                } else {
                    MusicListActivity.this.selectedCountText.setText("0 곡을 선택하셨습니다.");
                }
                if (MusicListActivity.this.allSongAdapter.checkedCount() == MusicListActivity.this.allSongAdapter.getCount()) {
                    MusicListActivity.this.allSelected = true;
                    MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                    return;
                }
                MusicListActivity.this.allSelected = false;
                MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                return;
            } else if (tab == Tab.LATE_MUSIC) {
                // Same tap handling as the all-songs list, applied to the late-music adapter.
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    MusicListActivity.this.lateMusicAdapter.items.get(position).checked = !MusicListActivity.this.lateMusicAdapter.items.get(position).checked;
                    if (MusicListActivity.this.lateMusicAdapter.checkedCount() > 0) {
                        MusicListActivity.this.bottomFrame.setVisibility(View.VISIBLE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        MusicListActivity.this.bottomFrame.setVisibility(View.GONE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.GONE);
                    }
                } else {
                    boolean entry = MusicListActivity.this.lateMusicAdapter.selectedIndex() != position;
                    MusicListActivity.this.lateMusicAdapter.setAllChecked(false);
                    if (entry) {
                        MusicListActivity.this.lateMusicAdapter.items.get(position).checked = !MusicListActivity.this.lateMusicAdapter.items.get(position).checked;
                        MusicListActivity.this.controlPanel.setVisibility(View.VISIBLE);
                        MusicListActivity.this.titleText.setSelected(true);
                        MusicListActivity.this.titleText.setText(MusicListActivity.this.lateMusicAdapter.items.get(position).name);
                        MusicListActivity.this.artistText.setText(MusicListActivity.this.lateMusicAdapter.items.get(position).label);
                        PlaybackController.playById(MusicListActivity.this.getBaseContext(), MusicListActivity.this.lateMusicAdapter.items.get(position).mediaId);
                        MusicListActivity.this.updatePlayButton();
                    } else {
                        MusicListActivity.this.lateMusicAdapter.items.get(position).checked = false;
                        MusicListActivity.this.controlPanel.setVisibility(View.INVISIBLE);
                        PlaybackController.stopPlayback();
                    }
                }
                MusicListActivity.this.lateMusicAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.lateMusicAdapter.checkedItems() != null) {
                    TextView textView = MusicListActivity.this.selectedCountText;
                    StringUtil.setCountText(new StringBuilder(), MusicListActivity.this.lateMusicAdapter.checkedItems().length, " 곡을 선택하셨습니다.", textView);
                } else {
                    MusicListActivity.this.selectedCountText.setText("0 곡을 선택하셨습니다.");
                }
                if (MusicListActivity.this.lateMusicAdapter.checkedCount() == MusicListActivity.this.lateMusicAdapter.getCount()) {
                    MusicListActivity.this.allSelected = true;
                    MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                    return;
                }
                MusicListActivity.this.allSelected = false;
                MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                return;
            } else if (tab == Tab.ALBUM) {
                MusicListActivity.this.currentTab = Tab.ALBUM_DETAIL;
                MusicListActivity.this.albumView.setVisibility(View.INVISIBLE);
                MusicListActivity.this.albumDetailView.setVisibility(View.VISIBLE);
                MusicListActivity.this.editButton.setEnabled(true);
                MusicListActivity.this.editButton.getBackground().setAlpha(255);
                FileItem[] alllist = MediaLibrary.queryMedia(null, (byte) 11, MusicListActivity.this.albumAdapter.items.get(position).albumId);
                // A null result leaves the adapter as it was, without a placeholder row.
                if (alllist != null) {
                    int len = alllist.length;
                    MusicListActivity.this.albumDetailAdapter.clear();
                    MusicListActivity.this.albumDetailAdapter.items.add(new FileItem());
                    for (int i = 0; i < len; i++) {
                        MusicListActivity.this.albumDetailAdapter.items.add(alllist[i]);
                    }
                }
                MusicListActivity.this.albumDetailAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.albumDetailAdapter.items.size() <= 0) {
                    MusicListActivity.this.editButton.setEnabled(false);
                    MusicListActivity.this.editButton.getBackground().setAlpha(170);
                }
                MusicListActivity.this.subtitleText.setText(MusicListActivity.this.albumAdapter.items.get(position).name);
                MusicListActivity.this.titleImage.setVisibility(View.GONE);
                MusicListActivity.this.subtitleText.setVisibility(View.VISIBLE);
                return;
            } else if (tab == Tab.ALBUM_DETAIL) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    MusicListActivity.this.albumDetailAdapter.items.get(position).checked = !MusicListActivity.this.albumDetailAdapter.items.get(position).checked;
                    if (MusicListActivity.this.albumDetailAdapter.checkedCount() > 0) {
                        MusicListActivity.this.bottomFrame.setVisibility(View.VISIBLE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        MusicListActivity.this.bottomFrame.setVisibility(View.GONE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.GONE);
                    }
                } else if (position == 0) {
                    MusicListActivity.this.titleImage.setVisibility(View.VISIBLE);
                    MusicListActivity.this.subtitleText.setVisibility(View.GONE);
                    MusicListActivity.this.albumDetailAdapter.clear();
                    MusicListActivity.this.currentTab = Tab.ALBUM;
                    MusicListActivity.this.albumDetailView.setVisibility(View.INVISIBLE);
                    MusicListActivity.this.albumView.setVisibility(View.VISIBLE);
                    MusicListActivity.this.editButton.setEnabled(false);
                    MusicListActivity.this.editButton.getBackground().setAlpha(170);
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    return;
                } else {
                    boolean entry = MusicListActivity.this.albumDetailAdapter.selectedIndex() != position;
                    MusicListActivity.this.albumDetailAdapter.setAllChecked(false);
                    if (entry) {
                        MusicListActivity.this.albumDetailAdapter.items.get(position).checked = !MusicListActivity.this.albumDetailAdapter.items.get(position).checked;
                        MusicListActivity.this.titleText.setText(MusicListActivity.this.albumDetailAdapter.items.get(position).name);
                        MusicListActivity.this.artistText.setText(MusicListActivity.this.albumDetailAdapter.items.get(position).label);
                        MusicListActivity.this.controlPanel.setVisibility(View.VISIBLE);
                        MusicListActivity.this.titleText.setSelected(true);
                        PlaybackController.playById(MusicListActivity.this.getBaseContext(), MusicListActivity.this.albumDetailAdapter.items.get(position).mediaId);
                        MusicListActivity.this.updatePlayButton();
                    } else {
                        MusicListActivity.this.albumDetailAdapter.items.get(position).checked = false;
                        MusicListActivity.this.controlPanel.setVisibility(View.INVISIBLE);
                        PlaybackController.stopPlayback();
                    }
                }
                MusicListActivity.this.albumDetailAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.albumDetailAdapter.checkedItems() != null) {
                    TextView textView = MusicListActivity.this.selectedCountText;
                    StringUtil.setCountText(new StringBuilder(), MusicListActivity.this.albumDetailAdapter.checkedItems().length, " 곡을 선택하셨습니다.", textView);
                } else {
                    MusicListActivity.this.selectedCountText.setText("0 곡을 선택하셨습니다.");
                }
                if (MusicListActivity.this.albumDetailAdapter.checkedCount() == MusicListActivity.this.albumDetailAdapter.getCount()) {
                    MusicListActivity.this.allSelected = true;
                    MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                    return;
                }
                MusicListActivity.this.allSelected = false;
                MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                return;
            } else if (tab == Tab.ARTIST) {
                MusicListActivity.this.currentTab = Tab.ARTIST_DETAIL;
                MusicListActivity.this.artistView.setVisibility(View.INVISIBLE);
                MusicListActivity.this.artistDetailView.setVisibility(View.VISIBLE);
                MusicListActivity.this.editButton.setEnabled(true);
                MusicListActivity.this.editButton.getBackground().setAlpha(255);
                FileItem[] alllist = MediaLibrary.queryMedia(null, (byte) 12, MusicListActivity.this.artistAdapter.items.get(position).artistId);
                if (alllist != null) {
                    int len = alllist.length;
                    MusicListActivity.this.artistDetailAdapter.clear();
                    MusicListActivity.this.artistDetailAdapter.items.add(new FileItem());
                    for (int i = 0; i < len; i++) {
                        MusicListActivity.this.artistDetailAdapter.items.add(alllist[i]);
                    }
                }
                MusicListActivity.this.artistDetailAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.artistDetailAdapter.items.size() <= 0) {
                    MusicListActivity.this.editButton.setEnabled(false);
                    MusicListActivity.this.editButton.getBackground().setAlpha(170);
                }
                MusicListActivity.this.subtitleText.setText(MusicListActivity.this.artistAdapter.items.get(position).name);
                MusicListActivity.this.titleImage.setVisibility(View.GONE);
                MusicListActivity.this.subtitleText.setVisibility(View.VISIBLE);
                return;
            } else if (tab == Tab.ARTIST_DETAIL) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    MusicListActivity.this.artistDetailAdapter.items.get(position).checked = !MusicListActivity.this.artistDetailAdapter.items.get(position).checked;
                    if (MusicListActivity.this.artistDetailAdapter.checkedCount() > 0) {
                        MusicListActivity.this.bottomFrame.setVisibility(View.VISIBLE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        MusicListActivity.this.bottomFrame.setVisibility(View.GONE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.GONE);
                    }
                } else if (position == 0) {
                    MusicListActivity.this.titleImage.setVisibility(View.VISIBLE);
                    MusicListActivity.this.subtitleText.setVisibility(View.GONE);
                    MusicListActivity.this.artistDetailAdapter.clear();
                    MusicListActivity.this.currentTab = Tab.ARTIST;
                    MusicListActivity.this.artistDetailView.setVisibility(View.INVISIBLE);
                    MusicListActivity.this.artistView.setVisibility(View.VISIBLE);
                    MusicListActivity.this.editButton.setEnabled(false);
                    MusicListActivity.this.editButton.getBackground().setAlpha(170);
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    return;
                } else {
                    boolean entry = MusicListActivity.this.artistDetailAdapter.selectedIndex() != position;
                    MusicListActivity.this.artistDetailAdapter.setAllChecked(false);
                    if (entry) {
                        MusicListActivity.this.artistDetailAdapter.items.get(position).checked = !MusicListActivity.this.artistDetailAdapter.items.get(position).checked;
                        MusicListActivity.this.titleText.setText(MusicListActivity.this.artistDetailAdapter.items.get(position).name);
                        MusicListActivity.this.artistText.setText(MusicListActivity.this.artistDetailAdapter.items.get(position).label);
                        MusicListActivity.this.controlPanel.setVisibility(View.VISIBLE);
                        MusicListActivity.this.titleText.setSelected(true);
                        PlaybackController.playById(MusicListActivity.this.getBaseContext(), MusicListActivity.this.artistDetailAdapter.items.get(position).mediaId);
                        MusicListActivity.this.updatePlayButton();
                    } else {
                        MusicListActivity.this.artistDetailAdapter.items.get(position).checked = false;
                        MusicListActivity.this.controlPanel.setVisibility(View.INVISIBLE);
                        PlaybackController.stopPlayback();
                    }
                }
                MusicListActivity.this.artistDetailAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.artistDetailAdapter.checkedItems() != null) {
                    TextView textView = MusicListActivity.this.selectedCountText;
                    StringUtil.setCountText(new StringBuilder(), MusicListActivity.this.artistDetailAdapter.checkedItems().length, " 곡을 선택하셨습니다.", textView);
                } else {
                    MusicListActivity.this.selectedCountText.setText("0 곡을 선택하셨습니다.");
                }
                if (MusicListActivity.this.artistDetailAdapter.checkedCount() == MusicListActivity.this.artistDetailAdapter.getCount()) {
                    MusicListActivity.this.allSelected = true;
                    MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                    return;
                }
                MusicListActivity.this.allSelected = false;
                MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                return;
            } else if (tab == Tab.GENRE) {
                MusicListActivity.this.currentTab = Tab.GENRE_DETAIL;
                MusicListActivity.this.genreView.setVisibility(View.INVISIBLE);
                MusicListActivity.this.genreDetailView.setVisibility(View.VISIBLE);
                MusicListActivity.this.editButton.setEnabled(true);
                MusicListActivity.this.editButton.getBackground().setAlpha(255);
                FileItem[] alllist = MusicListActivity.this.genreAdapter
                        .items.get(position).songs.toArray(new FileItem[0]);
                if (alllist != null) {
                    int len = alllist.length;
                    MusicListActivity.this.genreDetailAdapter.clear();
                    MusicListActivity.this.genreDetailAdapter.items
                            .add(new FileItem());
                    for (int i = 0; i < len; i++) {
                        MusicListActivity.this.genreDetailAdapter.items
                                .add(alllist[i]);
                    }
                }
                MusicListActivity.this.genreDetailAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.genreDetailAdapter.items.size() <= 0) {
                    MusicListActivity.this.editButton.setEnabled(false);
                    MusicListActivity.this.editButton.getBackground().setAlpha(170);
                }
                MusicListActivity.this.subtitleText
                        .setText(MusicListActivity.this.genreAdapter.items
                                .get(position).name);
                MusicListActivity.this.titleImage.setVisibility(View.GONE);
                MusicListActivity.this.subtitleText.setVisibility(View.VISIBLE);
                return;
            } else if (tab == Tab.GENRE_DETAIL) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    MusicListActivity.this.genreDetailAdapter.items.get(position).checked = !MusicListActivity.this.genreDetailAdapter.items.get(position).checked;
                    if (MusicListActivity.this.genreDetailAdapter.checkedCount() > 0) {
                        MusicListActivity.this.bottomFrame.setVisibility(View.VISIBLE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        MusicListActivity.this.bottomFrame.setVisibility(View.GONE);
                        MusicListActivity.this.bottomEditLayout.setVisibility(View.GONE);
                    }
                } else if (position == 0) {
                    MusicListActivity.this.titleImage.setVisibility(View.VISIBLE);
                    MusicListActivity.this.subtitleText.setVisibility(View.GONE);
                    MusicListActivity.this.genreDetailAdapter.clear();
                    MusicListActivity.this.currentTab = Tab.GENRE;
                    MusicListActivity.this.genreDetailView.setVisibility(View.INVISIBLE);
                    MusicListActivity.this.genreView.setVisibility(View.VISIBLE);
                    MusicListActivity.this.editButton.setEnabled(false);
                    MusicListActivity.this.editButton.getBackground().setAlpha(170);
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    return;
                } else {
                    boolean entry = MusicListActivity.this.genreDetailAdapter.selectedIndex() != position;
                    MusicListActivity.this.genreDetailAdapter.setAllChecked(false);
                    if (entry) {
                        MusicListActivity.this.genreDetailAdapter.items.get(position).checked = !MusicListActivity.this.genreDetailAdapter.items.get(position).checked;
                        MusicListActivity.this.titleText.setText(MusicListActivity.this.genreDetailAdapter.items.get(position).name);
                        MusicListActivity.this.artistText.setText(MusicListActivity.this.genreDetailAdapter.items.get(position).label);
                        MusicListActivity.this.controlPanel.setVisibility(View.VISIBLE);
                        MusicListActivity.this.titleText.setSelected(true);
                        PlaybackController.playById(MusicListActivity.this.getBaseContext(), MusicListActivity.this.genreDetailAdapter.items.get(position).mediaId);
                        MusicListActivity.this.updatePlayButton();
                    } else {
                        MusicListActivity.this.genreDetailAdapter.items.get(position).checked = false;
                        MusicListActivity.this.controlPanel.setVisibility(View.INVISIBLE);
                        PlaybackController.stopPlayback();
                    }
                }
                MusicListActivity.this.genreDetailAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.genreDetailAdapter.checkedItems() != null) {
                    TextView textView = MusicListActivity.this.selectedCountText;
                    StringUtil.setCountText(new StringBuilder(), MusicListActivity.this.genreDetailAdapter.checkedItems().length, " 곡을 선택하셨습니다.", textView);
                } else {
                    MusicListActivity.this.selectedCountText.setText("0 곡을 선택하셨습니다.");
                }
                if (MusicListActivity.this.genreDetailAdapter.checkedCount() == MusicListActivity.this.genreDetailAdapter.getCount()) {
                    MusicListActivity.this.allSelected = true;
                    MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice2);
                    return;
                }
                MusicListActivity.this.allSelected = false;
                MusicListActivity.this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                return;
            } else if (tab == Tab.SEARCH) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    PlaybackController.stopPlayback();
                    MusicListActivity.this.controlPanel.setVisibility(View.GONE);
                    MusicListActivity.this.searchAdapter.items.get(position).checked = !MusicListActivity.this.searchAdapter.items.get(position).checked;
                } else {
                    boolean entry = MusicListActivity.this.searchAdapter.selectedIndex() != position;
                    MusicListActivity.this.searchAdapter.setAllChecked(false);
                    if (entry) {
                        // These guards run before the row is touched, so taps on an empty result
                        // list are ignored.
                        if (MusicListActivity.this.searchAdapter.items.size() <= 0) return;
                        if (MusicListActivity.this.searchAdapter.items.size() < position) return;
                        MusicListActivity.this.searchAdapter.items.get(position).checked = !MusicListActivity.this.searchAdapter.items.get(position).checked;
                        MusicListActivity.this.titleText.setText(MusicListActivity.this.searchAdapter.items.get(position).name);
                        MusicListActivity.this.artistText.setText(MusicListActivity.this.searchAdapter.items.get(position).label);
                        MusicListActivity.this.controlPanel.setVisibility(View.VISIBLE);
                        MusicListActivity.this.titleText.setSelected(true);
                        PlaybackController.playById(MusicListActivity.this.getBaseContext(), MusicListActivity.this.searchAdapter.items.get(position).mediaId);
                        MusicListActivity.this.updatePlayButton();
                    } else {
                        MusicListActivity.this.searchAdapter.items.get(position).checked = false;
                        MusicListActivity.this.controlPanel.setVisibility(View.INVISIBLE);
                        PlaybackController.stopPlayback();
                    }
                }
                MusicListActivity.this.searchAdapter.notifyDataSetChanged();
                if (MusicListActivity.this.searchAdapter.checkedItems() != null) {
                    TextView textView = MusicListActivity.this.selectedCountText;
                    StringUtil.setCountText(new StringBuilder(), MusicListActivity.this.searchAdapter.checkedItems().length, " 곡을 선택하셨습니다.", textView);
                    return;
                }
                MusicListActivity.this.selectedCountText.setText("0 곡을 선택하셨습니다.");
                return;
            } else {
                return;
            }
        }
    };

    /**
     * A long press on a song row copies the row into pendingEntry. It then opens dialog 3 with the
     * file name under "playListName" and the position under "index". On the page of lists it opens
     * dialog 2 for that list instead. EDIT mode consumes presses on most song lists without
     * acting. Returning true consumes the press so that no tap follows it.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            MusicListActivity.this.quickMenu.setVisibility(View.INVISIBLE);
            if (MusicListActivity.this.currentTab == Tab.ALL_MUSIC) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    return true;
                }
                // pendingEntry gets a fresh MusicItem with fileType 1, the value dialog 1 writes
                // for batch song rows. It also takes the row's name, label, folder, extra, size
                // and date.
                MusicListActivity.this.pendingEntry = new MusicItem();
                MusicListActivity.this.pendingEntry.fileType = 1;
                // The library id is carried in FileItem.mediaId and becomes the entry's media id.
                MusicListActivity.this.pendingEntry.mediaId = MusicListActivity.this.allSongAdapter.items.get(position).mediaId;
                MusicListActivity.this.pendingEntry.fileName = MusicListActivity.this.allSongAdapter.items.get(position).name;
                MusicListActivity.this.pendingEntry.artistName = MusicListActivity.this.allSongAdapter.items.get(position).label;
                MusicListActivity.this.pendingEntry.parentPath = MusicListActivity.this.allSongAdapter.items.get(position).folder;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.allSongAdapter.items.get(position).extra;
                MusicListActivity.this.pendingEntry.fileSize = MusicListActivity.this.allSongAdapter.items.get(position).fileSize;
                MusicListActivity.this.pendingEntry.fileDate = MusicListActivity.this.allSongAdapter.items.get(position).fileDate;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.allSongAdapter.items.get(position).extra;
                Bundle bundle = new Bundle();
                bundle.putString("playListName", MusicListActivity.this.allSongAdapter.items.get(position).name);
                bundle.putInt("index", position);
                MusicListActivity.this.showDialog(3, bundle);
                return true;
            } else if (MusicListActivity.this.currentTab == Tab.MY_ALBUM) {
                Bundle bundle = new Bundle();
                bundle.putString("playListName", MusicListActivity.this.playListAdapter.items.get(position).name);
                bundle.putInt("index", position);
                MusicListActivity.this.showDialog(2, bundle);
                return true;
            } else if (MusicListActivity.this.currentTab == Tab.MY_ALBUM_DETAIL) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    return true;
                }
                MusicListActivity.this.pendingEntry = new MusicItem();
                MusicListActivity.this.pendingEntry.fileType = 1;
                MusicListActivity.this.pendingEntry.mediaId = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).mediaId;
                MusicListActivity.this.pendingEntry.fileName = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).name;
                MusicListActivity.this.pendingEntry.artistName = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).label;
                MusicListActivity.this.pendingEntry.parentPath = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).folder;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).extra;
                MusicListActivity.this.pendingEntry.fileSize = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).fileSize;
                MusicListActivity.this.pendingEntry.fileDate = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).fileDate;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.myAlbumDetailAdapter.items.get(position).extra;
                // Only this branch records selectedPosition, which dialog 3 reads when deleting an
                // entry from the open list.
                MusicListActivity.this.selectedPosition = position;
                Bundle bundle = new Bundle();
                bundle.putString("playListName", MusicListActivity.this.myAlbumDetailAdapter.items.get(position).name);
                bundle.putInt("index", position);
                MusicListActivity.this.showDialog(3, bundle);
                return true;
            } else if (MusicListActivity.this.currentTab == Tab.LATE_MUSIC) {
                MusicListActivity.this.pendingEntry = new MusicItem();
                MusicListActivity.this.pendingEntry.fileType = 1;
                MusicListActivity.this.pendingEntry.mediaId = MusicListActivity.this.lateMusicAdapter.items.get(position).mediaId;
                MusicListActivity.this.pendingEntry.fileName = MusicListActivity.this.lateMusicAdapter.items.get(position).name;
                MusicListActivity.this.pendingEntry.artistName = MusicListActivity.this.lateMusicAdapter.items.get(position).label;
                MusicListActivity.this.pendingEntry.parentPath = MusicListActivity.this.lateMusicAdapter.items.get(position).folder;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.lateMusicAdapter.items.get(position).extra;
                MusicListActivity.this.pendingEntry.fileSize = MusicListActivity.this.lateMusicAdapter.items.get(position).fileSize;
                MusicListActivity.this.pendingEntry.fileDate = MusicListActivity.this.lateMusicAdapter.items.get(position).fileDate;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.lateMusicAdapter.items.get(position).extra;
                Bundle bundle = new Bundle();
                bundle.putString("playListName", MusicListActivity.this.lateMusicAdapter.items.get(position).name);
                bundle.putInt("index", position);
                MusicListActivity.this.showDialog(3, bundle);
                return true;
            } else if (MusicListActivity.this.currentTab == Tab.ALBUM_DETAIL) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    return true;
                }
                MusicListActivity.this.pendingEntry = new MusicItem();
                MusicListActivity.this.pendingEntry.fileType = 1;
                MusicListActivity.this.pendingEntry.mediaId = MusicListActivity.this.albumDetailAdapter.items.get(position).mediaId;
                MusicListActivity.this.pendingEntry.fileName = MusicListActivity.this.albumDetailAdapter.items.get(position).name;
                MusicListActivity.this.pendingEntry.artistName = MusicListActivity.this.albumDetailAdapter.items.get(position).label;
                MusicListActivity.this.pendingEntry.parentPath = MusicListActivity.this.albumDetailAdapter.items.get(position).folder;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.albumDetailAdapter.items.get(position).extra;
                MusicListActivity.this.pendingEntry.fileSize = MusicListActivity.this.albumDetailAdapter.items.get(position).fileSize;
                MusicListActivity.this.pendingEntry.fileDate = MusicListActivity.this.albumDetailAdapter.items.get(position).fileDate;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.albumDetailAdapter.items.get(position).extra;
                Bundle bundle = new Bundle();
                bundle.putString("playListName", MusicListActivity.this.albumDetailAdapter.items.get(position).name);
                bundle.putInt("index", position);
                MusicListActivity.this.showDialog(3, bundle);
                return true;
            } else if (MusicListActivity.this.currentTab == Tab.ARTIST_DETAIL) {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    return true;
                }
                MusicListActivity.this.pendingEntry = new MusicItem();
                MusicListActivity.this.pendingEntry.fileType = 1;
                MusicListActivity.this.pendingEntry.mediaId = MusicListActivity.this.artistDetailAdapter.items.get(position).mediaId;
                MusicListActivity.this.pendingEntry.fileName = MusicListActivity.this.artistDetailAdapter.items.get(position).name;
                MusicListActivity.this.pendingEntry.artistName = MusicListActivity.this.artistDetailAdapter.items.get(position).label;
                MusicListActivity.this.pendingEntry.parentPath = MusicListActivity.this.artistDetailAdapter.items.get(position).folder;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.artistDetailAdapter.items.get(position).extra;
                MusicListActivity.this.pendingEntry.fileSize = MusicListActivity.this.artistDetailAdapter.items.get(position).fileSize;
                MusicListActivity.this.pendingEntry.fileDate = MusicListActivity.this.artistDetailAdapter.items.get(position).fileDate;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.artistDetailAdapter.items.get(position).extra;
                Bundle bundle = new Bundle();
                bundle.putString("playListName", MusicListActivity.this.artistDetailAdapter.items.get(position).name);
                bundle.putInt("index", position);
                MusicListActivity.this.showDialog(3, bundle);
                return true;
            } else if (MusicListActivity.this.currentTab != Tab.GENRE_DETAIL) {
                return true;
            } else {
                if (MusicListActivity.this.mode == Mode.EDIT) {
                    return true;
                }
                MusicListActivity.this.pendingEntry = new MusicItem();
                MusicListActivity.this.pendingEntry.fileType = 1;
                MusicListActivity.this.pendingEntry.mediaId = MusicListActivity.this.genreDetailAdapter.items.get(position).mediaId;
                MusicListActivity.this.pendingEntry.fileName = MusicListActivity.this.genreDetailAdapter.items.get(position).name;
                MusicListActivity.this.pendingEntry.artistName = MusicListActivity.this.genreDetailAdapter.items.get(position).label;
                MusicListActivity.this.pendingEntry.parentPath = MusicListActivity.this.genreDetailAdapter.items.get(position).folder;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.genreDetailAdapter.items.get(position).extra;
                MusicListActivity.this.pendingEntry.fileSize = MusicListActivity.this.genreDetailAdapter.items.get(position).fileSize;
                MusicListActivity.this.pendingEntry.fileDate = MusicListActivity.this.genreDetailAdapter.items.get(position).fileDate;
                MusicListActivity.this.pendingEntry.playTime = MusicListActivity.this.genreDetailAdapter.items.get(position).extra;
                Bundle bundle = new Bundle();
                bundle.putString("playListName", MusicListActivity.this.genreDetailAdapter.items.get(position).name);
                bundle.putInt("index", position);
                MusicListActivity.this.showDialog(3, bundle);
                return true;
            }
        }
    };

    /**
     * Matches the play button icon to the static playing flag after a play call. When the flag is
     * set and a player exists, it also calls start() on that player.
     */
    public void updatePlayButton() {
        if (!PlaybackController.playing) {
            this.playButton.setBackgroundResource(R.drawable.play);
        } else {
            if (PlaybackController.player != null) {
                PlaybackController.player.start();
                PlaybackController.playing = true;
            }
            this.playButton.setBackgroundResource(R.drawable.pause);
        }
    }

    /**
     * Lays out the screen for the current mode. EDIT shows back, select and the bottom add and
     * delete buttons, and hides the menu pager, search field and bottom bars until a row is
     * checked. SEARCH stops playback, sets currentTab to SEARCH, shows the search field and asks
     * for the keyboard. Any other mode restores the menu pager and bottom menu and picks the title
     * image or subtitle.
     */
    public void updateLayoutForMode() {
        if (this.mode == Mode.EDIT) {
            this.prevButton.setVisibility(View.VISIBLE);
            this.titleImage.setVisibility(View.GONE);
            this.subtitleText.setVisibility(View.GONE);
            getBaseContext();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
            this.bottomAddButton.setVisibility(View.VISIBLE);
            this.bottomDeleteButton.setVisibility(View.VISIBLE);
            this.selectButton.setVisibility(View.VISIBLE);
            this.homeButton.setVisibility(View.INVISIBLE);
            this.searchEdit.setVisibility(View.INVISIBLE);
            this.findButton.setVisibility(View.INVISIBLE);
            this.selectedCountText.setVisibility(View.VISIBLE);
            this.contentPager.setVisibility(View.GONE);
            this.bottomMenuLayout.setVisibility(View.GONE);
            this.bottomEditLayout.setVisibility(View.GONE);
            this.bottomFrame.setVisibility(View.GONE);
        } else if (this.mode == Mode.SEARCH) {
            this.prevButton.setVisibility(View.VISIBLE);
            this.titleImage.setVisibility(View.GONE);
            this.subtitleText.setVisibility(View.GONE);
            this.controlPanel.setVisibility(View.INVISIBLE);
            PlaybackController.stopPlayback();
            // This overwrites currentTab, so callers must copy it into savedTab first, as
            // btnSearch does.
            this.currentTab = Tab.SEARCH;
            this.bottomAddButton.setVisibility(View.INVISIBLE);
            this.bottomDeleteButton.setVisibility(View.INVISIBLE);
            this.selectButton.setVisibility(View.INVISIBLE);
            this.homeButton.setVisibility(View.INVISIBLE);
            this.searchEdit.setVisibility(View.VISIBLE);
            this.findButton.setVisibility(View.VISIBLE);
            this.selectedCountText.setVisibility(View.INVISIBLE);
            this.contentPager.setVisibility(View.GONE);
            this.bottomMenuLayout.setVisibility(View.GONE);
            this.bottomEditLayout.setVisibility(View.GONE);
            this.bottomFrame.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.searchEdit, InputMethodManager.SHOW_FORCED);
            // The keyboard is requested several ways with SHOW_FORCED around focusing the field.
            // The private IME option string is passed through to the input method.
            this.searchEdit.setPrivateImeOptions("defaultInputmode=default;");
            this.searchEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(this.searchEdit, InputMethodManager.SHOW_FORCED);
            inputManager.showSoftInputFromInputMethod(this.searchEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        } else {
            this.prevButton.setVisibility(View.GONE);
            // Detail tabs keep the subtitle, which holds the open item's name; other tabs show the
            // title image.
            if (this.currentTab == Tab.MY_ALBUM_DETAIL || this.currentTab == Tab.ALBUM_DETAIL || this.currentTab == Tab.ARTIST_DETAIL || this.currentTab == Tab.GENRE_DETAIL) {
                this.titleImage.setVisibility(View.GONE);
                this.subtitleText.setVisibility(View.VISIBLE);
            } else {
                this.titleImage.setVisibility(View.VISIBLE);
                this.subtitleText.setVisibility(View.GONE);
            }
            getBaseContext();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
            this.bottomAddButton.setVisibility(View.INVISIBLE);
            this.bottomDeleteButton.setVisibility(View.INVISIBLE);
            this.selectButton.setVisibility(View.INVISIBLE);
            this.homeButton.setVisibility(View.VISIBLE);
            this.searchEdit.setVisibility(View.INVISIBLE);
            this.findButton.setVisibility(View.INVISIBLE);
            this.selectedCountText.setVisibility(View.INVISIBLE);
            // Normal mode brings back the menu pager and the bottom menu, with the edit bar
            // hidden.
            this.contentPager.setVisibility(View.VISIBLE);
            this.bottomFrame.setVisibility(View.VISIBLE);
            this.bottomMenuLayout.setVisibility(View.VISIBLE);
            this.bottomEditLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Back key handling, in order: stop playback; if the quick menu is open, only close it; leave
     * search or edit as btnPrev does; otherwise step from a detail list up to its category, or
     * finish. A handled Back press returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Placing default before the BACK case does not change matching, since a switch jumps
            // to the matching case label regardless of order. Only other keys reach super.
            default:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_BACK:
                PlaybackController.stopPlayback();
                if (this.quickMenu.getVisibility() == View.VISIBLE) {
                    this.quickMenu.setVisibility(View.INVISIBLE);
                    return false;
                }
                this.quickMenu.setVisibility(View.INVISIBLE);
                if (this.mode == Mode.SEARCH) {
                    this.searchView.setVisibility(View.GONE);
                    this.enterText.setVisibility(View.GONE);
                    this.emptyText.setVisibility(View.GONE);
                    // Only the flipper page and currentTab are restored here. updateLayoutForMode
                    // at the end sets the title and subtitle from currentTab.
                    if (this.savedTab == Tab.ALL_MUSIC) {
                        this.viewFlipper.setDisplayedChild(0);
                    } else if (this.savedTab == Tab.MY_ALBUM || this.savedTab == Tab.MY_ALBUM_DETAIL) {
                        this.viewFlipper.setDisplayedChild(1);
                    } else if (this.savedTab == Tab.LATE_MUSIC) {
                        this.viewFlipper.setDisplayedChild(2);
                    } else if (this.savedTab == Tab.ALBUM || this.savedTab == Tab.ALBUM_DETAIL) {
                        this.viewFlipper.setDisplayedChild(3);
                    } else if (this.savedTab == Tab.ARTIST) {
                        this.viewFlipper.setDisplayedChild(4);
                    } else if (this.savedTab == Tab.ARTIST_DETAIL) {
                        this.viewFlipper.setDisplayedChild(4);
                    } else if (this.savedTab == Tab.GENRE || this.savedTab == Tab.GENRE_DETAIL) {
                        this.viewFlipper.setDisplayedChild(5);
                    }
                    this.currentTab = savedTab;
                    this.selectButton.setBackgroundResource(R.drawable.xml_btn_choice);
                    this.allSelected = false;
                } else if (this.mode == Mode.EDIT) {
                    // Leaving edit mode puts back the placeholder row that the detail list lost on
                    // entering it.
                    if (this.currentTab == Tab.MY_ALBUM_DETAIL) {
                        this.myAlbumDetailAdapter.items.add(0,
                                new FileItem());
                        this.myAlbumDetailAdapter.checkMode = false;
                        this.myAlbumDetailAdapter.notifyDataSetChanged();
                    } else if (this.currentTab == Tab.ALBUM_DETAIL) {
                        this.albumDetailAdapter.items.add(0,
                                new FileItem());
                        this.albumDetailAdapter.checkMode = false;
                        this.albumDetailAdapter.notifyDataSetChanged();
                    } else if (this.currentTab == Tab.ARTIST_DETAIL) {
                        this.artistDetailAdapter.items.add(0,
                                new FileItem());
                        this.artistDetailAdapter.checkMode = false;
                        this.artistDetailAdapter.notifyDataSetChanged();
                    } else if (this.currentTab == Tab.GENRE_DETAIL) {
                        this.genreDetailAdapter.items.add(0,
                                new FileItem());
                        this.genreDetailAdapter.checkMode = false;
                        this.genreDetailAdapter.notifyDataSetChanged();
                    }
                    this.currentTab = savedTab;
                } else {
                    // Normal mode. ALL_MUSIC, MY_ALBUM, LATE_MUSIC and ALBUM reach the finish()
                    // below, and ARTIST and GENRE finish inside the chain. Each detail tab steps
                    // up to its category. SEARCH and NONE fall out with nothing done.
                    if (this.currentTab != Tab.ALL_MUSIC && this.currentTab != Tab.MY_ALBUM) {
                        if (this.currentTab == Tab.MY_ALBUM_DETAIL) {
                            this.titleImage.setVisibility(View.VISIBLE);
                            this.subtitleText.setVisibility(View.GONE);
                            this.myAlbumDetailAdapter.clear();
                            this.currentTab = Tab.MY_ALBUM;
                            this.playListDetailView.setVisibility(View.INVISIBLE);
                            this.listLayout.setVisibility(View.VISIBLE);
                            this.editButton.setEnabled(false);
                            this.editButton.getBackground().setAlpha(170);
                            this.controlPanel.setVisibility(View.GONE);
                            return false;
                        } else if (this.currentTab != Tab.LATE_MUSIC && this.currentTab != Tab.ALBUM) {
                            if (this.currentTab == Tab.ALBUM_DETAIL) {
                                this.titleImage.setVisibility(View.VISIBLE);
                                this.subtitleText.setVisibility(View.GONE);
                                this.albumDetailAdapter.clear();
                                this.currentTab = Tab.ALBUM;
                                this.albumDetailView.setVisibility(View.INVISIBLE);
                                this.albumView.setVisibility(View.VISIBLE);
                                this.editButton.setEnabled(false);
                                this.editButton.getBackground().setAlpha(170);
                                this.controlPanel.setVisibility(View.GONE);
                            } else if (this.currentTab == Tab.ARTIST) {
                                finish();
                            } else if (this.currentTab == Tab.ARTIST_DETAIL) {
                                this.titleImage.setVisibility(View.VISIBLE);
                                this.subtitleText.setVisibility(View.GONE);
                                this.artistDetailAdapter.clear();
                                this.currentTab = Tab.ARTIST;
                                this.artistDetailView.setVisibility(View.INVISIBLE);
                                this.artistView.setVisibility(View.VISIBLE);
                                this.editButton.setEnabled(false);
                                this.editButton.getBackground().setAlpha(170);
                                this.controlPanel.setVisibility(View.GONE);
                            } else if (this.currentTab == Tab.GENRE) {
                                finish();
                            } else if (this.currentTab == Tab.GENRE_DETAIL) {
                                this.titleImage.setVisibility(View.VISIBLE);
                                this.subtitleText.setVisibility(View.GONE);
                                this.genreDetailAdapter.clear();
                                this.currentTab = Tab.GENRE;
                                this.genreDetailView.setVisibility(View.INVISIBLE);
                                this.genreView.setVisibility(View.VISIBLE);
                                this.editButton.setEnabled(false);
                                this.editButton.getBackground().setAlpha(170);
                                this.controlPanel.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    }
                    finish();
                    return false;
                }
                // Reached only after leaving search or edit: back to NORMAL with checks cleared
                // and the layout redrawn.
                this.mode = Mode.NORMAL;
                resetAdapterSelection();
                this.controlPanel.setVisibility(View.GONE);
                updateLayoutForMode();
                return false;
        }
    }

    /**
     * Pager over two menu pages that already exist in the activity layout, so nothing is inflated.
     * instantiateItem moves each view into the pager, and destroyItem removes it again.
     */
    public class MenuPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Two pages, matching btn_menu_prev and btn_menu_next, which select pages 0 and 1.
            return 2;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Position 0 is rlayout_menu_1 and position 1 is rlayout_menu_2. getCount limits
            // positions to these two.
            View page = null;
            switch (position) {
                case 0:
                    page = MusicListActivity.this.findViewById(R.id.rlayout_menu_1);
                    break;
                case 1:
                    page = MusicListActivity.this.findViewById(R.id.rlayout_menu_2);
                    break;
            }
            // A view can have only one parent, so it is detached from the layout or an earlier
            // pager slot before addView.
            if (page.getParent() != null)
                ((ViewGroup) page.getParent()).removeView(page);
            ((ViewPager) container).addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved; the pager gets its pages from the layout again through
            // instantiateItem.
            return null;
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    // ordinal order matters: ItemAdapter and list handling rely on it
    public enum Tab {
        NONE,
        /**
         * Each _DETAIL value directly follows its category. itemClickListener moves from a
         * category to its detail value, and row 0 or Back moves back to the category.
         */
        ALL_MUSIC,
        MY_ALBUM,
        MY_ALBUM_DETAIL,
        LATE_MUSIC,
        ALBUM,
        ALBUM_DETAIL,
        ARTIST,
        ARTIST_DETAIL,
        GENRE,
        GENRE_DETAIL,
        SEARCH
    }

    public enum Mode {
        /**
         * updateLayoutForMode gives the normal layout to any value other than EDIT and SEARCH.
         */
        NORMAL,
        MENU,
        SEARCH,
        EDIT
    }
}
