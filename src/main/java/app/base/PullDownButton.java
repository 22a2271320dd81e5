/*
 * A button that, when clicked, opens a drop-down list of strings from an array resource in a
 * focusable PopupWindow. The constructor builds the list and the popup once.
 * PullDownItemClickListener then closes the popup, shows the chosen item as the button text and
 * forwards the click to the listener stored by setOnItemClickListener. LogTouchListener and
 * ScrollLogListener only log.
 */
package app.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.eltara.slink.R;

import app.log.AppLog;

public class PullDownButton extends Button implements View.OnClickListener {

    public String[] items = null;

    public AdapterView.OnItemClickListener itemClickListener;
    public boolean largeText = false;

    public Context context;
    public PopupWindow popup;
    public ListView listView;

    public int popupHeight = 0;
    public int popupWidth = 0;

    public PullDownButton(Context context, int strArrId, boolean largeText, int popupHeightId) {
        super(context);

        AppLog.verbose(">> PullDownButton construct 2");

        this.context = context;
        this.largeText = largeText;

        popupWidth = context.getResources().getDimensionPixelSize( largeText ? R.dimen.X_224 : R.dimen.X_160 );
        // A popupHeightId of 0 means wrap content; any other value is read as a dimension
        // resource.
        popupHeight = (popupHeightId==0) ? ViewGroup.LayoutParams.WRAP_CONTENT : this.context.getResources().getDimensionPixelSize(popupHeightId);
        setupClickListener();

        AppLog.verbose(">> makePullDownList()");
        View pullDownView = View.inflate(this.context, R.layout.custom_spinner_list, null);

        AppLog.verbose(">> getArrayTextData()");
        // If the array cannot be loaded, items stays as one empty string, so a click still opens a
        // one-row list rather than showing the toast.
        String[] strArr = { ""};
        try {
            strArr = this.context.getResources().getStringArray(strArrId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        items = strArr;

        listView = (ListView) pullDownView.findViewById(R.id.listview_customized);
        listView.setDivider(null);

        // largeText picks both the row layout and the wider popup width chosen above.
        if (this.largeText) {
            listView.setAdapter(new ArrayAdapter<String>(this.context, R.layout.item_spinner_textview_large, items));
        } else {
            listView.setAdapter(new ArrayAdapter<String>(this.context, R.layout.item_spinner_textview, items));
        }

        // Set touch Listener
        listView.setOnTouchListener(new LogTouchListener(PullDownButton.this));

        // Set Item Click Listener
        listView.setOnItemClickListener(new PullDownItemClickListener(PullDownButton.this));

        listView.setOnScrollListener(new ScrollLogListener(PullDownButton.this));

        // The popup is focusable and touchable outside, so a tap outside the list closes it.
        popup = new PopupWindow(pullDownView, popupWidth, popupHeight, true);
        popup.setOutsideTouchable(true);
        Drawable background = this.context.getResources().getDrawable(R.drawable.sub_pulldown_bg);
        popup.setBackgroundDrawable(background);

        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    @Override
    public void onClick(View view) {
        AppLog.verbose(">> onClick()");


        // The toast shows only when the array resource itself has no items.
        if( items.length == 0 ){
            Toast.makeText(context, "소모품 리스트가 없습니다.\n메인 → 소모품 선택 후 다시 실행해 주세요.", Toast.LENGTH_SHORT).show();
        }else{
            AppLog.verbose(">> showPullDown()");

            if (popup != null) {
                // On every show, the clicked view's width replaces the width computed in the
                // constructor.
                popup.setWidth( view.getWidth() );

                popup.showAsDropDown(view);
            }
        }

    }
    /**
     * Final because the constructor calls it; the button is its own click listener.
     */
    public final void setupClickListener() {
        AppLog.verbose(">> init()");

        setOnClickListener(this);
    }

    public String getButtonText(){

        return (this.getText()).toString();
    }

    /**
     * Takes the text from the list adapter; a position outside the list throws inside the try, and
     * the text stays as it was.
     */
    public void setButtonTextFromItemPosition(int position){

        if( this.listView != null )
            try {
                Adapter adapter = this.listView.getAdapter();
                String text = (String)adapter.getItem(position);

                this.setText(text);
                this.invalidate();
            }catch (Exception ex ){
                ex.printStackTrace();
            }
    }

    /**
     * Not a Button method; PullDownItemClickListener calls the stored listener after the popup
     * closes and the text is set.
     */
    public void setOnItemClickListener (AdapterView.OnItemClickListener listener) {

        AppLog.verbose(">> setOnItemClickListener()");
        this.itemClickListener = listener;
    }

}
