/*
 * Runs a photo screen with two tabs. The first is an all-photos grid, filled once in onCreate from
 * MediaLibrary.queryMedia. The second holds named photo lists, kept as rows of the myphoto table
 * through MediaDao; it shows the list names with per-name counts, and once a name is tapped, a
 * grid of that list's rows. The int fields myPhotoMode, editMode and detailMode hold the shared
 * screen state, and code that changes editMode then calls applyMode so the toolbars and the
 * adapters' selectionMode follow. Clicks go through actionClickListener and the item listeners,
 * which open the numbered managed dialogs built in onCreateDialog; after a database change the
 * handlers reload myPhotoLists, recount each name, and rebuild myPhotoGridAdapter from
 * findByDescription, usually with a header item at index 0.
 */
package com.eltara.slink.p2c.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.StringUtil;
import app.base.PageActivity;
import app.filelist.FileItem;
import app.filelist.MediaItem;
import app.filelist.MediaItem.MediaType;
import app.media.MediaLibrary;
import app.photo.ui.NewListClickListener;
import app.photo.ui.CancelDialogListener;
import app.photo.ui.ShowKeyboardRunnable;
import app.photo.ui.CreateListListener;
import app.photo.ui.CancelAndShowDialogListener;
import app.photo.ui.ShowKeyboardTask;
import app.photo.ui.RenameClickListener;
import app.photo.ui.CancelClickListener;
import app.photo.ui.FocusInputRunnable;
import app.photo.ui.AddPhotoListClickListener;
import app.photo.ui.DismissAndShowDialogListener;
import app.photo.ui.ShowKeyboardMultiAddRunnable;
import app.photo.ui.PhotoGridAdapter;
import app.photo.ui.AllPhotosGridAdapter;
import app.photo.ui.PhotoListAdapter;
import app.media.db.MediaDao;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.movie.MovieListActivity;
import com.eltara.slink.p2c.music.MusicListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends PageActivity. The view, adapter and state fields are all public, and helper listeners
 * such as CreateListListener, RenameClickListener and AddPhotoListClickListener are given this
 * activity and an EditText, so state here is reachable from those classes as well as from the
 * inner listeners below.
 */
public class PhotoListActivity extends PageActivity {

    /* 상단 메뉴 */
    public Button btnHome;
    public ImageButton btnPrev;
    public ImageView titleImage;
    public TextView selectionStateText;
    public ImageButton btnSelect;
    public LinearLayout topMenu;
    /* 타이틀 제목 */
    public TextView subtitleText;
    /* 전체사진 / 나의사진 버튼 */
    public Button allPhotoTab;
    public Button myPhotoTab;
    /* 텍스트 */
    public TextView photoEmptyText;
    public TextView myPhotoEmptyText;
    /* 리스트 */
    public GridView photoGrid;
    public AllPhotosGridAdapter photoAdapter;
    public LinearLayout photoLayout;
    public ListView myPhotoList;     //리스트
    public GridView myPhotoGrid;     //리스트-폴더 선택했을 때 그리드
    public LinearLayout myPhotoLayout;
    public PhotoListAdapter myPhotoListAdapter;
    public PhotoGridAdapter myPhotoGridAdapter;
    /* 나의 사진 추가 버튼 */
    public ImageButton createMyPhotoButton;
    public RelativeLayout myPhotoAddLayout;
    /* 바로가기 버튼 */
    public LinearLayout quickMenuLayout;
    public ImageButton quickMusicButton;
    public ImageButton quickMovieButton;
    public ImageButton quickPhotoButton;
    /* 바로가기 팝업 버튼 */
    public ImageButton dialogMusicButton;
    public ImageButton dialogMovieButton;
    public ImageButton dialogPhotoButton;
    /* 하단 버튼 */
    public Button photoMenuButton;
    public LinearLayout bottomEditLayout;
    public Button photoEditButton;
    public ImageButton bottomAddButton;
    public ImageButton bottomDelButton;
    public LinearLayout bottomMenu;
    /* 팝업 */
    public Button updateButton;
    public Button dismissButton;
    //List : '나의 사진 추가'
    public ImageButton popupCreateButton;
    public ListView popupList;
    public TextView popupEmptyText;
    //사진 '추가', '삭제'
    public TextView addToMyPhotoText;
    public TextView deleteText;

    /**
     * Tab flag: 0 while the all-photos grid is shown, 1 while the lists tab is shown. In this
     * class it changes only in the all-photos and lists tab cases of actionClickListener. It picks
     * which adapter the add, delete, select-all and dialog 3 paths act on.
     */
    public int myPhotoMode = 0; // 0=전체사진 1=나의사진

    /**
     * 1 while the user is checking photos for a bulk add or delete. Item clicks then toggle checks
     * instead of opening a photo, long clicks are ignored, and back or the previous button leave
     * the mode. Each writer of this field calls applyMode right after.
     */
    public int editMode = 0; //0=일반 1=편집모드
    /**
     * 1 while one named list is open in myPhotoGrid, set by folderItemClickListener; it goes back
     * to 0 after back or a tap on the grid header. While it is 1, subtitleText holds the open
     * list's name, and several refresh paths compare against that text.
     */
    public int detailMode = 0; // 0=일반 1=폴더 클릭

    /* DB */
    public MediaDao photoStore;
    /**
     * Name of the list last long-pressed in myPhotoList. Dialog 4 uses it for its title, prefills
     * the rename box with it, and deletes the rows whose description matches it.
     */
    public String selectedListName;//db용 변수
    /**
     * Row prepared from the photo last tapped or long-pressed, with fileType 1 and an empty
     * description. Dialog 2 fills in the chosen list name and inserts it, and dialog 3 takes its
     * title and delete message from fileName. Both dialogs read it after a long click has set it.
     */
    public app.media.model.MediaItem selectedPhotoList;//db용 변수

    /**
     * Holds one entry per list name as returned by listDescriptions, with rank overwritten by the
     * row count for that name. It is replaced, not updated, after every change. Popups 2 and 5 are
     * built from it, so a popup row position indexes it directly.
     */
    public List<app.media.model.MediaItem> myPhotoLists; //db용 변수

    /**
     * Index of the header item at the front of myPhotoGridAdapter.items. DEFAULT_INDEX + 1 is the
     * first photo, and its extra holds the open list's name.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Sets the toolbars for editMode. Normal mode shows the home, title, menu and edit buttons.
     * Edit mode shows the previous button, selection text and select-all button, and hides topMenu
     * and bottomMenu. Both branches hide subtitleText, so callers that have a list open show it
     * again after this call. Both branches also push the mode into the two grid adapters'
     * selectionMode.
     */
    public void applyMode()
    {
        /* 일반 상태 모드 */
        if(editMode==0)
        {
            btnHome.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.GONE);

            titleImage.setVisibility(View.VISIBLE);
            selectionStateText.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);

            photoMenuButton.setVisibility(View.VISIBLE);
            photoEditButton.setVisibility(View.VISIBLE);

            bottomAddButton.setVisibility(View.VISIBLE);
            bottomDelButton.setVisibility(View.VISIBLE);

            topMenu.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            bottomEditLayout.setVisibility(View.GONE);

