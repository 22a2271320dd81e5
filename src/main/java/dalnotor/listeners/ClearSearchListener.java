/*
 * Dialog handler that resets the search screen. It empties the search text, hides the search
 * panel, shows the main panel and swaps the subtitle background image.
 */
package dalnotor.listeners;

import android.content.DialogInterface;
import android.view.View;

import com.eltara.slink.R;
import com.eltara.slink.dalnotor.Send2CarSearchAct;

public class ClearSearchListener implements DialogInterface.OnClickListener {

	public final Send2CarSearchAct activity;
	
	public ClearSearchListener(Send2CarSearchAct searchAct) {
		activity = searchAct;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The fields are read straight from the activity, so they must be set up before the dialog
		// shows.
		activity.searchEdit.setText("");
		activity.findViewById(R.id.search)
				.setVisibility(View.GONE);
		activity.findViewById(R.id.main).setVisibility(View.VISIBLE);
		activity.subTitleImage
				.setBackgroundResource(R.drawable.s_sub_title_bg_sendto_01);
	}
	
}
