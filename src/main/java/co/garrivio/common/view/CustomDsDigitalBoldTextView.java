/*
 * Both constructors call the superclass and then set the face from the shared FontTypeface cache,
 * so every instance reuses one loaded font.
 */
package co.garrivio.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import co.garrivio.common.model.FontTypeface;

/**
 * A TextView in the DS-Digital bold typeface.
 */
public class CustomDsDigitalBoldTextView extends AppCompatTextView {

    public CustomDsDigitalBoldTextView(Context context) {
        super(context);
        setTypeface(FontTypeface.getInstance(context).getDsDigitalBold());
    }

    /**
     * Used for XML inflation; setTypeface runs after super, so it replaces any typeface that attrs
     * set.
     */
    public CustomDsDigitalBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontTypeface.getInstance(context).getDsDigitalBold());
    }
}