            // Normal mode puts both grid adapters back to selectionMode 0; the edit branch below
            // sets 1, and the adapters hold the value between calls.
            photoAdapter.selectionMode=0;
            myPhotoGridAdapter.selectionMode=0;
        }
        /* 편집 상태 모드 */
        else
        {
            btnHome.setVisibility(View.GONE);
            btnPrev.setVisibility(View.VISIBLE);

            titleImage.setVisibility(View.GONE);
            selectionStateText.setVisibility(View.VISIBLE);
            btnSelect.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.GONE);
            photoMenuButton.setVisibility(View.GONE);
            photoEditButton.setVisibility(View.GONE);

            bottomAddButton.setVisibility(View.VISIBLE);
            bottomDelButton.setVisibility(View.VISIBLE);

            topMenu.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
            bottomEditLayout.setVisibility(View.GONE);

            // Entering edit mode resets the counter text to zero. The caller that enters edit mode
            // also clears both adapters' checks, so the text and the checks agree.
            selectionStateText.setText("0 개를 선택하셨습니다.");
            subtitleText.setVisibility(View.GONE);
            photoAdapter.selectionMode=1;
            myPhotoGridAdapter.selectionMode=1;
        }
    }

    /**
     * Builds the screen in a fixed order: find views, attach listeners, point MediaLibrary at this
     * app's resolver and context, load the all-photos grid, then open MediaDao and load the lists
     * with their counts. The order matters because later steps read fields set by earlier ones.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_p2c_photo);

        /* 상단 메뉴 */
        btnHome = (Button) findViewById(R.id.btn_home);
        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        titleImage = (ImageView) findViewById(R.id.img_p2c_title);
        selectionStateText = (TextView) findViewById(R.id.textSelState);
        btnSelect = (ImageButton) findViewById(R.id.btnSelect);
        topMenu = (LinearLayout) findViewById(R.id.lin_top_menu);
        /* 타이틀 제목 */
        subtitleText = (TextView) findViewById(R.id.text_p2c_subtitle1);
        /* 전체사진 / 나의사진 버튼 */
        allPhotoTab = (Button) findViewById(R.id.btn_p2c_allphoto);
        myPhotoTab = (Button) findViewById(R.id.btn_p2c_myphoto);
        /* 전체사진 그리드와 텍스트 */
        photoGrid = (GridView) findViewById(R.id.grid_p2c_photo);
        photoLayout = (LinearLayout) findViewById(R.id.lin_p2c_photo);
        photoEmptyText = (TextView) findViewById(R.id.text_p2c_photo_empty);
        myPhotoEmptyText = (TextView) findViewById(R.id.text_p2c_empty);
        /* 리스트 */
        myPhotoLayout = (LinearLayout) findViewById(R.id.lin_p2c_myphoto);
        myPhotoList = (ListView) findViewById(R.id.list_p2c_myphoto);
        myPhotoGrid = (GridView) findViewById(R.id.grid_p2c_myphoto);
        createMyPhotoButton = (ImageButton) findViewById(R.id.btn_p2c_createmyphoto);
        myPhotoAddLayout = (RelativeLayout) findViewById(R.id.rel_p2c_myphotoadd);
        /* 바로가기 */
        quickMenuLayout = (LinearLayout) findViewById(R.id.quickMenu);
        quickMusicButton = (ImageButton) findViewById(R.id.btnQuickMusic);
        quickMovieButton = (ImageButton) findViewById(R.id.btnQuickMov);
        quickPhotoButton = (ImageButton) findViewById(R.id.btnQuickPhoto);
        // The photo shortcut is disabled while this screen runs. Its id is still routed to the
        // all-photos tab case in actionClickListener.
        quickPhotoButton.setEnabled(false);
        /* 하단 버튼 */
        photoMenuButton = (Button) findViewById(R.id.btn_p2c_photomenu);
        photoEditButton = (Button) findViewById(R.id.btn_p2c_photoedit);
        bottomAddButton = (ImageButton) findViewById(R.id.btn_bottom_add);
        bottomDelButton = (ImageButton) findViewById(R.id.btn_bottom_del);
        bottomMenu = (LinearLayout) findViewById(R.id.lin_bottom_menu);
        //편집모드에서 선택된 파일 개수 표기용 레이아웃
        bottomEditLayout = (LinearLayout) findViewById(R.id.lin_bottom_edit);

        /* 시작 분기 */
        allPhotoTab.setBackgroundResource(R.drawable.img_p2c_allphoto_nor);

        /** 리스너 초기화 **/
        btnHome.setOnClickListener(actionClickListener);
        // All buttons share actionClickListener, which dispatches on the view id. A new button
        // needs both a listener line here and a case there.
        btnPrev.setOnClickListener(actionClickListener);
        btnSelect.setOnClickListener(actionClickListener);
        allPhotoTab.setOnClickListener(actionClickListener);
        myPhotoTab.setOnClickListener(actionClickListener);
        photoMenuButton.setOnClickListener(actionClickListener);
        photoEditButton.setOnClickListener(actionClickListener);
        bottomAddButton.setOnClickListener(actionClickListener);
        bottomDelButton.setOnClickListener(actionClickListener);

        quickMusicButton.setOnClickListener(actionClickListener);
        quickMovieButton.setOnClickListener(actionClickListener);
        quickPhotoButton.setOnClickListener(actionClickListener);

        createMyPhotoButton.setOnClickListener(actionClickListener);

        /* 전체사진*/
        photoAdapter = new AllPhotosGridAdapter(PhotoListActivity.this);
        // These static fields are set before the first MediaLibrary call below. The grid rebuilds
        // later also pass MediaLibrary.resolver into each MediaItem, so these assignments must
        // come first.
        MediaLibrary.resolver = getContentResolver();
        MediaLibrary.context = getApplicationContext();
        // The arguments are passed as they stand. A null result leaves photoAdapter.items as the
        // adapter created it and does not set enabled, so the empty-text check below then depends
        // only on what items already holds.
        FileItem[] files = MediaLibrary.queryMedia(null, (byte) 7, -1L);//사진파일 불러오기
        if (files != null) {
            int length = files.length;
            photoAdapter.enabled=true;
            // Clearing first means a second load into the same adapter replaces the photos instead
            // of appending a copy of each.
            if (photoAdapter.items.size() > 0) {                               // 아이템을 담아두던 곳을 지운다
                photoAdapter.items.clear();
            }
            for (int i = 0; i < length; i++) {                                 // 내용을 담아둔다
                photoAdapter.items.add(files[i]);
            }
        }
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(photoItemClickListener);
        photoGrid.setOnItemLongClickListener(photoItemLongClickListener);          //롱클릭 이벤트

        List<FileItem> dataLists = photoAdapter.items;

        // With no photos, the grid is hidden and the empty text is shown. This check runs only
        // here in onCreate.
        if(dataLists==null||dataLists.size()<1)
        {
            photoGrid.setVisibility(View.GONE);
            photoEmptyText.setVisibility(View.VISIBLE);
        }else
        {
            photoGrid.setVisibility(View.VISIBLE);
            photoEmptyText.setVisibility(View.GONE);
        }
        // The thumbnail loader holds this task. When it runs, it redraws the grid only if enabled
        // is still true, then clears enabled. The load above sets enabled, so the first run
        // redraws and later runs do nothing until something sets enabled again.
        photoAdapter.thumbnailLoader.pendingTask = new Runnable() {
            public void run() {
                if (photoAdapter.enabled) {
                    photoGrid.invalidateViews();         // 그리드를 다시그린다
                }
                photoAdapter.enabled = false;
            }
        };
        /* 나의 사진 */
        photoStore = new MediaDao(this); //db생성

        //리스트
        myPhotoLists = photoStore.listDescriptions();

        // rank is reused as the per-list photo count: one countByDescription query per list name,
        // so N lists cost N + 1 queries. The same reload-and-count block appears after every
        // change below.
        for(int i=0;i<myPhotoLists.size();i++)
        {
            int count = photoStore.countByDescription(myPhotoLists.get(i).description);
            myPhotoLists.get(i).rank = count;
        }

        // 어댑터 실행
        myPhotoListAdapter = new PhotoListAdapter(this, R.layout.myphoto_item, myPhotoLists);
        // The adapter starts with this same List object. Later refreshes assign a fresh list to
        // myPhotoListAdapter.items and call notifyDataSetChanged rather than changing this one.
        myPhotoList.setAdapter(myPhotoListAdapter);

        if(myPhotoLists.size()<1) {
            myPhotoEmptyText.setVisibility(View.VISIBLE);
            myPhotoList.setVisibility(View.GONE);
        }else {
            myPhotoEmptyText.setVisibility(View.GONE);
            myPhotoList.setVisibility(View.VISIBLE);
        }

        myPhotoList.setOnItemClickListener(folderItemClickListener);
        myPhotoList.setOnItemLongClickListener(folderItemLongClickListener);

        //그리드
        myPhotoGridAdapter = new PhotoGridAdapter(this);
        // The lists grid starts empty. It is filled only when a list is opened or when one of the
        // refresh paths rebuilds it.
        myPhotoGrid.setAdapter(myPhotoGridAdapter);
        myPhotoGrid.setOnItemClickListener(myPhotoItemClickListener);
        myPhotoGrid.setOnItemLongClickListener(myPhotoItemLongClickListener);
    }

    @Override
    public void onPause() { super.onPause(); }

    /**
     * Called when the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // These are managed dialogs: the Activity caches the Dialog returned for an id and shows
        // it again on later showDialog calls until removeDialog(id) drops it. Handlers use
        // removeDialog for ids 2 to 5 and 11, so the next showDialog rebuilds them with the
        // current myPhotoLists and selection. Ids 0 and 1 are only dismissed, so they stay cached.
        // Unknown ids return null.
        Dialog dialog = null;
        // args is copied to a final local so the anonymous update listener in case 1 can read it.
        final Bundle myargs = args;

        switch(id) {
            case 0:/* Dialog 생성 */
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.customlayout);
                dialog.setTitle("리스트 생성");

                final EditText nameEdit = (EditText)dialog.findViewById(R.id.dialogedittext);
                // updateButton and dismissButton are fields, so they point at the buttons of
                // whichever dialog was built last.
                updateButton = (Button)dialog.findViewById(R.id.dialogupdate);
                dismissButton = (Button)dialog.findViewById(R.id.dialogdismiss);

                updateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                    }
                });

                dismissButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoListActivity.this.dismissDialog(0);
                    }
                });
                break;
            /* 이름 수정 다이얼로그 */
            case 1:
                dialog = new Dialog(this);

                dialog.setContentView(R.layout.customlayout);
                dialog.setTitle("리스트 수정");

                final EditText editText = (EditText)dialog.findViewById(R.id.dialogedittext);
                updateButton = (Button)dialog.findViewById(R.id.dialogupdate);
                dismissButton = (Button)dialog.findViewById(R.id.dialogdismiss);

                updateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(myargs != null) {
                            int position = myargs.getInt("index", -1);
                        }
                        PhotoListActivity.this.dismissDialog(1);
                    }
                });

                dismissButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoListActivity.this.dismissDialog(1);
                    }
                });
                break;
            // Dialog 2 is reached from dialog 3's add action. It adds the single photo in
            // selectedPhotoList to a list chosen from the popup, or offers a new list through the
            // create button.
            case 2:
            /* 사진 한 장을 나의 사진 리스트에 추가 */
                dialog = new Dialog(this);

                // Outside touches do not close it. The dismiss button and a list choice both call
                // removeDialog, so it is rebuilt on the next showDialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.custom_photo_addltolist);
                dialog.setTitle("나의 사진 목록에 추가");

                popupCreateButton = (ImageButton) dialog.findViewById(R.id.btn_p2cpop_createmyphoto);
                popupEmptyText = (TextView) dialog.findViewById(R.id.text_pop_empty);
                popupList = (ListView) dialog.findViewById(R.id.list_pop_myphoto);

                dismissButton = (Button) dialog.findViewById(R.id.dialogdismiss);

                popupCreateButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dropping dialog 2 before opening the name box means the next
                        // showDialog(2) builds a fresh popup from myPhotoLists, including a newly
                        // created name.
                        removeDialog(2);

                        final PhotoListActivity activity = PhotoListActivity.this;

                        // The name box is a plain AlertDialog, not a managed one.
                        // CreateListListener and CancelAndShowDialogListener receive the activity
                        // and the EditText and act on the typed name.
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.custom_dialog_listcreate,
                                (ViewGroup) activity.findViewById(R.id.layout_popup));
                        final EditText editName = (EditText) layout.findViewById(R.id.text_popup_name);
                        final TextView description = (TextView) layout.findViewById(R.id.txt_popup_description);

                        AlertDialog.Builder aDialog = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog);

                        aDialog.setTitle("리스트 생성");
                        aDialog.setView(layout);
                        aDialog.setPositiveButton("확인", new CreateListListener(activity, editName));
                        aDialog.setNegativeButton("취소",  new CancelAndShowDialogListener(activity, editName));

                        AlertDialog popup = aDialog.create();
                        popup.show();

                        // The helper task is posted 150 ms later on this thread's Handler, so it
                        // runs after show() has returned and the dialog's views exist.
                        new Handler().postDelayed(new ShowKeyboardTask(activity, editName), 150);
                    }
                });

                // With no lists yet, the popup shows its empty text instead of the list; the
                // create button is still available.
                if(myPhotoLists.size()<1) {
                    popupEmptyText.setVisibility(View.VISIBLE);
                    popupList.setVisibility(View.GONE);
                }else {
                    popupEmptyText.setVisibility(View.GONE);
                    popupList.setVisibility(View.VISIBLE);
                }

                // Rows are the list names in myPhotoLists order, so the click position below
                // indexes myPhotoLists. Example: lists A, B and C give rows 0 to 2, and a tap on
                // row 1 adds to B.
                ArrayList listContents = new ArrayList();
                int size = myPhotoLists.size();
                for(int i = 0; i <size; i++)
                    listContents.add(myPhotoLists.get(i).description);

                popupList.setAdapter(new ArrayAdapter(getBaseContext(), R.layout.simple_list_item_activated, listContents));
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // selectedPhotoList was filled by the long click that opened dialog 3.
                        // Here it gets the chosen name and is inserted as one row, so the same
                        // photo can appear under several list names.
                        selectedPhotoList.fileType = 1;
                        selectedPhotoList.description = myPhotoLists.get(position).description;
                        photoStore.insert(selectedPhotoList);          //db상에 추가

                        // Reload names and counts so the new row shows in that list's count on the
                        // lists tab.
                        myPhotoLists = photoStore.listDescriptions();
                        for(int i=0;i<myPhotoLists.size();i++)
                        {
                            int count = photoStore.countByDescription(myPhotoLists.get(i).description);
                            myPhotoLists.get(i).rank = count;
                        }

                        // 어댑터 실행
                        myPhotoListAdapter.items = myPhotoLists;
                        myPhotoListAdapter.notifyDataSetChanged();

                        // 지금 열려 있는 리스트에 추가했는지 확인
                        boolean isCurrentList;
                        // The add changes the open grid only when a list is open and its name,
                        // held in subtitleText, equals the chosen list. Any exception during the
                        // check counts as not current.
                        try {
                            if (detailMode == 1 && subtitleText != null && selectedPhotoList != null
                                    && selectedPhotoList.description != null) {
                                isCurrentList = selectedPhotoList.description.equals(subtitleText.getText().toString());
                            } else {
                                isCurrentList = false;
                            }
                        } catch (Exception e) {
                            isCurrentList = false;
                        }

                        // Rebuild the open grid: header first, then one FileItem per database row.
                        // The row id is narrowed to int, and the description goes in the slot that
                        // later code reads back as extra.
                        if (isCurrentList) {
                            List<app.media.model.MediaItem> listDB = photoStore.findByDescription(selectedPhotoList.description);
                            myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                            FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                            myPhotoGridAdapter.items.add(header);

                            for (int i = 0; i < listDB.size(); i++) {
                                MediaItem item = new MediaItem(MediaType.LOCAL_IMAGE_TYPE, MediaLibrary.resolver, listDB.get(i).mediaId);
                                FileItem myPhotoItem = new FileItem((int) listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate, item, false);
                                myPhotoGridAdapter.items.add(myPhotoItem);
                            }
                            myPhotoAddLayout.setVisibility(View.GONE);
                            myPhotoList.setVisibility(View.GONE);

                            // The grid is shown either way, so the header stays tappable. The edit
                            // button is enabled only when the list has at least one photo.
                            if(listDB.size() > 0)
                            {
                                myPhotoGrid.setVisibility(View.VISIBLE);
                                myPhotoEmptyText.setVisibility(View.GONE);

                                photoEditButton.setEnabled(true);
                                // Alpha 255 draws the button background fully opaque; 170 out of
                                // 255 dims it, matching the disabled state used throughout this
                                // class.
                                photoEditButton.getBackground().setAlpha(255);
                            }
                            else
                            {
                                myPhotoGrid.setVisibility(View.VISIBLE);
                                photoEditButton.setEnabled(false);
                                photoEditButton.getBackground().setAlpha(170);
                            }

                            myPhotoGridAdapter.notifyDataSetChanged();
                        }

                        StringUtil.showToast(PhotoListActivity.this, "리스트에 추가되었습니다.", Toast.LENGTH_SHORT);
                        // Dropped after use so the next add rebuilds the popup from the updated
                        // myPhotoLists.
                        removeDialog(2);
                    }
                });

                dismissButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(2);
                    }
                });
                break;

            // Dialog 3 is the options popup for one photo, opened by a long click on either grid.
            // Its two actions are add to a list, which goes through dialog 2, and delete, whose
            // effect depends on myPhotoMode.
            case 3:
                /* 사진 아이템 옵션(추가,삭제) */
                dialog = new Dialog(this);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.custom_photo_adddel);

                // The title is the file name shortened in two steps. Over 26 characters, it
                // becomes the first 26 plus "...". On a display under 500 pixels wide, anything
                // still over 13 becomes the first 13 plus "...". Example: a 30-character name
                // gives 29 characters, then 16 on a narrow screen.
                String title3 = selectedPhotoList.fileName;
                if(title3.length()>26) {
                    title3 = title3.substring(0, 26);
                    title3 = title3 + "...";
                }

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Without braces the inner if belongs to the width check, so the 13-character cut
                // applies only to displays narrower than 500 pixels.
                if(dm.widthPixels<500)
                    if(title3.length()>13)
                    {
                        title3 = title3.substring(0, 13);
                        title3 = title3 + "...";
                    }

                dialog.setTitle(title3);

                addToMyPhotoText = (TextView) dialog.findViewById(R.id.text_addtomyphoto);
                deleteText = (TextView) dialog.findViewById(R.id.text_delete);

                dismissButton = (Button) dialog.findViewById(R.id.dialogdismiss);

                // Dialog 3 is removed before dialog 2 is shown. selectedPhotoList stays set, and
                // that is what dialog 2 inserts.
                addToMyPhotoText.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(3);
                        showDialog(2);
                    }
                });

                deleteText.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(3);

                        String msg = "";

                        // On the all-photos tab the file itself is removed; on the lists tab only
                        // the list row is.
                        if(myPhotoMode == 0)
                            msg = "'"+ selectedPhotoList.fileName+"'을 완전히 삭제합니다.";
                        else
                            msg = "'"+ selectedPhotoList.fileName+"'을 목록에서 삭제합니다.";

                        AlertDialog alert = new AlertDialog.Builder(PhotoListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog).setTitle("안내").setMessage(msg + "                                                     ").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MediaType type = MediaType.LOCAL_IMAGE_TYPE;
                                // All-photos path: the file path comes from photoAdapter's single
                                // selection, made by the long click. The item leaves the grid, the
                                // media entry is deleted, and deleteByFileName removes database
                                // rows that carry that file name.
                                if(myPhotoMode == 0) {
                                    File file = new File(photoAdapter.getSelectedPath());	// 삭제 파일
                                    photoAdapter.removeItem(file.getAbsolutePath());		// 폴더상의 화면에서 사라짐.
                                    photoAdapter.notifyDataSetChanged();		// 화면에서 사라진 후 업데이트
                                    MediaLibrary.deleteMedia((byte) 7, file.getAbsolutePath());
                                    photoStore.deleteByFileName(selectedPhotoList.fileName);
                                    //폴더 그리드 화면 업데이트
                                    if(myPhotoGridAdapter.items != null && myPhotoGridAdapter.getCount() > 1) {
                                        // A count above 1 means a header plus at least one photo
                                        // is loaded. The photo at DEFAULT_INDEX + 1 carries the
                                        // list name in extra, which is used to reload that list
                                        // without the deleted file.
                                        String title = myPhotoGridAdapter.items.get(DEFAULT_INDEX + 1).extra;
                                        List<app.media.model.MediaItem> listDB = photoStore.findByDescription(title);    // 리스트 제목(선택한 폴더이름으로 db검색

                                        myPhotoGridAdapter.clearItems();

                                        FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                                        myPhotoGridAdapter.items.add(header);

                                        // 해당 디렉토리에 따른 파일들을 뿌려준다
                                        for (int i = 0; i < listDB.size(); i++) {
                                            MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB.get(i).mediaId);
                                            FileItem myPhotoItem = new FileItem((int)listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description,listDB.get(i).fileSize,listDB.get(i).fileDate, item, false);
                                            myPhotoGridAdapter.items.add(myPhotoItem);
                                        }
                                        myPhotoGridAdapter.notifyDataSetChanged();
                                    }
                                }
                                else
                                {
                                    // Lists-tab path: the grid's selected items, set by the long
                                    // click, are each removed from their list by name, list name
                                    // and type. The grid is then rebuilt with its header from
                                    // files[0].extra.
                                    String[] photoPaths = myPhotoGridAdapter.getSelectedPaths();    //그리드 뷰에서 선택된 사진 경로
                                    FileItem[] files = myPhotoGridAdapter.getSelectedItems();          //선택된 아이템 배열
                                    List<app.media.model.MediaItem> listDB = null;

                                    for(int i = 0; i < files.length; i++) {
                                        File file = new File(photoPaths[i]);
                                        photoStore.deleteByFileNameAndDescription(files[i].name, files[i].extra,files[i].type);
                                    }
                                    //완료후 화면 갱신
                                    myPhotoGridAdapter.setAllSelected(false);
                                    String title = files[0].extra;
                                    listDB = photoStore.findByDescription(title);   // 리스트 제목(선택한 폴더이름으로 db검색
                                    myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화
                                    FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                                    myPhotoGridAdapter.items.add(header);
                                    for(int i = 0; i < listDB.size(); i++)
                                    {
                                        MediaItem  item = new MediaItem(type,MediaLibrary.resolver, listDB.get(i).mediaId);
                                        FileItem myPhotoItem = new FileItem((int)listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate, item, false);
                                        myPhotoGridAdapter.items.add(myPhotoItem);
                                    }
                                    myPhotoGridAdapter.notifyDataSetChanged();

                                    // Edit stays usable only while the list still holds a photo;
                                    // removing the last one disables it.
                                    if(listDB.size() > 0) {
                                        photoEditButton.setEnabled(true);		// 리스트에 사진이 남아있으면 편집버튼 사용가능.
                                        photoEditButton.getBackground().setAlpha(255);
                                    }
                                    else {
                                        photoEditButton.setEnabled(false);		// 남아있는 사진이 없으면 편집버튼 사용 못함.
                                        photoEditButton.getBackground().setAlpha(170);
                                    }
                                }

                                // Runs after either path, so every list's count reflects the
                                // removed rows.
                                myPhotoLists = photoStore.listDescriptions();
                                for(int i=0;i<myPhotoLists.size();i++)
                                {
                                    int count = photoStore.countByDescription(myPhotoLists.get(i).description);
                                    myPhotoLists.get(i).rank = count;
                                }

                                // 어댑터 실행
                                myPhotoListAdapter.items = myPhotoLists;
                                myPhotoListAdapter.notifyDataSetChanged();

                                Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
                            }
                        }).setNegativeButton("취소", null).show();
                    }
                });

                dismissButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(3);
                    }
                });
                break;

            // Dialog 4 reuses the add/delete layout for a whole list: the first entry is
            // relabelled to rename, and the second deletes the list's rows. It is opened by a long
            // click on a list name.
            case 4:
                /* 리스트 옵션 */
                dialog = new Dialog(this);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.custom_photo_adddel);

                // Same two-step shortening as in dialog 3, applied to selectedListName.
                String title4 = selectedListName;
                if(title4.length()>26) {
                    title4 = title4.substring(0, 26);
                    title4 = title4 + "...";
                }

                DisplayMetrics dm4 = getResources().getDisplayMetrics();
                if(dm4.widthPixels<500)
                    if(title4.length()>13)
                    {
                        title4 = title4.substring(0, 13);
                        title4 = title4 + "...";
                    }

                dialog.setTitle(title4);

                addToMyPhotoText = (TextView) dialog.findViewById(R.id.text_addtomyphoto);
                deleteText = (TextView) dialog.findViewById(R.id.text_delete);

                dismissButton = (Button) dialog.findViewById(R.id.dialogdismiss);

                addToMyPhotoText.setText("이름 바꾸기");
                addToMyPhotoText.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(4);

                        final PhotoListActivity activity = PhotoListActivity.this;

                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.custom_dialog_listcreate,
                                (ViewGroup) activity.findViewById(R.id.layout_popup));
                        final EditText editName = (EditText) layout.findViewById(R.id.text_popup_name);
                        final TextView description = (TextView) layout.findViewById(R.id.txt_popup_description);

                        // The rename box starts with the current name, with the cursor after its
                        // last character.
                        editName.setText(selectedListName);
                        editName.setSelection(selectedListName.length());

                        description.setText("리스트 이름을 수정하세요.");

                        AlertDialog.Builder aDialog = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog);

                        aDialog.setTitle("이름 바꾸기");
                        aDialog.setView(layout);
                        aDialog.setPositiveButton("확인", new RenameClickListener(activity, editName, description));
                        aDialog.setNegativeButton("취소",  new CancelClickListener(activity, editName));

                        AlertDialog popup = aDialog.create();
                        popup.show();

                        // FocusInputRunnable is posted 150 ms later, after the dialog has been
                        // shown.
                        new Handler().postDelayed(new FocusInputRunnable(activity, editName), 150);
                    }
                });

                deleteText.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(4);

                        String msg = "'"+ selectedListName+"'을 완전히 삭제합니다.";

                        AlertDialog alert = new AlertDialog.Builder(PhotoListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog).setTitle("안내").setMessage(msg + "                                                     ").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Deletes every row whose description equals the list name, using
                                // a bound argument, on a database opened and closed for this one
                                // call. The reload below then rebuilds the lists tab from what
                                // remains.
                                SQLiteDatabase database = photoStore.helper.writeDatabase();
                                database.delete("myphoto", "description = ?", new String[]{selectedListName});
                                database.close();

                                myPhotoLists = photoStore.listDescriptions();
                                for(int i=0;i<myPhotoLists.size();i++)
                                {
                                    int count = photoStore.countByDescription(myPhotoLists.get(i).description);
                                    myPhotoLists.get(i).rank = count;
                                }

                                // 어댑터 실행
                                myPhotoListAdapter.items = myPhotoLists;
                                myPhotoListAdapter.notifyDataSetChanged();

                                Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();
                            }
                        }).setNegativeButton("취소", null).show();
                    }
                });

                dismissButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(4);
                    }
                });
                break;

            // Dialog 5 adds every checked photo to a chosen list. It is opened by the bottom add
            // button in edit mode and reads its selection from photoAdapter or myPhotoGridAdapter,
            // according to myPhotoMode.
            case 5:
                /* 선택한 사진들을 나의 사진 리스트에 추가 */
                dialog = new Dialog(this);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.custom_photo_addltolist);
                dialog.setTitle("나의 사진 목록에 추가");

                popupCreateButton = (ImageButton) dialog.findViewById(R.id.btn_p2cpop_createmyphoto);
                popupEmptyText = (TextView) dialog.findViewById(R.id.text_pop_empty);
                popupList = (ListView) dialog.findViewById(R.id.list_pop_myphoto);

                dismissButton = (Button) dialog.findViewById(R.id.dialogdismiss);

                // Creating a list from here uses the multi-add listeners,
                // AddPhotoListClickListener and DismissAndShowDialogListener, instead of the
                // single-photo ones used by dialog 2.
                popupCreateButton.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(5);

                        final PhotoListActivity activity = PhotoListActivity.this;

                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.custom_dialog_listcreate,
                                (ViewGroup) activity.findViewById(R.id.layout_popup));
                        final EditText editName = (EditText) layout.findViewById(R.id.text_popup_name);
                        final TextView description = (TextView) layout.findViewById(R.id.txt_popup_description);

                        AlertDialog.Builder aDialog = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog);

                        aDialog.setTitle("리스트 생성");
                        aDialog.setView(layout);
                        aDialog.setPositiveButton("확인", new AddPhotoListClickListener(activity, editName, description));
                        aDialog.setNegativeButton("취소",  new DismissAndShowDialogListener(activity, editName));

                        AlertDialog popup = aDialog.create();
                        popup.show();

                        new Handler().postDelayed(new ShowKeyboardMultiAddRunnable(activity, editName), 150);
                    }
                });

                if(myPhotoLists.size()<1) {
                    popupEmptyText.setVisibility(View.VISIBLE);
                    popupList.setVisibility(View.GONE);
                }else {
                    popupEmptyText.setVisibility(View.GONE);
                    popupList.setVisibility(View.VISIBLE);
                }

                ArrayList listContents2 = new ArrayList();
                int size2 = myPhotoLists.size();
                for(int i = 0; i <size2; i++)
                    listContents2.add(myPhotoLists.get(i).description);

                popupList.setAdapter(new ArrayAdapter(getBaseContext(), R.layout.simple_list_item_activated, listContents2));
                popupList.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        //선택된 사진들을 카운팅해서 그만큼 for문으로 돌림
                        List<app.media.model.MediaItem> listDB = null;
                        listDB = photoStore.findByDescription(myPhotoLists.get(position).description);
                        MediaType type = MediaType.LOCAL_IMAGE_TYPE;
                        FileItem[] files = null;

                        // The selection source follows the tab: checked all-photos items on tab 0,
                        // checked list-grid items otherwise.
                        if(myPhotoMode == 0)
                            files = photoAdapter.getSelectedItems();                //전체 사진인 경우
                        else
                            files = myPhotoGridAdapter.getSelectedItems();

                        // Writes one row per checked photo, straight through a writable database
                        // that is opened and closed for each insert. Values come from the FileItem
                        // fields, with mediaId stored under mediaid and the chosen list name under
                        // description. Nothing here checks whether the photo is already in that
                        // list.
                        for(int i = 0; i < files.length; i++)
                        {
                            long albumId = files[i].mediaId;
                            String title = files[i].name;
                            String artistname = files[i].label;
                            String parentPath = files[i].folder;
                            long fileDate = files[i].fileDate;
                            long fileSize = files[i].fileSize;
                            ContentValues values = new ContentValues();
                            values.put("filetype", Integer.valueOf(1));
                            values.put("mediaid", Long.valueOf(albumId));
                            values.put("filename", title);
                            values.put("artistname", artistname);
                            values.put("parentpath", parentPath);
                            values.put("filesize", Long.valueOf(fileSize));
                            values.put("filedate", Long.valueOf(fileDate));
                            values.put("description", myPhotoLists.get(position).description);
                            SQLiteDatabase database = photoStore.helper.writeDatabase();
                            database.insert("myphoto", null, values);          //db상에 추가
                            database.close();
                        }

                        // Recount all lists after the inserts so the tab shows the new totals.
                        myPhotoLists = photoStore.listDescriptions();

                        for(int i=0;i<myPhotoLists.size();i++)
                        {
                            int count = photoStore.countByDescription(myPhotoLists.get(i).description);
                            myPhotoLists.get(i).rank = count;
                        }

                        // 어댑터 실행
                        myPhotoListAdapter.items = myPhotoLists;
                        myPhotoListAdapter.notifyDataSetChanged();

                        // The toast reports files.length, the number of rows attempted, not a
                        // count read back from the database.
                        removeDialog(5);
                        Toast.makeText(getApplicationContext(), files.length + "개가 리스트에 추가되었습니다.", Toast.LENGTH_SHORT).show();

                        // Inside a list, the grid is rebuilt from the open list, named by the
                        // subtitle. On the all-photos tab, the selection is cleared, and the detail
                        // grid is reloaded only if a list is open.
                        if(myPhotoMode != 0)
                        {
                            List<app.media.model.MediaItem> listDB2 = photoStore.findByDescription(subtitleText.getText().toString());   // 리스트 제목(선택한 폴더이름으로 db검색
                            myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                            FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                            myPhotoGridAdapter.items.add(header);

                            for (int i = 0; i < listDB2.size(); i++) {
                                MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB2.get(i).mediaId);
                                FileItem myPhotoItem = new FileItem((int) listDB2.get(i).id, listDB2.get(i).mediaId, listDB2.get(i).fileName, listDB2.get(i).parentPath, listDB2.get(i).description, listDB2.get(i).fileSize, listDB2.get(i).fileDate,item, false);
                                myPhotoGridAdapter.items.add(myPhotoItem);
                            }
                            myPhotoGridAdapter.setAllSelected(false);
                            myPhotoGridAdapter.notifyDataSetChanged();
                        }
                        else {
                            photoAdapter.selectAll(false);
                            photoAdapter.notifyDataSetChanged();
                            myPhotoGridAdapter.notifyDataSetChanged();
                            if(detailMode == 1)
                            {
                                String title = subtitleText.getText().toString();
                                listDB = photoStore.findByDescription(title);   // 리스트 제목(선택한 폴더이름으로 db검색
                                myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                                FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);

                                myPhotoGridAdapter.items.add(header);

                                for (int i = 0; i < listDB.size(); i++) {
                                    MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB.get(i).mediaId);
                                    FileItem myPhotoItem = new FileItem((int) listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate,item, false);
                                    myPhotoGridAdapter.items.add(myPhotoItem);
                                }
                                myPhotoGridAdapter.notifyDataSetChanged();
                            }
                        }
                        // Either way, the screen leaves edit mode after adding, so the toolbars
                        // return to normal.
                        editMode = 0;
                        applyMode();
                    }
                });

                dismissButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(5);
                    }
                });
                break;

            // Dialog 11 offers jumps to the music and movie screens, each closing this activity
            // first, and a photo entry that only closes the dialog.
            case 11:
                /* 바로가기 다이얼로그 */
                dialog = new Dialog(this);

                dialog.setContentView(R.layout.customlayout2);

                dialogMusicButton = (ImageButton) dialog.findViewById(R.id.btnQuickMusicd);
                dialogMovieButton = (ImageButton) dialog.findViewById(R.id.btnQuickMovd);
                dialogPhotoButton = (ImageButton) dialog.findViewById(R.id.btnQuickPhotod);

                dialogMusicButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoListActivity.this.removeDialog(11);
                        // finish() only schedules this activity to close, so the startActivity
                        // that follows still runs and the new screen takes this one's place.
                        PhotoListActivity.this.finish();
                        PhotoListActivity.this.startActivity(new Intent(PhotoListActivity.this, MusicListActivity.class));
                    }
                });

                dialogMovieButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoListActivity.this.removeDialog(11);
                        PhotoListActivity.this.finish();
                        PhotoListActivity.this.startActivity(new Intent(PhotoListActivity.this, MovieListActivity.class));
                    }
                });

                dialogPhotoButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoListActivity.this.removeDialog(11);
                    }
                });
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back is handled in priority order. An open quick menu is hidden and nothing else
        // happens. In edit mode, the mode ends and selections clear. Otherwise, the all-photos tab
        // and the list names view close the activity, while an open list returns to the names.
        // Back is never passed to super.onKeyDown, so this switch decides every back press.
        switch (key) {
            case KeyEvent.KEYCODE_BACK:

                if(quickMenuLayout.getVisibility() == View.VISIBLE) {
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    break;
                }

                quickMenuLayout.setVisibility(View.INVISIBLE);
                if(editMode==1)
                {
                    editMode=0;
                    applyMode();
                    if(myPhotoMode != 0) {
                        if (detailMode != 0)//상세보기
                        {
                            titleImage.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.VISIBLE);
                        }
                        // Entering edit mode on the lists tab rebuilt the grid without its header,
                        // so index DEFAULT_INDEX here is a photo whose extra names the open list.
                        // That list is reloaded and the header is put back in front.
                        if(myPhotoGridAdapter.getCount() > 0)
                        {
                            String listname = myPhotoGridAdapter.items.get(DEFAULT_INDEX).extra;
                            List<app.media.model.MediaItem> listDB = photoStore.findByDescription(listname);
                            myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                            FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                            myPhotoGridAdapter.items.add(header);

                            for (int i = 0; i < listDB.size(); i++) {
                                MediaType type = MediaType.LOCAL_IMAGE_TYPE;
                                MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB.get(i).mediaId);
                                FileItem myPhotoItem = new FileItem((int)listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description,listDB.get(i).fileSize,listDB.get(i).fileDate, item, false);
                                myPhotoGridAdapter.items.add(myPhotoItem);
                            }
                            myPhotoGridAdapter.notifyDataSetChanged();
                            photoEditButton.setEnabled(true);
                            photoEditButton.getBackground().setAlpha(255);
                        }
                        else
                        {
                            // An empty grid gets only its header back, and edit is disabled
                            // because there is nothing to select.
                            myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                            FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                            myPhotoGridAdapter.items.add(header);
                            myPhotoGridAdapter.notifyDataSetChanged();

                            photoEditButton.setEnabled(false);
                            photoEditButton.getBackground().setAlpha(170);
                        }
                    }
                    // Both adapters drop their checks whichever tab is shown, so a later tab
                    // switch starts with nothing selected.
                    photoAdapter.selectAll(false);
                    photoAdapter.notifyDataSetChanged();
                    myPhotoGridAdapter.setAllSelected(false);
                    myPhotoGridAdapter.notifyDataSetChanged();
                }
                else
                {
                    switch (myPhotoMode)
                    {
                        case 0:
                            finish();
                            break;
                        case 1:
                            // On the lists tab, back first closes an open list, restoring the
                            // names view and dimming edit. Only a back from the names view
                            // finishes the activity.
                            if(detailMode == 1)//상세보기
                            {
                                detailMode = 0;

                                myPhotoAddLayout.setVisibility(View.VISIBLE);
                                myPhotoList.setVisibility(View.VISIBLE);
                                myPhotoGrid.setVisibility(View.GONE);

                                photoEditButton.setEnabled(false);
                                photoEditButton.getBackground().setAlpha(170);
                                titleImage.setVisibility(View.VISIBLE);
                                subtitleText.setVisibility(View.GONE);
                            }
                            else//리스트
                            {
                                finish();
                            }
                            break;
                    }
                }
                break;
            default:
                return super.onKeyDown(key, event);
        }

        // Every back press returns false; other keys return whatever super.onKeyDown gives.
        return false;
    }

    public View.OnClickListener actionClickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            switch(v.getId())
            {
                // The previous button ends edit mode as back does and clears both selections. On
                // the all-photos tab it stops there; on the lists tab it reshows the list name and
                // rebuilds the grid the same way as the back handler.
                case R.id.btnPrev:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    editMode = 0;
                    applyMode();
                    photoAdapter.selectAll(false);
                    photoAdapter.notifyDataSetChanged();
                    myPhotoGridAdapter.setAllSelected(false);
                    myPhotoGridAdapter.notifyDataSetChanged();

                    if(myPhotoMode == 0)
                        return;

                    if(detailMode != 0)//상세보기
                    {
                        titleImage.setVisibility(View.GONE);
                        subtitleText.setVisibility(View.VISIBLE);
                    }

                    if(myPhotoGridAdapter.getCount() > 0)
                    {
                        String listname = myPhotoGridAdapter.items.get(DEFAULT_INDEX).extra;
                        List<app.media.model.MediaItem> listDB = photoStore.findByDescription(listname);
                        myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                        FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                        myPhotoGridAdapter.items.add(header);

                        for (int i = 0; i < listDB.size(); i++) {
                            MediaType type = MediaType.LOCAL_IMAGE_TYPE;
                            MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB.get(i).mediaId);
                            FileItem myPhotoItem = new FileItem((int) listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate, item, false);
                            myPhotoGridAdapter.items.add(myPhotoItem);
                        }
                        myPhotoGridAdapter.notifyDataSetChanged();
                        photoEditButton.setEnabled(true);
                        photoEditButton.getBackground().setAlpha(255);
                    }
                    else
                    {
                        myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                        FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                        myPhotoGridAdapter.items.add(header);
                        myPhotoGridAdapter.notifyDataSetChanged();

                        photoEditButton.setEnabled(false);
                        photoEditButton.getBackground().setAlpha(170);
                    }

                    break;
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainPage to the front, closing
                // activities above it in the task, and this activity finishes too.
                case R.id.btn_home:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    Intent mainPageIntent = new Intent(PhotoListActivity.this, MainPage.class);
                    mainPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainPageIntent);
                    finish();
                    break;
                // Select-all toggles: if every item is already checked it unchecks all, otherwise
                // it checks all. The icon then shows the all-checked drawable only when every item
                // is checked, the bottom bar shows when at least one is, and the count text is
                // updated. Example: with 3 of 10 checked, a press checks all 10.
                case R.id.btnSelect:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    if (myPhotoMode == 0) {
                        if (photoAdapter.getCount() == photoAdapter.selectedCount) photoAdapter.selectAll(false);
                        else photoAdapter.selectAll(true);
                        photoAdapter.notifyDataSetChanged();
                        if(photoAdapter.selectedCount == photoAdapter.getCount())
                            btnSelect.setBackgroundResource(R.drawable.xml_btn_choice2);
                        else
                            btnSelect.setBackgroundResource(R.drawable.xml_btn_choice);
                        if(photoAdapter.selectedCount==0)
                            bottomEditLayout.setVisibility(View.GONE);
                        else
                            bottomEditLayout.setVisibility(View.VISIBLE);
                        StringUtil.setCountText(new StringBuilder(), photoAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);
                    } else {
                        if (myPhotoGridAdapter.getCount() == myPhotoGridAdapter.selectedCount) myPhotoGridAdapter.setAllSelected(false);
                        else myPhotoGridAdapter.setAllSelected(true);
                        myPhotoGridAdapter.notifyDataSetChanged();
                        if(myPhotoGridAdapter.selectedCount == myPhotoGridAdapter.getCount())
                            btnSelect.setBackgroundResource(R.drawable.xml_btn_choice2);
                        else
                            btnSelect.setBackgroundResource(R.drawable.xml_btn_choice);
                        if(myPhotoGridAdapter.selectedCount==0)
                            bottomEditLayout.setVisibility(View.GONE);
                        else
                            bottomEditLayout.setVisibility(View.VISIBLE);
                        StringUtil.setCountText(new StringBuilder(), myPhotoGridAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);
                    }

                    break;
                // Bulk add needs at least one checked photo on the current tab. With none, a toast
                // asks for a choice and dialog 5 is not opened.
                case R.id.btn_bottom_add:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    if (myPhotoMode == 0) {
                        if (photoAdapter.selectedCount > 0) {
                            showDialog(5);
                        }
                        else
                        StringUtil.showToast(PhotoListActivity.this, "선택하세요.", Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        if (myPhotoGridAdapter.selectedCount > 0) {
                            showDialog(5);
                        }
                        else
                        StringUtil.showToast(PhotoListActivity.this, "선택하세요.", Toast.LENGTH_SHORT);
                    }
                    break;
                // Bulk delete on the all-photos tab removes the files themselves; on the lists tab
                // it removes only rows from the open list. Both ask for confirmation and need at
                // least one checked item.
                case R.id.btn_bottom_del:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    if (myPhotoMode == 0) {
                        if (photoAdapter.selectedCount > 0)
                        {
                            AlertDialog alert = new AlertDialog.Builder(PhotoListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog).setTitle("안내").setMessage(StringUtil.newBuilder("'").append(photoAdapter.selectedCount).append("' 장을 완전히 삭제합니다.                                                     ").toString()).setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    //어댑터에서 선택된 사진 경로
                                    ArrayList<String> pathList = new ArrayList<>();
                                    // Paths are rebuilt from the checked items as folder + "/" +
                                    // name. photoPaths[i] is then used with files[i], pairing the
                                    // two arrays by index.
                                    int count = photoAdapter.items.size();
                                    for (int i = 0; i < count; i++) {
                                        if (photoAdapter.items.get(i).checked) {
                                            pathList.add(photoAdapter.items.get(i).folder + "/" + photoAdapter.items.get(i).name);
                                        }
                                    }
                                    String[] photoPaths = pathList.toArray(new String[0]);
                                    FileItem[] files = photoAdapter.getSelectedItems();     //선택된 아이템 배열

                                    // For each file: drop it from the grid, delete the media
                                    // entry, and delete database rows that carry its file name.
                                    for(int i = 0; i < files.length; i++)
                                    {
                                        File file = new File(photoPaths[i]);
                                        photoAdapter.removeItem(file.getAbsolutePath());
                                        MediaLibrary.deleteMedia((byte) 7, photoPaths[i]);
                                        photoStore.deleteByFileName(files[i].name);
                                    }

                                    photoAdapter.selectAll(false);                       //해당 어댑터 아이템들 전부 선택 해제
                                    photoAdapter.notifyDataSetChanged();                 //화면갱신

                                    StringUtil.setCountText(new StringBuilder(), photoAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);

                                    // Counts are reloaded because removed files may have been rows
                                    // in lists.
                                    myPhotoLists = photoStore.listDescriptions();

                                    for(int i=0;i<myPhotoLists.size();i++) {
                                        int listCount = photoStore.countByDescription(myPhotoLists.get(i).description);
                                        myPhotoLists.get(i).rank = listCount;
                                    }

                                    // 어댑터 실행
                                    myPhotoListAdapter.items = myPhotoLists;
                                    myPhotoListAdapter.notifyDataSetChanged();

                                    MediaType type = MediaType.LOCAL_IMAGE_TYPE;
                                    // If a list grid is loaded with at least one photo, it is
                                    // rebuilt from the list named by the photo at index 1, with
                                    // its header, so deleted files leave it as well.
                                    if(myPhotoGridAdapter.getCount() > 1){
                                        String title = myPhotoGridAdapter.items.get(DEFAULT_INDEX + 1).extra;
                                        List<app.media.model.MediaItem> listDB = photoStore.findByDescription(title);    // 리스트 제목(선택한 폴더이름으로 db검색
                                        myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

                                        FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                                        myPhotoGridAdapter.items.add(header);

                                        // 해당 디렉토리에 따른 파일들을 뿌려준다
                                        for (int i = 0; i < listDB.size(); i++) {
                                            MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB.get(i).mediaId);
                                            FileItem myPhotoItem = new FileItem((int)listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate, item, false);
                                            myPhotoGridAdapter.items.add(myPhotoItem);
                                        }
                                        myPhotoGridAdapter.notifyDataSetChanged();
                                    }

                                    Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();

                                    bottomEditLayout.setVisibility(View.GONE);
                                }
                            }).setNegativeButton("취소", null).show();
                        }
                        else
                        StringUtil.showToast(PhotoListActivity.this, "선택하세요.", Toast.LENGTH_SHORT);
                    }
                    else //myPhotoMode == 1
                    {
                        // Lists-tab bulk delete removes each checked item's row by file name, list
                        // name in extra, and type. The grid is then rebuilt from files[0].extra
                        // without a header, matching the headerless grid that edit mode on this
                        // tab uses.
                        if (myPhotoGridAdapter.selectedCount > 0)
                        {
                            AlertDialog alert = new AlertDialog.Builder(PhotoListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog).setTitle("안내").setMessage(StringUtil.newBuilder("'").append(myPhotoGridAdapter.selectedCount).append("' 장을 목록에서 삭제합니다.                                                     ").toString()).setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    myPhotoGridAdapter.getSelectedPaths();    //그리드 뷰에서 선택된 사진 경로
                                    FileItem[] files = myPhotoGridAdapter.getSelectedItems();          //선택된 아이템 배열
                                    List<app.media.model.MediaItem> listDB = null;

                                    for(int i = 0; i < files.length; i++)
                                    {
                                        photoStore.deleteByFileNameAndDescription(files[i].name, files[i].extra,files[i].type);
                                    }
                                    //완료후 화면 갱신
                                    myPhotoGridAdapter.setAllSelected(false);
                                    String title = files[0].extra;
                                    listDB = photoStore.findByDescription(title);   // 리스트 제목(선택한 폴더이름으로 db검색
                                    myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화
                                    FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
                                    for(int i = 0; i < listDB.size(); i++)
                                    {
                                        MediaItem  item = new MediaItem((MediaType.LOCAL_IMAGE_TYPE),MediaLibrary.resolver, listDB.get(i).mediaId);
                                        FileItem myPhotoItem = new FileItem((int)listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate, item, false);
                                        myPhotoGridAdapter.items.add(myPhotoItem);
                                    }
                                    myPhotoGridAdapter.notifyDataSetChanged();
                                    StringUtil.setCountText(new StringBuilder(), myPhotoGridAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);
                                    Toast.makeText(getBaseContext(), "삭제되었습니다.", Toast.LENGTH_LONG).show();

                                    bottomEditLayout.setVisibility(View.GONE);
                                }
                            }).setNegativeButton("취소", null).show();
                        }
                        else
                        StringUtil.showToast(PhotoListActivity.this, "선택하세요.", Toast.LENGTH_SHORT);
                    }
                    break;

                // The photo shortcut shares this case. Switching to all photos happens only from
                // the lists tab: the tab images and layouts swap, edit is enabled, edit mode ends
                // and all-photos checks clear before myPhotoMode becomes 0.
                case R.id.btnQuickPhoto:
                case R.id.btn_p2c_allphoto:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    if(myPhotoMode==1)//목록에서 전체사진으로 이동
                    {
                        allPhotoTab.setBackgroundResource(R.drawable.img_p2c_allphoto_nor);
                        myPhotoTab.setBackgroundResource(R.drawable.xml_btn_p2c_myphoto);

                        photoLayout.setVisibility(View.VISIBLE);
                        myPhotoLayout.setVisibility(View.GONE);

                        photoEditButton.setEnabled(true);
                        photoEditButton.getBackground().setAlpha(255);
                        editMode = 0;
                        applyMode();

                        photoAdapter.selectAll(false);
                        photoAdapter.notifyDataSetChanged();

                        myPhotoMode = 0;
                    }
                    break;
                case R.id.btn_p2c_myphoto:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    // Switching to lists happens only from the all-photos tab. applyMode hides
                    // subtitleText, which is why the open-list check that shows it again comes
                    // after that call.
                    if(myPhotoMode==0)
                    {
                        allPhotoTab.setBackgroundResource(R.drawable.xml_btn_p2c_allphoto);
                        myPhotoTab.setBackgroundResource(R.drawable.img_p2c_myphoto_nor);

                        photoLayout.setVisibility(View.GONE);
                        myPhotoLayout.setVisibility(View.VISIBLE);

                        titleImage.setVisibility(View.VISIBLE);
                        subtitleText.setVisibility(View.GONE);

                        // Outside a list, or in an open list that holds only its header, the
                        // lists tab has nothing to edit, so the button is dimmed.
                        if(detailMode == 0 || myPhotoGridAdapter.getCount() < 2)
                        {
                            photoEditButton.setEnabled(false);
                            photoEditButton.getBackground().setAlpha(170);
                        }
                        editMode = 0;
                        applyMode();

                        if(detailMode != 0)//상세보기
                        {
                            titleImage.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.VISIBLE);
                        }

                        myPhotoGridAdapter.setAllSelected(false);
                        myPhotoGridAdapter.notifyDataSetChanged();

                        myPhotoMode = 1;
                    }
                    break;

                // Opens the name box for a new list from the lists tab. NewListClickListener and
                // CancelDialogListener receive the activity and the EditText, and
                // ShowKeyboardRunnable runs 150 ms after show().
                case R.id.btn_p2c_createmyphoto: {

                    quickMenuLayout.setVisibility(View.INVISIBLE);

                    final PhotoListActivity activity = PhotoListActivity.this;

                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.custom_dialog_listcreate,
                            (ViewGroup) activity.findViewById(R.id.layout_popup));
                    final EditText editName = (EditText) layout.findViewById(R.id.text_popup_name);
                    final TextView description = (TextView) layout.findViewById(R.id.txt_popup_description);

                    AlertDialog.Builder aDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);

                    aDialog.setTitle("리스트 생성");
                    aDialog.setView(layout);
                    aDialog.setPositiveButton("확인", new NewListClickListener(activity, editName));
                    aDialog.setNegativeButton("취소", new CancelDialogListener(activity, editName));

                    AlertDialog popup = aDialog.create();
                    popup.show();

                    new Handler().postDelayed(new ShowKeyboardRunnable(activity, editName), 150);
                    break;
                }

                // return here has the same effect as break: the activity is finishing and the
                // music screen starts.
                case R.id.btnQuickMusic:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    finish();
                    startActivity(new Intent(PhotoListActivity.this, MusicListActivity.class));
                    return;

                case R.id.btnQuickMov:
                    quickMenuLayout.setVisibility(View.INVISIBLE);
                    finish();
                    startActivity(new Intent(PhotoListActivity.this, MovieListActivity.class));
                    return;
                // Toggles the quick menu between VISIBLE and INVISIBLE; every other case in this
                // listener hides it first.
                case R.id.btn_p2c_photomenu:
                    boolean visible;
                    if(quickMenuLayout.getVisibility() == View.VISIBLE)
                        visible = true;
                    else
                        visible = false;
                    quickMenuLayout.setVisibility((visible)?View.INVISIBLE:View.VISIBLE);
                    break;
                // Enters edit mode with nothing checked in either adapter and resets the
                // select-all icon.
                case R.id.btn_p2c_photoedit:

                    quickMenuLayout.setVisibility(View.INVISIBLE);

                    editMode = 1;
                    applyMode();
                    photoAdapter.selectAll(false);
                    photoAdapter.notifyDataSetChanged();
                    myPhotoGridAdapter.setAllSelected(false);
                    myPhotoGridAdapter.notifyDataSetChanged();
                    btnSelect.setBackgroundResource(R.drawable.xml_btn_choice);

                    // On the lists tab, the grid is rebuilt from the list named by the photo at
                    // index 1, leaving the header out. Every cell is then a checkable photo, and
                    // getCount equals the number of photos for the select-all comparison.
                    if(myPhotoMode == 1)
                    {
                        MediaType type = MediaType.LOCAL_IMAGE_TYPE;
                        bottomMenu.setEnabled(true);
                        StringUtil.setCountText(new StringBuilder(), photoAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);

                        String title = myPhotoGridAdapter.items.get(DEFAULT_INDEX + 1).extra;
                        List<app.media.model.MediaItem> listDB = photoStore.findByDescription(title);    // 리스트 제목(선택한 폴더이름으로 db검색

                        myPhotoGridAdapter.clearItems();
                        // 해당 디렉토리에 따른 파일들을 뿌려준다
                        for (int i = 0; i < listDB.size(); i++) {
                            MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB.get(i).mediaId);
                            FileItem myPhotoItem = new FileItem((int)listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate, item, false);
                            myPhotoGridAdapter.items.add(myPhotoItem);
                        }
                        myPhotoGridAdapter.notifyDataSetChanged();
                    }
                    else {
                        bottomMenu.setEnabled(true);
                        StringUtil.setCountText(new StringBuilder(), myPhotoGridAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /* 전체 사진 그리드 */

    public String copyTag = "COPY";

    /**
     * All-photos grid taps. In normal mode, the tapped photo becomes the single selection, is
     * recorded in selectedPhotoList, and is opened in a viewer. In edit mode, the tap toggles its
     * check and updates the counters.
     */
    public AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener ()
    {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            quickMenuLayout.setVisibility(View.INVISIBLE);

            if(editMode == 0) // 일반모드
            {
                photoAdapter.selectOnly(position);
                photoAdapter.notifyDataSetChanged();

                FileItem file = (FileItem)photoAdapter.getItem(photoAdapter.getSelectedIndex());
                File theFile = new File(photoAdapter.getSelectedPath());	// 열고자 하는 파일

                selectedPhotoList = new app.media.model.MediaItem();

                selectedPhotoList.fileType = 1;
                selectedPhotoList.mediaId = file.mediaId;
                selectedPhotoList.fileName = file.name;
                selectedPhotoList.artistName = file.label;
                selectedPhotoList.parentPath = file.folder;
                selectedPhotoList.fileSize = file.fileSize;
                selectedPhotoList.fileDate = file.fileDate;
                selectedPhotoList.description = "";
                Uri fileUri = null;
                // When the file no longer exists, and the mediaId is known on a device whose model
                // name contains the string below, the image is opened by its MediaStore content
                // URI. Otherwise the stale entry is removed from the grid and from MediaLibrary.
                if(!theFile.exists())
                {
                    if(file.mediaId != -1 &&-1 != Build.MODEL.toUpperCase().indexOf("M100S"))// 일단 M100S 에서만
                    {
                        fileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.mediaId);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, fileUri);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            startActivity(myIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(fileUri != null) {
                                String uriString = fileUri.toString();
                            }
                        }
                        return;
                    }
                    photoAdapter.removeItem(theFile.getAbsolutePath());		// 폴더상의 화면에서 사라짐.
                    MediaLibrary.deleteMedia((byte) 7, theFile.getAbsolutePath());
                    return;
                }
                try {
                    final Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // From Build.VERSION_CODES.N on, a file URI handed to another app throws, so
                    // the file is shared through FileProvider under the authority packageName +
                    // ".provider", which has to match the provider declared in the manifest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", theFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(fileUri, "image/*");
                        // setFlags replaces the whole flag set, so after this line the intent
                        // carries only FLAG_ACTIVITY_NEW_TASK. Read access comes from the
                        // grantUriPermission loop below, which grants it to each package whose
                        // activity can handle the intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getApplicationContext().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        // Below that level, the plain file URI is passed directly.
                        fileUri = Uri.fromFile(theFile);
                        intent.setDataAndType(fileUri, "image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    // A failed launch, such as when no viewer can handle the intent, is only
                    // printed to the log; the user sees nothing.
                    e.printStackTrace();
                    if(fileUri != null) {
                        String uriString = fileUri.toString();
                    }
                }
            }
            else { // 편집모드
                // Edit mode toggles the tapped item's check and keeps selectedCount inside 0 to
                // items.size(). Example: with 5 photos and 2 checked, tapping an unchecked one
                // gives 3, and tapping a checked one gives 1.
                if(photoAdapter.items.get(position).checked == true)
                {
                    photoAdapter.items.get(position).checked = false;		// 해당 item 체크 해제
                    photoAdapter.selectedCount--;
                    if(photoAdapter.selectedCount<0) photoAdapter.selectedCount = 0;
                }
                else
                {
                    photoAdapter.items.get(position).checked = true;	// 해당 item 체크
                    photoAdapter.selectedCount++;
                    if(photoAdapter.selectedCount>photoAdapter.items.size()) photoAdapter.selectedCount=photoAdapter.items.size();
                }
                photoAdapter.notifyDataSetChanged();
                // The select-all icon, counter text and bottom edit bar follow the new count.
                if(photoAdapter.selectedCount == photoAdapter.getCount())
                    btnSelect.setBackgroundResource(R.drawable.xml_btn_choice2);
                else
                    btnSelect.setBackgroundResource(R.drawable.xml_btn_choice);
                StringUtil.setCountText(new StringBuilder(), photoAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);
                if(photoAdapter.selectedCount==0)
                    bottomEditLayout.setVisibility(View.GONE);
                else
                    bottomEditLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    public AdapterView.OnItemLongClickListener photoItemLongClickListener = new AdapterView.OnItemLongClickListener ()
    {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

            quickMenuLayout.setVisibility(View.INVISIBLE);

            // Long clicks do nothing in edit mode. Returning true consumes the event either way,
            // so no click follows.
            if(editMode == 1)
                return true;

            photoAdapter.selectOnly(position);
            photoAdapter.notifyDataSetChanged();

            FileItem file = (FileItem)photoAdapter.getItem(photoAdapter.getSelectedIndex());

            selectedPhotoList = new app.media.model.MediaItem();

            selectedPhotoList.fileType = 1;
            selectedPhotoList.mediaId = file.mediaId;
            selectedPhotoList.fileName = file.name;
            selectedPhotoList.artistName = file.label;
            selectedPhotoList.parentPath = file.folder;
            selectedPhotoList.fileSize = file.fileSize;
            selectedPhotoList.fileDate = file.fileDate;
            selectedPhotoList.description = "";

            // Dialog 3 gets its title and delete message from selectedPhotoList, built just above.
            Bundle args = new Bundle();
            args.putString("name", file.name);
            showDialog(3, args);
            return true;
        }
    };

    //나의 사진 리스트(폴더) 클릭
    public AdapterView.OnItemClickListener folderItemClickListener = new AdapterView.OnItemClickListener()
    {
        // Opens a list: detailMode becomes 1, the title image gives way to the list name, and the
        // grid is rebuilt with a header followed by one FileItem per row. Because the header sits
        // at index 0, myPhotoItemClickListener treats a tap there as going back to the names.
        public void onItemClick (AdapterView<?> parent, View v, int position, long id) {
            quickMenuLayout.setVisibility(View.INVISIBLE);

            List<app.media.model.MediaItem> listDB = null;
            detailMode=1;
            listDB = photoStore.findByDescription(myPhotoListAdapter.items.get(position).description);
                    //리스트 이름과 일치하는 db 데이터를 listDB에 대입
            subtitleText.setText(myPhotoListAdapter.items.get(position).description);

            titleImage.setVisibility(View.GONE);
            subtitleText.setVisibility(View.VISIBLE);

            myPhotoGridAdapter.clearItems();                //그리드 폴더 아이템을 초기화

            FileItem header = new FileItem(555, 0L, "", "", "", 0L, 0L, null, false);
            myPhotoGridAdapter.items.add(header);

            // 해당 디렉토리에 따른 파일들을 뿌려준다
            for(int i = 0; i < listDB.size(); i++)
            {
                MediaType type = MediaType.LOCAL_IMAGE_TYPE;
                MediaItem item = new MediaItem(type, MediaLibrary.resolver, listDB.get(i).mediaId);
                FileItem myPhotoItem = new FileItem((int)listDB.get(i).id, listDB.get(i).mediaId, listDB.get(i).fileName, listDB.get(i).parentPath, listDB.get(i).description, listDB.get(i).fileSize, listDB.get(i).fileDate, item, false);
                myPhotoGridAdapter.items.add(myPhotoItem);
            }
            myPhotoAddLayout.setVisibility(View.GONE);
            myPhotoList.setVisibility(View.GONE);

            // An empty list still shows the grid, holding only its header, but edit is disabled.
            if(listDB.size() > 0)
            {
                myPhotoGrid.setVisibility(View.VISIBLE);
                myPhotoEmptyText.setVisibility(View.GONE);

                photoEditButton.setEnabled(true);
                photoEditButton.getBackground().setAlpha(255);
            }
            else
            {
                myPhotoGrid.setVisibility(View.VISIBLE);
                photoEditButton.setEnabled(false);
                photoEditButton.getBackground().setAlpha(170);
            }

            myPhotoGridAdapter.notifyDataSetChanged();
        }
    };

    public AdapterView.OnItemLongClickListener folderItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            quickMenuLayout.setVisibility(View.INVISIBLE);

            // The long-pressed name is stored before showDialog(4), which reads it while building.
            // Dialog 4's actions call removeDialog(4), so after one of them the next long press
            // builds it afresh for the new name.
            selectedListName = myPhotoListAdapter.items.get(position).description;
            showDialog(4);

            return true;
        }
    };

    //나의 사진 그리드 아이템 클릭
    public AdapterView.OnItemClickListener myPhotoItemClickListener = new AdapterView.OnItemClickListener()
    {
        // Lists-grid taps. In normal mode, index DEFAULT_INDEX is the header and returns to the
        // names view, and any other index opens that photo. In edit mode the grid has no header,
        // so every index toggles a check.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
            quickMenuLayout.setVisibility(View.INVISIBLE);
            Log.v("SEL", "" + postion);

            if(editMode == 0) //일반모드인 경우
            {
                // 사진 아이템을 선택하면
                if(postion!=DEFAULT_INDEX) {
                    //파일선택 부분
                    myPhotoGridAdapter.selectItem(postion);
                    myPhotoGridAdapter.notifyDataSetChanged();
                    // After selectItem, the first checked item's folder + "/" + name is taken as
                    // the path of the file to open.
                    FileItem file = (FileItem) myPhotoGridAdapter.getItem(myPhotoGridAdapter.getFirstSelectedIndex());
                    int N = myPhotoGridAdapter.items.size();
                    String msg = null;
                    for (int i = 0; i < N; i++) {
                        if (myPhotoGridAdapter.items.get(i).checked == true) {
                            msg = myPhotoGridAdapter.items.get(i).folder + "/" + myPhotoGridAdapter.items.get(i).name;
                            break;
                        }
                    }
                    File theFile = new File(msg);    // 열고자 하는 파일
                    Uri retUri = null;
                    if (!theFile.exists())// 열려는 파일이 없는 경우
                    {
                        if (file.mediaId != -1 && -1 != Build.MODEL.toUpperCase().indexOf("M100S")) // 일단 M100S 에서만
                        {
                            Uri mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.mediaId);
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, mediaUri);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(myIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mediaUri != null) {
                                    String uriString = mediaUri.toString();
                                }
                            }
                            return;
                        }
                        // 그리드에서 해당 경로의 아이템을 지운다
                        String absolutePath = theFile.getAbsolutePath();
                        // Matching tolerates a missing leading slash on the path and a missing
                        // trailing slash on the folder. Example: folder "/sdcard/DCIM" and name
                        // "a.jpg" compare as "/sdcard/DCIM/a.jpg". Only the first match is
                        // removed.
                        if (!absolutePath.startsWith("/")) {
                            absolutePath = "/" + absolutePath;
                        }
                        int count = myPhotoGridAdapter.items.size();
                        for (int i = 0; i < count; i++) {
                            String folder = myPhotoGridAdapter.items.get(i).folder;
                            if (folder.length() > 0 && !folder.endsWith("/")) {
                                folder = folder + "/";
                            }
                            if (absolutePath.equals(folder + myPhotoGridAdapter.items.get(i).name)) {
                                myPhotoGridAdapter.items.remove(i);
                                break;
                            }
                        }
                        MediaLibrary.deleteMedia((byte) 7, theFile.getAbsolutePath());
                        return;
                    }

                    final Intent intent = new Intent();
                    try {
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            retUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", theFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(retUri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                getApplicationContext().grantUriPermission(packageName, retUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            retUri = Uri.fromFile(theFile);
                            intent.setDataAndType(retUri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (retUri != null) {
                            String uriString = retUri.toString();
                        }
                    }
                }
                else // 맨 앞의 폴더 아이템을 누르면 리스트로 돌아간다
                {
                    // Header tap: leave the open list, show the names again with fresh counts, and
                    // disable edit, since the names view has nothing to check.
                    detailMode = 0;

                    myPhotoAddLayout.setVisibility(View.VISIBLE);
                    myPhotoList.setVisibility(View.VISIBLE);
                    titleImage.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.GONE);
                    myPhotoGrid.setVisibility(View.GONE);

                    myPhotoLists = photoStore.listDescriptions();

                    for(int i=0;i<myPhotoLists.size();i++)
                    {
                        int count = photoStore.countByDescription(myPhotoLists.get(i).description);
                        myPhotoLists.get(i).rank = count;
                    }

                    // 어댑터 실행
                    myPhotoListAdapter.items = myPhotoLists;
                    myPhotoListAdapter.notifyDataSetChanged();

                    photoEditButton.setEnabled(false);
                    photoEditButton.getBackground().setAlpha(170);
                }
            }
            else{ //편집 모드인 경우
                // Same toggle and clamping as the all-photos grid, applied to myPhotoGridAdapter.
                if(myPhotoGridAdapter.items.get(postion).checked == true)
                {
                    myPhotoGridAdapter.items.get(postion).checked=false;
                    myPhotoGridAdapter.selectedCount--;
                    if(myPhotoGridAdapter.selectedCount < 0)
                        myPhotoGridAdapter.selectedCount =0;
                }
                else
                {
                    myPhotoGridAdapter.items.get(postion).checked=true;
                    myPhotoGridAdapter.selectedCount++;
                    if(myPhotoGridAdapter.selectedCount > myPhotoGridAdapter.items.size())
                        myPhotoGridAdapter.selectedCount = myPhotoGridAdapter.items.size();
                }

                myPhotoGridAdapter.notifyDataSetChanged();
                if(myPhotoGridAdapter.selectedCount == myPhotoGridAdapter.getCount())
                    btnSelect.setBackgroundResource(R.drawable.xml_btn_choice2);
                else
                    btnSelect.setBackgroundResource(R.drawable.xml_btn_choice);
                StringUtil.setCountText(new StringBuilder(), myPhotoGridAdapter.selectedCount, " 장을 선택하셨습니다.", selectionStateText);
                if(myPhotoGridAdapter.selectedCount==0)
                    bottomEditLayout.setVisibility(View.GONE);
                else
                    bottomEditLayout.setVisibility(View.VISIBLE);
            }
        }

    };

    public AdapterView.OnItemLongClickListener myPhotoItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int postion, long id) {
            quickMenuLayout.setVisibility(View.INVISIBLE);

            // Ignored in edit mode; on the lists tab, the header cell at DEFAULT_INDEX has no
            // options either.
            if(editMode == 1)
                return true;

            if(myPhotoMode == 1 && postion == DEFAULT_INDEX)
                return true;

            myPhotoGridAdapter.selectItem(postion);
            myPhotoGridAdapter.notifyDataSetChanged();

            // The selected item is copied into selectedPhotoList the same way as in the all-photos
            // long click, so dialog 3 and then dialog 2 work alike for both grids. With
            // myPhotoMode 1, dialog 3's delete removes only the list row.
            FileItem file = (FileItem)myPhotoGridAdapter.getItem(myPhotoGridAdapter.getFirstSelectedIndex());

            selectedPhotoList = new app.media.model.MediaItem();

            selectedPhotoList.fileType = 1;
            selectedPhotoList.mediaId = file.mediaId;
            selectedPhotoList.fileName = file.name;
            selectedPhotoList.artistName = file.label;
            selectedPhotoList.parentPath = file.folder;
            selectedPhotoList.fileSize = file.fileSize;
            selectedPhotoList.fileDate = file.fileDate;
            selectedPhotoList.description = "";

            Bundle args = new Bundle();
            args.putString("name", file.name);
            showDialog(3, args);
            return true;
        }
    };
}
