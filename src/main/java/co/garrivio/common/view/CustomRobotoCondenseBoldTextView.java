/*
 * A TextView drawn in the RobotoCondensed-Bold typeface from FontTypeface, set in both
 * constructors so it applies whether the view is built in code or inflated from XML.
 */
package co.garrivio.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import co.garrivio.common.model.FontTypeface;

/**
 * A TextView in the RobotoCondensed-Bold typeface.
 */
public class CustomRobotoCondenseBoldTextView extends AppCompatTextView {

    public CustomRobotoCondenseBoldTextView(Context context) {
        super(context);
        setTypeface(FontTypeface.getInstance(context).getRobotoCondensedBold());
    }

    public CustomRobotoCondenseBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it replaces any typeface the XML attributes gave the view.
        setTypeface(FontTypeface.getInstance(context).getRobotoCondensedBold());
    }
}
