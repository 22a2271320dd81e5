/*
 * Scroll listener for the pull-down list that only writes the visible range and the item count to
 * the debug log; it ignores scroll state changes and does not use the owner.
 */
package app.base;

import android.widget.AbsListView;

import app.log.AppLog;

public class ScrollLogListener implements AbsListView.OnScrollListener {

    public ScrollLogListener(PullDownButton owner) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AppLog.debug("## onScroll . first :" + firstVisibleItem + "   , count: " + visibleItemCount + "  , total : " +totalItemCount);
    }
}
