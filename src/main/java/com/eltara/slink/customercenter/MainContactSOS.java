/*
 * Shows three call tabs: a fixed angel-center number, a stored friend contact and a stored insurer
 * contact, all read from the database once in setupPage. selectTab is where each tab sets its
 * labels, call button and tab highlights, and it records in isFriendSelected which form the edit
 * buttons will open. Editing starts CustomerSettingContactNum with request code 10007; when it
 * returns result code 10007, the returned extras replace the cached contact and its tab is
 * selected again. Whether the phone edit button is used depends on the EDIT_NUMBER extra at start.
 */
package com.eltara.slink.customercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.db.DatabaseManager;
import app.cache.entry.SosContact;
import app.log.AppLog;
import app.base.PageActivity;
import app.slink.transfer.AppHolder;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

import java.util.ArrayList;

/**
 * @brief SOS 연락처 화면
 * 화면명 : SOS 연락처
 */
public class MainContactSOS extends PageActivity {
    public static final int defaultTab;
    /**
     * Number shown and dialed on the angel-center tab; it is never read from the database.
     */
    public String defaultPhone = "080-555-0199";
    /**
     * True only while the friend tab is selected; the angel-center and insurer tabs both set it
     * false, so editing from either opens the insurer form.
     */
    public boolean isFriendSelected;
    public String friendName;
    public String friendNumber;
    public String assuranceName;
    public String assuranceSubName;
    public String assuranceNumber;
    /**
     * Read from the EDIT_NUMBER extra; editPhoneButton is looked up only when this is true, so
     * every use of that button is guarded by it.
     */
    public boolean hasEditablePhone;
    public TextView callToLabel;
    public TextView callNumberLabel;
    public TextView connectQuestionLabel;
    public Button angelCenterButton;
    public Button assuranceButton;
    public Button friendButton;
    public Button editPhoneButton;
    public Button editButton;
    public Button callButton;

    static {
        defaultTab = 0;
    }

    @Override
    public void setupPage() {
        setContentView(R.layout.layout_sos_call);
        // getExtras is checked first; without extras the flag stays false.
        if (getIntent().getExtras() != null) hasEditablePhone = getIntent().getBooleanExtra("EDIT_NUMBER", false);
        ArrayList<SosContact> contacts = DatabaseManager.getInstance().querySosContacts();

        callToLabel = findViewById(R.id.txt_call_to);
        callNumberLabel = findViewById(R.id.txt_call_number);
        connectQuestionLabel = findViewById(R.id.txt_call_connet_question);
        angelCenterButton = findViewById(R.id.btn_tap_angel_center);
        assuranceButton = findViewById(R.id.btn_tap_assurance);
        friendButton = findViewById(R.id.btn_tap_friend);

        //편집버튼
        editButton = (Button) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(clickListener);

        if(hasEditablePhone) {
            //전화번호 편집버튼
            editPhoneButton = (Button) findViewById(R.id.btn_edit_phone_num);
            editPhoneButton.setOnClickListener(clickListener);
        }

        angelCenterButton.setOnClickListener(clickListener);
        assuranceButton.setOnClickListener(clickListener);
        friendButton.setOnClickListener(clickListener);

        //홈버튼
        Button backButton = (Button) findViewById(R.id.btn_home);
        backButton.setOnClickListener(clickListener);
        //전화걸기 버튼
        callButton = (Button) findViewById(R.id.btn_calling);
        callButton.setOnClickListener(clickListener);

        // Contacts are read by position, 0 the friend and 1 the insurer, so a non-empty list must
        // hold both. With an empty list the cached contacts stay null and no tab is selected,
        // leaving the layout as inflated.
        if (contacts.size() > 0) {
            friendName = contacts.get(0).name;
            friendNumber = contacts.get(0).phoneNumber;

            assuranceName = contacts.get(1).name;
            assuranceSubName = contacts.get(1).underwriter;
            assuranceNumber = contacts.get(1).phoneNumber;

            // Opens on the angel-center tab, which needs no stored contact and never shows the
            // no-contact dialog.
            selectTab(R.id.btn_tap_angel_center);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_calling:
                    String callNum = callNumberLabel.getText().toString();
                    // The label holds the formatted number, so that text is what gets passed to
                    // callNumber.
                    if (callNum.isEmpty()) Toast.makeText(MainContactSOS.this, "저장된 연락처가 없습니다.", Toast.LENGTH_SHORT).show();
                    else AppHolder.callNumber(MainContactSOS.this, callNumberLabel.getText().toString());
                    break;
                case R.id.btn_home:
                    Intent intent = new Intent(MainContactSOS.this, MainPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.btn_tap_angel_center:
                case R.id.btn_tap_friend:
                case R.id.btn_tap_assurance:
                    selectTab(v.getId());
                    break;
                case R.id.btn_edit:
                case R.id.btn_edit_phone_num:
                    // Both edit buttons open the editor in the mode of the current tab; the result
                    // comes back through onActivityResult.
                    intent = new Intent(MainContactSOS.this, CustomerSettingContactNum.class);
                    intent.putExtra("EDIT_FRIEND_NUM", isFriendSelected);
                    startActivityForResult(intent, 10007);
                    break;
                default:
                    AppLog.debug("not Swiched this's Default case");
            }
        }
    };

