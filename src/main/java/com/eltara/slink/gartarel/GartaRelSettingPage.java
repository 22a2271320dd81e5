/*
 * Settings screen for downloaded map data: it shows how much space the files in
 * AppHolder.downloadPath take, shows three stored DB version strings, and ties four checkboxes to
 * boolean preferences. onCreate looks up every view, gives the remove button and all four boxes
 * the one shared clickListener, calls refreshMapDataState to fill the size text and box states,
 * and then writes the version texts. clickListener branches on the view id: the remove button and
 * turning the 3G/4G box on open confirmation dialogs handled by separate listener classes, while
 * the other box clicks write their preference directly. The preference keys link what
 * refreshMapDataState reads to what clickListener writes.
 */
package com.eltara.slink.gartarel;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.base.PageActivity;
import app.gartarel.map.CancelListener;
import app.gartarel.map.ConfirmListener;
import app.gartarel.map.GuideRemoveListener;
import app.slink.transfer.AppHolder;

import app.prefs.PreferenceHelper;

import com.eltara.slink.R;

import java.io.File;

public class GartaRelSettingPage extends PageActivity {

    // 데이터 사용량 텍스트
    public TextView mapDataSizeText;
    /**
     * Filled once in onCreate from preferences; refreshMapDataState does not touch these version
     * views.
     */
    public TextView networkVersionText;
    public TextView sdiVersionText;
    public TextView poiVersionText;

    // 데이터 삭제 버튼
    public Button removeMapDataButton;

    // 체크 박스
    public CheckBox roadInfoCheckBox; // 도로 정보 다운로드
    public CheckBox safetyDrivingCheckBox; // 안전운전 정보 다운로드
    public CheckBox titleDataCheckBox; // 타이틀 데이터 다운로드
    /**
     * Unlike the other three boxes, a true value for this box is never written in this class; see
     * the cb_3G_4G_OK branch of clickListener.
     */
    public CheckBox threeG4GCheckBox; // 3G/4G에서 정보 요청/수신

    //플래그 초기값
    public static final int INITIAL_FLAG = 0;

    static {
        // 외부 저장소 경로 조회
        Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // PageActivity.onCreate(), activity 생성
        super.onCreate(savedInstanceState);

        // layout_phone_maus_setting.xml 층
        setContentView(R.layout.layout_phone_maus_setting);

        // data size text
        removeMapDataButton = (Button) findViewById(R.id.btn_remove_map_data);
        mapDataSizeText = (TextView) findViewById(R.id.txt_map_data_size2);
        networkVersionText = (TextView) findViewById(R.id.txtVerNetwork);
        sdiVersionText = (TextView) findViewById(R.id.txtVerSDI);
        poiVersionText = (TextView) findViewById(R.id.txtVerPOI);

        // 체크 박스
        roadInfoCheckBox = (CheckBox) findViewById(R.id.cb_road_info_download); // 도로 정보 다운로드
        safetyDrivingCheckBox = (CheckBox) findViewById(R.id.cb_safety_driving_download); // 안전운전 정보 다운로드
        titleDataCheckBox = (CheckBox) findViewById(R.id.cb_title_data_download); // 타이틀 데이터 다운로드
        threeG4GCheckBox = (CheckBox) findViewById(R.id.cb_3G_4G_OK); // 3G/4G에서 정보 요청/수신

        // 데이터 삭제 버튼에서 리스너 처리
        removeMapDataButton.setOnClickListener(clickListener);

        //체크 박스 리스너 처리
        roadInfoCheckBox.setOnClickListener(clickListener);
        safetyDrivingCheckBox.setOnClickListener(clickListener);
        titleDataCheckBox.setOnClickListener(clickListener);
        threeG4GCheckBox.setOnClickListener(clickListener);

        // Must follow the findViewById calls above, because it writes into mapDataSizeText,
        // removeMapDataButton and the four boxes; run earlier, those fields would still be null.
        refreshMapDataState();

        //---------------------------- DB 버전 출력------------------------


        // network
        String networkVersion = PreferenceHelper.getString("NAVI_DB_NETWORK", AppHolder.appContext);
        // A null preference leaves the layout's default text. An 8-character value is cut to its
        // last six characters, e.g. "12345678" becomes "345678"; any other length is shown
        // unchanged.
        if (networkVersion != null) {
            if (networkVersion.length() == 8) networkVersion = networkVersion.substring(2, 8);
            networkVersionText.setText(networkVersion);
        }

        // SDI
        String sdiVersion = PreferenceHelper.getString("NAVI_DB_SDI", AppHolder.appContext);
        // Same null check and 8-to-6 trimming as the network version.
        if (sdiVersion != null) {
            if (sdiVersion.length() == 8) sdiVersion = sdiVersion.substring(2, 8);
            sdiVersionText.setText(sdiVersion);
        }

        // POI
        String poiVersion = PreferenceHelper.getString("NAVI_DB_POI", AppHolder.appContext);
        // Same handling again, for the POI version.
        if (poiVersion != null) {
            if (poiVersion.length() == 8) poiVersion = poiVersion.substring(2, 8);
            poiVersionText.setText(poiVersion);
        }

    }   // onCreate( bundle )

