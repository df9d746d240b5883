package co.garrivio.common.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * Seek bar that tracks the x position of the thumb's center, so other views can line up with it.
 */
public class MySeekBar extends AppCompatSeekBar {
    Drawable mThumb;
    private float mThumbSize = 0, mSize = 0;

    //constructor
    public MySeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    public MySeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setThumb(final Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    /**
     * Size of seekbar thumb, assuming your thumb is squared.
     * @param thumbDimensionInDp
     */
    public void setThumbSize(final int thumbDimensionInDp){
        mThumbSize = thumbDimensionInDp * getResources().getDisplayMetrics().density;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }
    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // offset between left side of seekbar and left side of thumb
        final int thumbOffset = getPaddingLeft() - getThumbOffset();

        // offset between right side of seekbar and right side of thumb, we also want "right padding of seekbar" + "left padding of seekbar (same value)"
        final int thumbOffset2 = getPaddingRight() - getThumbOffset();

        // length of seekbar without thumb
        final int correctWidth = (getWidth() - thumbOffset - thumbOffset2);

        // progress value in the bounds of the two ends of the seekbar
        final float progressValue = (float)getProgress() / (float)getMax();

        // The last term moves the result half a thumb toward the middle at either end. Example:
        // width 500, paddings 16, thumb offset 0, thumb size 24 gives 28 at progress 0, 250 at 0.5
        // and 472 at 1. A max of 0 makes progressValue NaN or infinite.
        mSize = (correctWidth * progressValue) + thumbOffset + (mThumbSize * (0.5f - progressValue));

    }

    /**
     * Get the center x-coord of the thumb.
     * @return Center x-coord of your seekbar thumb.
     */
    public float getSize(){
        // Only onDraw updates this value, so it matches the last drawn frame.
        return mSize;
    }
}
