/*
 * A TextView drawn in the RobotoCondensed-Light typeface from FontTypeface, set in both
 * constructors so it applies whether the view is built in code or inflated from XML.
 */
package co.garrivio.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import co.garrivio.common.model.FontTypeface;

/**
 * A TextView in the RobotoCondensed-Light typeface.
 */
public class CustomRobotoCondensedLightTextView extends AppCompatTextView {

    public CustomRobotoCondensedLightTextView(Context context) {
        super(context);
        setTypeface(FontTypeface.getInstance(context).getRobotoCondensedLight());
    }

    public CustomRobotoCondensedLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it wins over any typeface or font family the XML attributes
        // applied.
        setTypeface(FontTypeface.getInstance(context).getRobotoCondensedLight());
    }
}