    /**
     * 데이터 사용량 텍스트 갱신
     */
    public final void refreshMapDataState() {
        File file = new File(AppHolder.downloadPath);

        // Stays 0 if the directory is missing or holds no regular files, which leads to the "no
        // data" branch below.
        long len = 0;

        if (file.exists()) {
            // Only files directly inside downloadPath are counted; subdirectories add nothing.
            for (int i = 0; i < file.list().length; i++) {
                if (file.listFiles()[i].isFile()) {
                    len += file.listFiles()[i].length();
                }
            }
        }

        // Picks the largest unit whose limit the total reaches: under 1024 is shown in bytes,
        // under 1024² in KB, under 1024³ in MB, otherwise GB. Each unit divides as float and
        // prints two decimals, e.g. 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50KB".
        if (len > 0) {
            // B -> KB/MB/GB
            if (len < 1024)
                mapDataSizeText.setText("총 " + len + "BYTE 사용중.");
            else if (len < 1024 * 1024) {
                String size = String.format("%.2f", (float) len / 1024);
                mapDataSizeText.setText("총 " + size + "KB 사용중.");
            } else if (len < (1024 * 1024 * 1024)) {
                String size = String.format("%.2f", (float) len / 1024 / 1024);
                mapDataSizeText.setText("총 " + size + "MB 사용중.");
            } else {
                String size = String.format("%.2f", (float) len / 1024 / 1024 / 1024);
                mapDataSizeText.setText("총 " + size + "GB 사용중.");
            }

            // Blue text with an enabled remove button signals stored data; the else branch turns
            // the text red and disables the button, so its delete dialog cannot be opened when
            // nothing was counted.
            mapDataSizeText.setTextColor(Color.BLUE);
            removeMapDataButton.setEnabled(true);
        } else {
            // Shown whenever the counted total is 0, including when every file found has length 0.
            mapDataSizeText.setText("다운받은 데이터가 없습니다.");
            mapDataSizeText.setTextColor(Color.RED);
            removeMapDataButton.setEnabled(false);
        }

        // Re-registers the same listener onCreate already set, so the boxes keep the shared
        // handler whenever this method runs.
        roadInfoCheckBox.setOnClickListener(clickListener);
        safetyDrivingCheckBox.setOnClickListener(clickListener);
        titleDataCheckBox.setOnClickListener(clickListener);
        threeG4GCheckBox.setOnClickListener(clickListener);

        // 도로 정보 다운로드
        if (PreferenceHelper.getBoolean("KEY_MAP_ROAD_INFO_DOWNLOAD", this)) {
            // Each box is set from its stored flag, using the same key clickListener writes.
            // setChecked does not fire an OnClickListener, so restoring the state here writes
            // nothing back.
            roadInfoCheckBox.setChecked(true);
        } else {
            roadInfoCheckBox.setChecked(false);
        }

        // 안전운전 정보 다운로드
        if (PreferenceHelper.getBoolean("KEY_MAP_SAFETY_DRIVING_DOWNLOAD", this)) {
            safetyDrivingCheckBox.setChecked(true);
        } else {
            safetyDrivingCheckBox.setChecked(false);
        }

        // 타이틀 데이터 다운
        if (PreferenceHelper.getBoolean("KEY_MAP_TITLE_DATA_DOWNLOAD", this)) {
            titleDataCheckBox.setChecked(true);
        } else {
            titleDataCheckBox.setChecked(false);
        }

        // 3G/4G OK
        if (PreferenceHelper.getBoolean("KEY_MAP_3G_4G_OK", this)) {
            threeG4GCheckBox.setChecked(true);
        } else {
            threeG4GCheckBox.setChecked(false);
        }
    }

