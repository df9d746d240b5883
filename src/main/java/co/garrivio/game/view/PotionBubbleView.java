/*
 * Draws a cluster of translucent circles in one color, sized from the view's width: a large
 * central circle plus smaller bubbles to its upper left and above it. Positions are measured in
 * units of a tenth of the diameter, so the pattern scales with the view.
 */
package co.garrivio.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class PotionBubbleView extends View {

    /**
     * The central circle's diameter as a fraction of the view width. The field is public, static
     * and mutable, so a change affects every instance on its next draw.
     */
    public static float DIAMETER_FACTOR = 0.5f ;

    public PotionBubbleView(Context context) {
        super(context);
    }

    public PotionBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PotionBubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int centreX = width/2;
        int centreY = height/2;

        // For example, width 200 gives diameter 100, unit 10 and a central radius of 50. The
        // top-left bubble then sits 40 left of and 30 above the centre, with radius 15.
        int diameter = (int)(width*DIAMETER_FACTOR);
        int unit = diameter/10;

        // All circles share this one paint and fill color; a new paint is made on each draw.
        Paint paint = new Paint();
        paint.setColor(0xcce1bfd5);

        canvas.drawCircle(centreX, centreY, diameter*0.5f,paint); // center complete

        canvas.drawCircle(centreX - 4*unit, centreY - 3*unit,diameter*0.15f,paint); //top left
        canvas.drawCircle(centreX - 5*unit, centreY + unit,diameter*.08f,paint);
        canvas.drawCircle(centreX - 2*unit, centreY - 7*unit,diameter*.07f,paint);

        canvas.drawCircle(centreX, centreY - 5*unit,diameter*.07f,paint);
        canvas.drawCircle(centreX + 2*unit, centreY - 5*unit,diameter*0.065f,paint);
        canvas.drawCircle(centreX - unit, centreY - 8*unit,diameter*0.04f,paint);
        canvas.drawCircle(centreX, centreY - 7*unit,diameter*0.015f,paint);
        canvas.drawCircle(centreX + 4*unit, centreY - 5*unit,diameter*0.015f,paint);
        canvas.drawCircle(centreX + 5*unit, centreY - 3*unit,diameter*0.015f,paint);
    }

    @Override
    protected void onMeasure(int WidthMeasureSpec, int HeightMeaereSpec) {
        super.onMeasure(WidthMeasureSpec, HeightMeaereSpec);
    }


}
