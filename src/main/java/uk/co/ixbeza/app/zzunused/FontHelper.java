package uk.co.ixbeza.app.zzunused;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces. No font file ships with the app, so these are the platform's sans-serif.
 */
public class FontHelper {

    public static Typeface getNormalTypeFace(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldTypeFace(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getMiniRegularTypeFace(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getMiniBoldTypeFace(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }
}
