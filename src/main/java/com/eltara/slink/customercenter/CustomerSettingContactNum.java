/*
 * Edits one of two stored SOS contacts, the friend at list position 0 or the insurer at position
 * 1, read from the database when the page is set up. The mode comes from the EDIT_FRIEND_NUM extra
 * and can be switched with the pull-down; applyContactMode copies that mode's stored entry into
 * the form. On OK the inputs are checked and then saved at once, or, when the mode already has a
 * stored name, only after a replace dialog. Saving rewrites both database rows and returns the
 * typed values to the caller with result code 10007. The fields name and phoneNumber hold the
 * stored values of the current mode, not the typed text.
 */
package com.eltara.slink.customercenter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.DatabaseCopier;
import app.db.DatabaseManager;
import app.cache.entry.SosContact;
import app.base.PageActivity;
import app.base.PullDownButton;
import app.slink.transfer.AppHolder;
import app.ui.NegativeClickListener;
import app.ui.PositiveClickListener;
import app.util.StringUtil;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

import java.util.ArrayList;

/**
 * @brief SOS 연락처 설정
 * 화면명 : SOS 연락처 설정
 */
public class CustomerSettingContactNum extends PageActivity implements AdapterView.OnItemClickListener {
	/////////////////////////////////////////////////////////////////
	// Variable
	/////////////////////////////////////////////////////////////////
	public DatabaseManager contactManager;

	public EditText nameInput;
	/**
	 * Looked up only in the insurer branch of applyContactMode, so it stays null until insurer
	 * mode has been shown once; every read of it is in insurer-mode code.
	 */
	public EditText underwriterInput;
	public EditText phoneInput;
	public TextView nameLabel;
	public TextView underwriterLabel;
	public LinearLayout underwriterLayout;
	public PullDownButton contactDivisionSpinner;

	/**
	 * Position 0 is the friend and position 1 the insurer; the code indexes both directly, so the
	 * list needs at least two entries.
	 */
	public ArrayList<SosContact> entries;

	public boolean isFriendNumber; //true면 친구번호, 아니면 보험사번호
	/**
	 * Stored values for the current mode, set by applyContactMode; OK checks name to decide
	 * whether to ask before replacing.
	 */
	public String name = null;
	public String underwriter = null;
	public String phoneNumber = null;

