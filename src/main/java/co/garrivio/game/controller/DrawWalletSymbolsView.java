/*
 * Custom view that paints eight plus and rupee icons in two columns near its left and right edges,
 * each at a fixed fraction of the view's size and drawn at half opacity. onDraw resolves each icon
 * through getBitmap, which returns a BitmapDrawable's own bitmap unchanged or renders a
 * VectorDrawable into a new bitmap at a size factor.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import co.garrivio.R;

import java.util.Random;

public class DrawWalletSymbolsView extends View {

    private Random random = new Random();
    private int m;
    private int n;

    public DrawWalletSymbolsView(Context context) {
        super(context);
    }

    public DrawWalletSymbolsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawWalletSymbolsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The alpha of 128 (out of 255) draws every bitmap at half opacity.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setAlpha(128);
        // Left-column x positions use integer division. Example: width 700 gives 700/7 = 100 px. y
        // uses floating division, so height 900 gives 900/4.5 = 200 px.
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_plus, 1), getWidth()/7, (float) (getHeight()/4.5), paint);
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_rupee, 0.7), getWidth()/5, (float) (getHeight()/2.1), paint);
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_plus, 0.5), getWidth()/11, (float) (getHeight()/1.85), paint);
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_rupee, 0.8), getWidth()/8, (float) (getHeight()/1.35), paint);

        // Right-column x positions divide by values just above 1. Example: width 700 / 1.2 gives
        // about 583 px, which places these icons near the right edge.
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_rupee, 1), (float) (getWidth()/1.2), (float) (getHeight()/4.5), paint);
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_plus, 0.5), (float) (getWidth()/1.4), (float) (getHeight()/2.5), paint);
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_plus, 1), (float) (getWidth()/1.15), (float) (getHeight()/1.85), paint);
        canvas.drawBitmap(getBitmap(getContext(), R.drawable.ic_rupee, 0.9), (float) (getWidth()/1.35), (float) (getHeight()/1.35), paint);
    }

    /**
     * Only bitmap and vector drawables are supported, and any other type throws
     * IllegalArgumentException. The size factor is applied to vector drawables only, so a
     * BitmapDrawable is returned at its own size.
     */
    private static Bitmap getBitmap(Context context, @DrawableRes int drawableId, double withBitmapSize) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable, withBitmapSize);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Renders the vector at intrinsic size times the factor, truncated to whole pixels. Example: a
     * 48×48 vector at 0.7 becomes (int) 33.6 = 33, giving 33×33. The factor must leave both sides
     * at least one pixel, or bitmap creation fails.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable, double withBitmapSize) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Bitmap scaledBitmap = null;
        // The scaled copy is made from a still-blank bitmap, so no pixels are resampled. The
        // vector is drawn afterwards at the final size.
        if (withBitmapSize != 1) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * withBitmapSize), (int) (bitmap.getHeight() * withBitmapSize), true);
        }
        if(scaledBitmap == null) {
            scaledBitmap = bitmap;
        }
        Canvas canvas = new Canvas(scaledBitmap);
        // Bounds match the target canvas, so the vector is drawn sharply at the scaled size rather
        // than stretched from its intrinsic size.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return scaledBitmap;
    }
}
