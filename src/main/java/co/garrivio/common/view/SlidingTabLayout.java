package co.garrivio.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip with one tab per page title of a ViewPager. The tab of the current page is
 * selected (so a colour selector set with setTabTextColor shows it) and underlined in the colour
 * the TabColorizer gives. Tapping a tab opens its page; pager events are passed on to the listener
 * set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 12;

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabColorizer tabColorizer;
    private ColorStateList tabTextColor;
    private boolean distributeEvenly = false;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when its tabs are narrower than this view.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * true gives every tab an equal share of the width. Takes effect when the tabs are built.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * colorResId is a colour or colour selector resource; a selector's selected state marks the
     * current tab.
     */
    public void setTabTextColor(int colorResId) {
        tabTextColor = ContextCompat.getColorStateList(getContext(), colorResId);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(tabTextColor);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalPageChangeListener());
        populateTabs();
    }

    /**
     * Rebuilds the tabs from the adapter's current titles and count.
     */
    public void notifyDataSetChanged() {
        populateTabs();
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dpToPx(TAB_PADDING_DP);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            if (tabTextColor != null) {
                tab.setTextColor(tabTextColor);
            }

            LinearLayout.LayoutParams params;
            if (distributeEvenly) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }

            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, params);
        }

        int current = viewPager.getCurrentItem();
        tabStrip.onPageOffsetChanged(current, 0f);
        selectTab(current);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls so that the tab at position, moved on by offset of its width, sits in the middle.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(target, 0);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageOffsetChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A page set without dragging gets no scroll callbacks, so the strip moves here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageOffsetChanged(position, 0f);
                scrollToTab(position, 0f);
            }
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs, drawing the indicator under the selected tab, or between two tabs while
     * the pager is dragged.
     */
    private class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void onPageOffsetChanged(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab == null || tabColorizer == null) {
                return;
            }

            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);
            View nextTab = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && nextTab != null) {
                left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
                if (selectionOffset > 0.5f) {
                    color = tabColorizer.getIndicatorColor(selectedPosition + 1);
                }
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, getHeight() - dpToPx(INDICATOR_HEIGHT_DP), right, getHeight(), indicatorPaint);
        }
    }
}
