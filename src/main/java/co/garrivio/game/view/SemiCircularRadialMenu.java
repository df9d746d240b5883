package co.garrivio.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.garrivio.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A half ring over the bottom edge of the view, split into equal segments, one per menu item in
 * the order added, from left to right. Each segment shows the item's text and cash text along its
 * outer arc; the selected item is outlined and locked items are grey. Tapping a segment selects it
 * and calls the item's callback with its id and lock state.
 */
public class SemiCircularRadialMenu extends View {

    /**
     * Inner radius as a share of the outer one.
     */
    private static final float INNER_RADIUS_RATIO = 0.45f;

    private final LinkedHashMap<String, SemiCircularRadialMenuItem> menuItems = new LinkedHashMap<>();
    private final RectF innerOval = new RectF();
    private final RectF outerOval = new RectF();
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, innerRadius, outerRadius;

    public SemiCircularRadialMenu(Context context) {
        super(context);
        initPaints();
    }

    public SemiCircularRadialMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        segmentPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        selectedPaint.setColor(ContextCompat.getColor(getContext(), R.color.currency_golden));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        textPaint.setFakeBoldText(true);
    }

    public void removeAllMenuItems() {
        menuItems.clear();
        invalidate();
    }

    /**
     * An item added under an id already present replaces the earlier one in its place.
     */
    public void addMenuItem(String menuId, SemiCircularRadialMenuItem item) {
        menuItems.put(menuId, item);
        layoutItems();
        invalidate();
    }

    /**
     * Outlines the item with this id; only the look changes, no callback is called.
     */
    public void setSelectedItem(String menuId) {
        for (Map.Entry<String, SemiCircularRadialMenuItem> entry : menuItems.entrySet()) {
            entry.getValue().setStroke(entry.getKey().equals(menuId));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems();
    }

    /**
     * The ring's centre is the middle of the bottom edge; it is as large as the width and height
     * allow. Segments run clockwise from 180 degrees (left) to 360 (right).
     */
    private void layoutItems() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        outerRadius = Math.min(width / 2f, height);
        if (outerRadius <= 0 || menuItems.isEmpty()) {
            return;
        }

        innerRadius = outerRadius * INNER_RADIUS_RATIO;
        centerX = getPaddingLeft() + width / 2f;
        centerY = getPaddingTop() + height;
        outerOval.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        innerOval.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        textPaint.setTextSize((outerRadius - innerRadius) * 0.2f);

        float sweep = 180f / menuItems.size();
        int index = 0;
        for (SemiCircularRadialMenuItem item : menuItems.values()) {
            // setMenuPath appends to the path, so the old segment is cleared first.
            item.getMenuPath().reset();
            item.setMenuPath(innerOval, outerOval, 180f + index * sweep, sweep);
            index++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ringWidth = outerRadius - innerRadius;

        for (SemiCircularRadialMenuItem item : menuItems.values()) {
            int colorRes;
            if (item.isLocked()) {
                colorRes = R.color.gray1;
            } else if (item.isStroke()) {
                colorRes = R.color.violet_dark_5;
            } else {
                colorRes = R.color.violet_dark_7;
            }
            segmentPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
            canvas.drawPath(item.getMenuPath(), segmentPaint);
            canvas.drawPath(item.getMenuPath(), borderPaint);

            // The text path runs left to right along the outer arc; a positive offset moves the
            // text inwards, towards the centre.
            float arcLength = new PathMeasure(item.getMenuTextPath(), false).getLength();
            drawCentredText(canvas, item.getText(), item, arcLength, ringWidth * 0.4f);
            drawCentredText(canvas, item.getCashWin(), item, arcLength, ringWidth * 0.7f);
        }

        // The outline goes on last so neighbouring segments do not cover it.
        for (SemiCircularRadialMenuItem item : menuItems.values()) {
            if (item.isStroke()) {
                canvas.drawPath(item.getMenuPath(), selectedPaint);
            }
        }
    }

    private void drawCentredText(Canvas canvas, String text, SemiCircularRadialMenuItem item, float arcLength, float inset) {
        float hOffset = (arcLength - textPaint.measureText(text)) / 2f;
        canvas.drawTextOnPath(text, item.getMenuTextPath(), hOffset, inset, textPaint);
    }

    /**
     * A tap selects the segment under the finger, if any, and calls its item's callback.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return getItemAt(event.getX(), event.getY()) != null;
            case MotionEvent.ACTION_UP:
                SemiCircularRadialMenuItem item = getItemAt(event.getX(), event.getY());
                if (item != null) {
                    performClick();
                    setSelectedItem(item.getMenuID());
                    item.getCallback().onMenuItemPressed(item.getMenuID(), item.isLocked());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The item whose segment holds the point, found from the point's distance to the centre and
     * its angle.
     */
    private SemiCircularRadialMenuItem getItemAt(float x, float y) {
        if (menuItems.isEmpty()) {
            return null;
        }

        double dx = x - centerX, dy = y - centerY;
        double radius = Math.sqrt(dx * dx + dy * dy);
        // Angle clockwise from the positive x axis, as the segments are drawn: 180 left, 270 top.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        if (radius < innerRadius || radius > outerRadius || angle < 180) {
            return null;
        }

        ArrayList<SemiCircularRadialMenuItem> items = new ArrayList<>(menuItems.values());
        int index = Math.min((int) ((angle - 180) / (180f / items.size())), items.size() - 1);
        return items.get(index);
    }
}
