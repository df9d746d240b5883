/*
 * Text view that paints one of several preloaded images behind its text and forces itself square.
 * setBackgroundList turns drawable ids into bitmaps and setCurrentBackgroundImage picks one by
 * index. onDraw stretches the picked bitmap over the square before the text is drawn, and
 * onMeasure makes width and height equal.
 */
package co.garrivio.game.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CustomTextWithCircle extends AppCompatTextView {

    private ArrayList<Bitmap> backgroundList = new ArrayList<>();
    private int currentBackgroundIndex = 0;

    public CustomTextWithCircle(Context context) {

        super(context);
    }

    public CustomTextWithCircle(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
    }

    public CustomTextWithCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears the old bitmaps first, so each call replaces the list; any id that is neither a
     * bitmap nor a vector drawable throws from getBitmap.
     */
    public void setBackgroundList(ArrayList<Integer> images) {

        backgroundList.clear();

        for (Integer imageId : images) {

            backgroundList.add(getBitmap(getContext(), imageId));
        }
    }

    /**
     * Requests no redraw and checks no range; an index past the end of the list simply draws no
     * image.
     */
    public void setCurrentBackgroundImage(int index) {

        currentBackgroundIndex = index;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (backgroundList.size() > 0 && currentBackgroundIndex < backgroundList.size()) {

            Paint paint = new Paint();
            // Width is used for both sides, which relies on onMeasure having made the view square.
            int canvasSize = getWidth();
            Bitmap bmp = backgroundList.get(currentBackgroundIndex);
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            // Maps the whole bitmap onto the top-left square, scaling it; for example, a 64x64
            // image in a 120-pixel view is drawn at 120x120.
            canvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, canvasSize, canvasSize), paint);
        }

        // Called after the bitmap so the text is painted on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // keep the view square, sized by its larger side
        int measuredDimension = getMeasuredHeight() > getMeasuredWidth() ? getMeasuredHeight() : getMeasuredWidth();
        setMeasuredDimension(measuredDimension, measuredDimension);

        // Also writes the size into the layout params so the parent lays the view out at the
        // square size.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = measuredDimension;
        params.height = measuredDimension;
        setLayoutParams(params);
    }

    private static Bitmap getBitmap(final Context context, @DrawableRes int drawableId) {
        final Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // A null drawable matches neither branch and also ends in the exception.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    @RequiresApi(21)
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        // Rasterises the vector at its intrinsic size; API 21 is required because VectorDrawable
        // exists only from that level.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }
}
