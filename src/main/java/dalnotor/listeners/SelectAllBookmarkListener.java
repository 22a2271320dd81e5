/*
 * Click handler that toggles the select-all checkbox, copies its new state into every slot of the
 * adapter's checked array, and redraws the list.
 */
package dalnotor.listeners;

import android.view.View;

import com.eltara.slink.dalnotor.Send2CarBookMarkAct;

public class SelectAllBookmarkListener implements View.OnClickListener{

	public final Send2CarBookMarkAct activity;
	
	public SelectAllBookmarkListener(Send2CarBookMarkAct bookmarkAct) {
		activity = bookmarkAct;
	}

	@Override
	public void onClick(View v) {
		activity.allCheckBox.setChecked(!activity.allCheckBox.isChecked());
		// The state is read back after the toggle, so every row copies the checkbox as the user
		// now sees it.
		boolean checked = activity.allCheckBox.isChecked();
		int length = activity.editAdapter.checked.length;
		for (int i = 0; i < length; i++) {
			activity.editAdapter.checked[i] = checked;
		}
		activity.editAdapter.notifyDataSetChanged();
	}

}
