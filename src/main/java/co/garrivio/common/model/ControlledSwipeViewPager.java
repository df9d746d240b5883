/*
 * ViewPager whose swiping is disabled until setPagingEnabled(true) is called. While disabled, both
 * touch handlers return false, so drags neither change the page nor are consumed by the pager.
 */
package co.garrivio.common.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlledSwipeViewPager extends ViewPager {

    private boolean isSwipingEnabled = false;
    public ControlledSwipeViewPager(Context context) {
        super(context);
    }

    public ControlledSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(isSwipingEnabled)
            return super.onInterceptTouchEvent(event);

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isSwipingEnabled)
            return super.onTouchEvent(event);

        return false;
    }

    /**
     * Can be toggled at any time and takes effect from the next touch event.
     */
    public void setPagingEnabled(boolean enabled) {
        isSwipingEnabled = enabled;
    }
}
