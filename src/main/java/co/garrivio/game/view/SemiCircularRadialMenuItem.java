/*
 * Holds one segment of a semicircular radial menu: its id, label, cash text, lock state, press
 * callback and stroke flag. setMenuPath builds the segment's ring-shaped outline and a separate
 * arc for its text, and fills mBounds from the outline.
 */
package co.garrivio.game.view;

import android.graphics.Path;
import android.graphics.RectF;

public class SemiCircularRadialMenuItem {

    private String mMenuID;
    private String mText;
    private String cashWin;
    private Path menuPath;
    private Path menuTextPath;
    private RectF mBounds;
    private OnSemiCircularRadialMenuPressed mCallback;
    private boolean isStroke;
    private boolean isLocked;

    public SemiCircularRadialMenuItem(String menuID, String text, String cashText, boolean isLocked) {
        super();
        mMenuID = menuID;
        cashWin = cashText;
        mText = text;
        menuPath = new Path();
        menuTextPath = new Path();
        mBounds = new RectF();
        this.isLocked = isLocked;
    }

    public String getMenuID() {
        return mMenuID;
    }

    public Path getMenuPath() {
        return menuPath;
    }

    public RectF getBounds() {
        return mBounds;
    }

    /**
     * Despite its name, endAngle is used as the sweep: the outline runs along the outer oval from
     * startAngle, returns along the inner oval in reverse, then closes. For example, start 180 and
     * sweep 45 give an outer arc from 180 to 225 and an inner arc from 225 back to 180.
     */
    public void setMenuPath(RectF innerOval, RectF outterOval, float startAngle, float endAngle) {
        menuPath.arcTo(outterOval, startAngle, endAngle);
        menuPath.arcTo(innerOval, startAngle + endAngle, -endAngle);
        menuPath.close();
        menuPath.computeBounds(mBounds, true);
        // Only the text path is reset here, so it always holds just the latest outer arc.
        menuTextPath.reset();
        menuTextPath.arcTo(outterOval, startAngle, endAngle);
    }

    public String getText() {
        return mText;
    }

    public String getCashWin() {
        return cashWin;
    }

    public void setOnSemiCircularRadialMenuPressed(OnSemiCircularRadialMenuPressed callback) {
        mCallback = callback;
    }

    public OnSemiCircularRadialMenuPressed getCallback() {
        return mCallback;
    }

    public boolean isStroke() {
        return isStroke;
    }

    public void setStroke(boolean stroke) {
        isStroke = stroke;
    }

    public Path getMenuTextPath() {
        return menuTextPath;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * The implementer receives the item's id and lock state.
     */
    public interface OnSemiCircularRadialMenuPressed {
        public void onMenuItemPressed(String menuID, boolean locked);
    }
}