    /**
     * Each case sets the selection flag, fills the labels and the call button, then highlights its
     * own tab and dims the other two. A contact counts as stored when its name and number are both
     * non-null, so an empty string still counts as stored.
     */
    public final void selectTab(int tabId) {
        switch (tabId) {
            case R.id.btn_tap_friend:
                isFriendSelected = true;
                if (friendName != null && friendNumber != null) {
                    callToLabel.setText(friendName);
                    callNumberLabel.setTextColor(getResources().getColor(R.color.call_num));
                    callNumberLabel.setTextSize(34);
                    callNumberLabel.setText(AppHolder.formatNumber(friendNumber));
                    callButton.setBackgroundResource(R.drawable.xml_btn_call);
                    callButton.setEnabled(true);
                    setCallVisible(true);
                    if (hasEditablePhone) editPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    // The no-contact dialog appears each time an empty tab is selected.
                    // setCallVisible(false) runs last, so its text, color and size replace the
                    // ones set just below.
                    showNoContactDialog();
                    callButton.setBackgroundResource(R.drawable.sub_custom_call_dim);
                    callButton.setEnabled(false);
                    callToLabel.setText("");
                    callNumberLabel.setText("저장된 연락처가 없습니다.");
                    callNumberLabel.setTextColor(Color.GRAY);
                    callNumberLabel.setTextSize(15);
                    setCallVisible(false);
                }
                angelCenterButton.setBackgroundResource(R.drawable.xml_btn_3tab);
                assuranceButton.setBackgroundResource(R.drawable.xml_btn_3tab);
                friendButton.setBackgroundResource(R.drawable.sub_common_3tap_nor);
                angelCenterButton.setTextColor(getResources().getColor(R.color.unfocused_text));
                assuranceButton.setTextColor(getResources().getColor(R.color.unfocused_text));
                friendButton.setTextColor(getResources().getColor(R.color.normal));
                break;
            case R.id.btn_tap_assurance:
                isFriendSelected = false;
                if (assuranceName != null && assuranceNumber != null) {
                    // Example: insurer name B with underwriter C shows B / C.
                    callToLabel.setText(assuranceName + " / " + assuranceSubName);
                    callNumberLabel.setTextColor(getResources().getColor(R.color.call_num));
                    callNumberLabel.setTextSize(34);
                    callNumberLabel.setText(AppHolder.formatNumber(assuranceNumber));
                    callButton.setBackgroundResource(R.drawable.xml_btn_call);
                    callButton.setEnabled(true);
                    setCallVisible(true);
                    if(hasEditablePhone) editPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    showNoContactDialog();
                    callToLabel.setText("");
                    callNumberLabel.setText("저장된 연락처가 없습니다.");
                    callNumberLabel.setTextColor(Color.GRAY);
                    callNumberLabel.setTextSize(15);
                    callButton.setBackgroundResource(R.drawable.sub_custom_call_dim);
                    callButton.setEnabled(false);
                    setCallVisible(false);
                }
                angelCenterButton.setBackgroundResource(R.drawable.xml_btn_3tab);
                assuranceButton.setBackgroundResource(R.drawable.sub_common_3tap_nor);
                friendButton.setBackgroundResource(R.drawable.xml_btn_3tab);
                angelCenterButton.setTextColor(getResources().getColor(R.color.unfocused_text));
                assuranceButton.setTextColor(getResources().getColor(R.color.normal));
                friendButton.setTextColor(getResources().getColor(R.color.unfocused_text));
                break;
            case R.id.btn_tap_angel_center:
                isFriendSelected = false;
                callToLabel.setText(getResources().getString(R.string.string_RSM_angel_center));
                String formatedNumber = AppHolder.formatNumber(defaultPhone);
                callNumberLabel.setText(formatedNumber);
                callNumberLabel.setTextColor(getResources().getColor(R.color.call_num));
                callNumberLabel.setTextSize(34);
                callNumberLabel.setText(formatedNumber);
                callButton.setBackgroundResource(R.drawable.xml_btn_call);
                callButton.setEnabled(true);
                angelCenterButton.setBackgroundResource(R.drawable.sub_common_3tap_nor);
                assuranceButton.setBackgroundResource(R.drawable.xml_btn_3tab);
                friendButton.setBackgroundResource(R.drawable.xml_btn_3tab);
                angelCenterButton.setTextColor(getResources().getColor(R.color.normal));
                assuranceButton.setTextColor(getResources().getColor(R.color.unfocused_text));
                friendButton.setTextColor(getResources().getColor(R.color.unfocused_text));
                // The angel-center tab has no stored contact to edit; both edit buttons are hidden
                // only when the phone edit button exists, and setCallVisible(true) then hides the
                // edit button in every case.
                if(hasEditablePhone) {
                    editPhoneButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
                setCallVisible(true);
                break;
        }
    }

    /**
     * Offers to open the editor in the current tab's mode; yes starts it with request code 10007,
     * and no only cancels the dialog.
     */
    public final void showNoContactDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialogBuilder.setMessage("저장된 SOS연락처가 없습니다.\n연락처를 입력하시겠습니까?                                                     ");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(MainContactSOS.this, CustomerSettingContactNum.class);
                intent.putExtra("EDIT_FRIEND_NUM", isFriendSelected);
                startActivityForResult(intent, 10007);
            }
        });
        alertDialogBuilder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("SOS 연락처 저장");
        alertDialog.show();
    }

    /**
     * With a call, the question label and call button show and the edit button hides; without one,
     * the label shows the no-contact text with no background and only the edit button remains.
     * Example: an empty friend tab ends with size-18 text in the normal color and the edit button
     * visible.
     */
    public final void setCallVisible(boolean hasCall) {
        if(hasCall) {
            connectQuestionLabel.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);

            callNumberLabel.setBackgroundResource(R.drawable.sub_setting_bg);
            editButton.setVisibility(View.GONE);

        } else {
            callNumberLabel.setTextColor(getResources().getColor(R.color.normal));
            callNumberLabel.setTextSize(18);
            callNumberLabel.setText("저장된 SOS 연락처가 없습니다");

            callNumberLabel.setBackgroundDrawable(null);
            connectQuestionLabel.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);

            editButton.setVisibility(View.VISIBLE);
            // 전화번호 편집버튼은 EDIT_NUMBER 로 열렸을 때만 있다
            if (hasEditablePhone) editPhoneButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 10007 is handled, which the editor sets just before finishing, so data
        // carries the EDIT_ extras here. Example: an insurer save returns EDIT_FRIEND_NUM false,
        // so EDIT_NAME, EDIT_SUB_NAME and EDIT_NUMBER replace the insurer cache and the insurer
        // tab is selected.
        if (resultCode == 10007) {
            int tabId;
            isFriendSelected = data.getBooleanExtra("EDIT_FRIEND_NUM", false);
            if (isFriendSelected) {
                friendName = data.getStringExtra("EDIT_NAME");
                friendNumber = data.getStringExtra("EDIT_NUMBER");
                tabId = R.id.btn_tap_friend;
            } else {
                assuranceName = data.getStringExtra("EDIT_NAME");
                assuranceSubName = data.getStringExtra("EDIT_SUB_NAME");
                assuranceNumber = data.getStringExtra("EDIT_NUMBER");
                tabId = R.id.btn_tap_assurance;
            }
            // Selecting the edited tab again redraws it from the new values without reading the
            // database.
            selectTab(tabId);
        }
    }
}