	/////////////////////////////////////////////////////////////////
	// On Create Methods
	/////////////////////////////////////////////////////////////////
	@Override
	public void setupPage() {
		setContentView(R.layout.layout_setting_sos_contact);

		contactManager = DatabaseManager.getInstance();
		entries = contactManager.querySosContacts();

		//위젯 변수 초기화
		underwriterLayout = findViewById(R.id.layout_underwriter);
		nameLabel = findViewById(R.id.txt_name);
		nameInput = findViewById(R.id.edit_name);
		phoneInput = findViewById(R.id.edit_phone_num);

		//MainSOS 에서 받아온 친구번호, 보험사번호 여부 초기화
		isFriendNumber = getIntent().getBooleanExtra("EDIT_FRIEND_NUM", false);

		//당겨서 눌러서 열기 버튼
		contactDivisionSpinner = new PullDownButton(this, R.array.contact_division, true, R.dimen.Y_100);
		contactDivisionSpinner.setBackgroundResource(R.drawable.xml_pulldown_large_select);
		contactDivisionSpinner.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		contactDivisionSpinner.setPadding(15, 0, 0, 0);
		contactDivisionSpinner.setWidth(getResources().getDimensionPixelSize(R.dimen.X_224));
		contactDivisionSpinner.setHeight(LayoutParams.MATCH_PARENT);
		contactDivisionSpinner.setOnItemClickListener(this);
		LinearLayout sosCallBox = findViewById(R.id.layout_pulldown_sos);
		sosCallBox.addView(contactDivisionSpinner);

		//SOS 연락처 목록에서 한 탭을 선택하고 들어왔다면.. 해당탭 내용을 화면에 뿌려준다
		applyContactMode(isFriendNumber);

		//홈버튼
		Button backButton = findViewById(R.id.btn_home);
		backButton.setOnClickListener(clickListener);
		//확인버튼
		Button okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(clickListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 selects friend mode and any other position selects insurer mode; the form is
		// reloaded from the stored entry, so unsaved typed text is replaced.
		isFriendNumber = position == 0;
		applyContactMode(isFriendNumber);
	}

	/**
	 * Fills the form from the chosen mode's stored entry and sets the labels, the underwriter row
	 * and the pull-down text, so it must run after the pull-down is created. In friend mode the
	 * underwriter field keeps its text and its row is only hidden.
	 */
	public final void applyContactMode(boolean showFriendNumber) {
		if (showFriendNumber) {
			name = entries.get(0).name;
			phoneNumber = entries.get(0).phoneNumber;
			underwriterLayout.setVisibility(View.GONE);
			nameLabel.setText("이름");
			contactDivisionSpinner.setButtonTextFromItemPosition(0);
		} else {
			name = entries.get(1).name;
			underwriter = entries.get(1).underwriter;
			phoneNumber = entries.get(1).phoneNumber;
			underwriterLayout.setVisibility(View.VISIBLE);
			underwriterLabel = findViewById(R.id.txt_underwriter);
			underwriterInput = findViewById(R.id.edit_underwriter);
			nameLabel.setText("보험사");
			underwriterLabel.setText("담당자");
			underwriterInput.setText(underwriter);
			contactDivisionSpinner.setButtonTextFromItemPosition(1);
		}

		// Both branches end here, so the name and phone fields always show the new mode's stored
		// entry.
		nameInput.setText(name);
		phoneInput.setText(phoneNumber);
	}

	/////////////////////////////////////////////////////////////////
	// Listener
	/////////////////////////////////////////////////////////////////
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_ok:
					String inputName = nameInput.getText().toString();
					String inputNumber = phoneInput.getText().toString();
					// Friend mode needs name and phone; insurer mode also needs the underwriter.
					// An empty stored name saves at once, otherwise the dialog shows the stored
					// contact and saving waits for the answer. Example: stored friend name A with
					// phone P shows A / formatted P.
					if (isFriendNumber) {
						if (inputName == null || inputNumber == null
								|| "".equals(inputName) || "".equals(inputNumber)) {
							Toast.makeText(CustomerSettingContactNum.this, "정보를 입력해 주세요", Toast.LENGTH_SHORT).show();
						} else {
							if (name == null || "".equals(name)) {
								saveAndFinish();
							} else showReplaceDialog(CustomerSettingContactNum.this, name, null, phoneNumber);
						}
					} else {
						if (inputName == null || inputNumber == null
								|| "".equals(inputName) || "".equals(inputNumber)
								|| underwriterInput.getText().toString() == null
								|| "".equals(underwriterInput.getText().toString())) {
							Toast.makeText(CustomerSettingContactNum.this, "정보를 입력해 주세요", Toast.LENGTH_SHORT).show();
						} else {
							// Same rule as friend mode.
							if (name == null || "".equals(name)) {
								saveAndFinish();
							} else
								showReplaceDialog(CustomerSettingContactNum.this, name, underwriter, phoneNumber);
						}
					}
					break;
				case R.id.btn_home:
					// Returns to MainPage, closing the activities above it if it is already in the
					// stack; nothing typed is saved.
					Intent intent = new Intent(CustomerSettingContactNum.this, MainPage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * Saves the inputs and returns them to MainContactSOS: the OK button when nothing is stored
	 * yet, and "yes" of the replace dialog.
	 */
	public void saveAndFinish() {
		// The database rows are written first; the extras then carry the same typed text back so
		// MainContactSOS can refresh its cached contact without querying again.
		saveSosContact(this);
		Intent resultIntent = getIntent();
		resultIntent.putExtra("EDIT_FRIEND_NUM", isFriendNumber);
		resultIntent.putExtra("EDIT_NAME", nameInput.getText().toString());
		// EDIT_SUB_NAME is read by MainContactSOS only for the insurance tab.
		if (!isFriendNumber) resultIntent.putExtra("EDIT_SUB_NAME", underwriterInput.getText().toString());
		resultIntent.putExtra("EDIT_NUMBER", phoneInput.getText().toString());
		// 10007 is the result code MainContactSOS checks in onActivityResult.
		setResult(10007, resultIntent);
		finish();
	}

	/**
	 * Builds stored name / underwriter / formatted phone from the stored values, not the inputs;
	 * the underwriter part is left out when null, which the friend branch passes. Yes and no go to
	 * PositiveClickListener and NegativeClickListener with this activity.
	 */
	public static void showReplaceDialog(final CustomerSettingContactNum activity, String exName, String exUnderWriter, String exPhoneNum) {
		StringBuilder exInfoBody = new StringBuilder();
		exInfoBody.append(exName).append(" / ");
		if (exUnderWriter != null) exInfoBody.append(exUnderWriter).append(" / ");
		exInfoBody.append(AppHolder.formatNumber(exPhoneNum)).append('\n');
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
		alertDialogBuilder.setMessage(StringUtil.newBuilder("기존 SOS연락처가 있습니다.\n")
				.append(exInfoBody.toString())
				.append("새 번호로 교체하시겠습니까?                                                     ").toString());
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("예", new PositiveClickListener(activity));
		alertDialogBuilder.setNegativeButton("아니오", new NegativeClickListener(activity));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle("SOS 연락처 변경");
		alertDialog.show();
	}

	/**
	 * Updates both t_sos_call rows on every save: the edited mode's row gets the typed values and
	 * the other row is rewritten from its entry as loaded in setupPage. Row _id 1 takes the friend
	 * values with SOS_UNDERWRITER null; row _id 2 takes the insurer values.
	 */
	public static void saveSosContact(CustomerSettingContactNum activity) {
		//전달한 정보 덮어쓰기
		if (activity.isFriendNumber) {
			//친구
			String insuranceName = activity.entries.get(1).name;
			String insuranceUnderwriter = activity.entries.get(1).underwriter;
			String insurancePhoneNum = activity.entries.get(1).phoneNumber;

			String friendName = activity.nameInput.getText().toString();
			String friendPhoneNum = activity.phoneInput.getText().toString();

			ContentValues friendValues = new ContentValues();
			friendValues.put("SOS_NAME", friendName);
			friendValues.put("SOS_UNDERWRITER", (String) null);
			friendValues.put("SOS_PHONENUM", friendPhoneNum);

			DatabaseCopier currentInstance = DatabaseManager.installer;
			currentInstance.database.update("t_sos_call", friendValues, "_id = 1", null);

			ContentValues insuranceValues = new ContentValues();
			insuranceValues.put("SOS_NAME", insuranceName);
			insuranceValues.put("SOS_UNDERWRITER", insuranceUnderwriter);
			insuranceValues.put("SOS_PHONENUM", insurancePhoneNum);

			currentInstance = DatabaseManager.installer;
			currentInstance.database.update("t_sos_call", insuranceValues, "_id = 2", null);
		} else {
			String insuranceName = activity.nameInput.getText().toString();
			String insurancePhoneNum = activity.phoneInput.getText().toString();
			String insuranceUnderwriter = activity.underwriterInput.getText().toString();

			String fixedFriendName = activity.entries.get(0).name;
			String fixedFriendNumber = activity.entries.get(0).phoneNumber;

			ContentValues friendValues = new ContentValues();
			friendValues.put("SOS_NAME", fixedFriendName);
			friendValues.put("SOS_UNDERWRITER", (String) null);
			friendValues.put("SOS_PHONENUM", fixedFriendNumber);

			DatabaseCopier currentInstance = DatabaseManager.installer;
			currentInstance.database.update("t_sos_call", friendValues, "_id = 1", null);


			ContentValues insuranceValues = new ContentValues();
			insuranceValues.put("SOS_NAME", insuranceName);
			insuranceValues.put("SOS_UNDERWRITER", insuranceUnderwriter);
			insuranceValues.put("SOS_PHONENUM", insurancePhoneNum);

			currentInstance = DatabaseManager.installer;
			currentInstance.database.update("t_sos_call", insuranceValues, "_id = 2", null);
		}
	}
}
