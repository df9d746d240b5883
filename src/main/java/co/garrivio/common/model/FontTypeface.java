/*
 * Hands out shared Typeface objects for a fixed set of font asset names through one instance per
 * process. Every public getter passes its name to getTypeface, which checks a map under the
 * instance lock and calls createFromAsset only when the name is missing. Two calls to the same
 * getter therefore return the same Typeface object, and the second is served from the map.
 */
package co.garrivio.common.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces read from the font files at the assets root. Each file is loaded on first use and the
 * Typeface is kept for the life of the process.
 */
public class FontTypeface {

    /**
     * Each name is both the asset file read and the map key, so two getters that used the same
     * name would share one Typeface.
     */
    private static final String ROBOTO_CONDENSED_BOLD = "RobotoCondensed-Bold.ttf";
    private static final String ROBOTO_CONDENSED_LIGHT = "RobotoCondensed-Light.ttf";
    private static final String ROBOTO_CONDENSED_REGULAR = "RobotoCondensed-Regular.ttf";
    private static final String ROBOTO_REGULAR = "Roboto-Regular.ttf";
    private static final String ROBOTO_BOLD = "Roboto-Bold.ttf";
    private static final String ROBOTO_SLAB_REGULAR = "RobotoSlab-Regular.ttf";
    private static final String ALBERTO_REGULAR = "Alberto-Regular.ttf";
    private static final String DS_DIGITAL_BOLD = "DS-Digital-Bold.ttf";

    /**
     * Set once by getInstance and never cleared, so the asset manager taken at that moment serves
     * every later call.
     */
    private static FontTypeface FONT_TYPEFACE;

    private final AssetManager assetManager;
    /**
     * HashMap is not thread-safe; every read and write goes through the synchronized getTypeface.
     */
    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * The first caller's context supplies the assets; later contexts are ignored.
     */
    public static synchronized FontTypeface getInstance(Context context) {
        if (FONT_TYPEFACE == null) {
            // The assets come from the application context when there is one, falling back to the
            // given context.
            Context applicationContext = context.getApplicationContext();
            FONT_TYPEFACE = new FontTypeface(applicationContext != null ? applicationContext : context);
        }
        return FONT_TYPEFACE;
    }

    private FontTypeface(Context context) {
        assetManager = context.getAssets();
    }

    public Typeface getRobotoCondensedBold() {
        return getTypeface(ROBOTO_CONDENSED_BOLD);
    }

    public Typeface getRobotoCondensedLight() {
        return getTypeface(ROBOTO_CONDENSED_LIGHT);
    }

    public Typeface getRobotoCondensedRegular() {
        return getTypeface(ROBOTO_CONDENSED_REGULAR);
    }

    public Typeface getRobotoRegular() {
        return getTypeface(ROBOTO_REGULAR);
    }

    public Typeface getRobotoBold() {
        return getTypeface(ROBOTO_BOLD);
    }

    public Typeface getRobotoSlabRegular() {
        return getTypeface(ROBOTO_SLAB_REGULAR);
    }

    public Typeface getAlbertoRegular() {
        return getTypeface(ALBERTO_REGULAR);
    }

    /**
     * The face of the digital-clock style stat numbers.
     */
    public Typeface getDsDigitalBold() {
        return getTypeface(DS_DIGITAL_BOLD);
    }

    /**
     * Synchronized so that concurrent first requests for one font create it only once and never
     * write the map at the same time.
     */
    private synchronized Typeface getTypeface(String assetName) {
        Typeface typeface = typefaces.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assetManager, assetName);
            typefaces.put(assetName, typeface);
        }
        return typeface;
    }
}
