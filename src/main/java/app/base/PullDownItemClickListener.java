/*
 * Item click handler for PullDownButton's list: it closes the owner's popup, shows the chosen item
 * as the button text, then calls the listener given to PullDownButton.setOnItemClickListener.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;

import app.log.AppLog;

public class PullDownItemClickListener implements AdapterView.OnItemClickListener {

    public final PullDownButton owner;

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
        AppLog.verbose(">> setOnItemClickListener() position: " + position);

        try {

            // 팝업 없애기 및 선택한 아이템값을 버튼으로...
            owner.popup.dismiss();
            owner.setText((String)parent.getItemAtPosition(position));
            owner.invalidate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs even when dismissing the popup or setting the text threw, since only those steps
        // are inside the try.
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onItemClick(parent, view, position, id);
        }

    }

    public PullDownItemClickListener(PullDownButton owner) {

        this.owner = owner;
    }
}