    /**
     * 버튼 리스너
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        // A CheckBox toggles itself before its click listener runs, so isChecked() below already
        // reports the new state.
        @Override
        public void onClick(View v) {

            // 선택한 뷰에 따른 분기
            switch (v.getId()) {
                // 맵 데이터 삭제 버튼 처리
                case R.id.btn_remove_map_data: {
                    // Confirmation before deleting map data: the positive button goes to
                    // GuideRemoveListener and the negative one to CancelListener, both given this
                    // activity; because the dialog is cancelable, back dismisses it without
                    // calling either.
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(GartaRelSettingPage.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    alert_confirm.setTitle(getResources().getText(R.string.phone_maus_pop_guide_remove_title));
                    alert_confirm.setMessage(getResources().getText(R.string.phone_maus_pop_guide_remove_msg) + "                                                     "); //개행 및 공백은 각 팝업마다 확인
                    alert_confirm.setCancelable(true);// 뒤로가기 키 이벤트 처리
                    alert_confirm.setPositiveButton(getResources().getText(R.string.phone_maus_pop_guide_remove), new GuideRemoveListener(GartaRelSettingPage.this));
                    alert_confirm.setNegativeButton(getResources().getText(R.string.btn_cancel), new CancelListener(GartaRelSettingPage.this));
                    AlertDialog alert = alert_confirm.create();
                    alert.show();
                    break;
                }

                // 각 체크 버튼에 따른 처리
                case R.id.cb_road_info_download:
                    // Saves the box's new state under the key refreshMapDataState reads, so the
                    // box shows the same value the next time its state is restored.
                    if (roadInfoCheckBox.isChecked())
                        PreferenceHelper.putBoolean("KEY_MAP_ROAD_INFO_DOWNLOAD", true, GartaRelSettingPage.this);
                    else
                        PreferenceHelper.putBoolean("KEY_MAP_ROAD_INFO_DOWNLOAD", false, GartaRelSettingPage.this);
                    break;
                case R.id.cb_safety_driving_download:
                    if (safetyDrivingCheckBox.isChecked())
                        PreferenceHelper.putBoolean("KEY_MAP_SAFETY_DRIVING_DOWNLOAD", true, GartaRelSettingPage.this);
                    else
                        PreferenceHelper.putBoolean("KEY_MAP_SAFETY_DRIVING_DOWNLOAD", false, GartaRelSettingPage.this);
                    break;
                case R.id.cb_title_data_download:
                    if (titleDataCheckBox.isChecked())
                        PreferenceHelper.putBoolean("KEY_MAP_TITLE_DATA_DOWNLOAD", true, GartaRelSettingPage.this);
                    else
                        PreferenceHelper.putBoolean("KEY_MAP_TITLE_DATA_DOWNLOAD", false, GartaRelSettingPage.this);
                    break;
                //3G/4G 사용 설정
                case R.id.cb_3G_4G_OK:
                    // Turning the box on stores nothing here; only the dialog's OK button, handled
                    // by ConfirmListener with this activity, follows up. Turning it off writes
                    // false at once, with no dialog.
                    if (threeG4GCheckBox.isChecked()) {
                        //메세지 팝업 출력
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(GartaRelSettingPage.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                        alert_confirm.setTitle(getResources().getText(R.string.phone_maus_pop_guide_net_set_title));
                        alert_confirm.setMessage(getResources().getText(R.string.phone_maus_pop_guide_3G4G_set_msg_1) + "                                                     "); //개행 및 공백은 각 팝업마다 확인
                        alert_confirm.setCancelable(true);// 뒤로가기 키 이벤트 처리
                        alert_confirm.setPositiveButton(getResources().getText(R.string.btn_ok), new ConfirmListener(GartaRelSettingPage.this));
                        AlertDialog alert = alert_confirm.create();
                        alert.show();
                    } else PreferenceHelper.putBoolean("KEY_MAP_3G_4G_OK", false, GartaRelSettingPage.this);
                    break;
            }
        }
    };

    /**
     * Only delegates to PageActivity; nothing of this screen is released or saved on stop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
    }
