/*
 * Keeps a horizontal row of text tabs in step with a ViewPager, with tab i built for page i.
 * setViewPager rebuilds one TextView per page title inside tabStrip and registers
 * pageChangeListener on the pager. A tap on a tab calls setCurrentItem, and the pager's
 * onPageSelected then reaches selectTab. A swipe reaches selectTab the same way. selectTab marks
 * the chosen tab, fades the others and centres it, so both directions meet in that one method.
 */
package pl.solnolix.px333_2_teatr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling strip of tabs over a ViewPager: one tab per page title. A tap on a tab shows its
 * page, and the selected tab follows the pager when the user swipes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of the scroll view. It holds the tabs in page order, so child i belongs to
     * page i.
     */
    private final LinearLayout tabStrip;
    private ViewPager viewPager;

    /**
     * It is registered on the current pager only. setViewPager moves it, so a pager set earlier no
     * longer changes the tabs.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport, the strip stretches to the full width when the tabs together are
        // narrower, so their weights of 1 share the leftover space.
        setFillViewport(true);

        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's adapter. Calling it again, after the pages have changed,
     * builds them anew.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // The listener is taken off the old pager before the field is replaced, so it is never
            // left on two pagers.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        // The old tabs are dropped before the null check, so passing null leaves an empty strip.
        tabStrip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);

        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives zero tabs. selectTab then finds no child at the
        // position and does not scroll.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the field, not the parameter, so a tap reaches the pager set at
                    // tap time. The onPageSelected that follows marks the tab.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // The listener fires only on later page changes, so the page already showing is marked
        // here.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // The selected tab is drawn solid, the others faded.
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // This centres the tab. For a tab at left 300, 100 wide, in a view 400 wide, it
            // scrolls to 300 - (400 - 100) / 2 = 150, which puts the tab at 150..250 of the
            // visible area. HorizontalScrollView clamps an out-of-range target such as a negative
            // one.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }
}
