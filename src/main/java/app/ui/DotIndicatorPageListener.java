/*
 * Keeps MainPage's dot indicator in step with a ViewPager. When a page is selected, it turns off
 * the dot for the previous page, turns on the dot at the new index and records that index as
 * current. Scroll callbacks are ignored.
 */
package app.ui;

import androidx.viewpager.widget.ViewPager;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

public class DotIndicatorPageListener implements ViewPager.OnPageChangeListener {

    public final MainPage mainPage;

    public DotIndicatorPageListener(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onPageSelected(int index) {
        // Change current page indicator

        mainPage.pageMarkLayout.getChildAt(mainPage.currentPage).setBackgroundResource(R.drawable.dot_off);
        mainPage.pageMarkLayout.getChildAt(index).setBackgroundResource(R.drawable.dot_on);
        // This must come after the two background changes, because the first one reads currentPage
        // as the old index. For example, moving from page 1 to page 2 turns child 1 off, turns
        // child 2 on, then stores 2. pageMarkLayout needs one child per page.
        mainPage.currentPage = index;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // no-op
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // no-op
    }
}
