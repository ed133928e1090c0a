/*
 * Creates the Raleway typeface for the category tabs from the assets fonts folder, doing so again
 * on every call.
 */
package wink.photo.frames.editor.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the font of the category tabs from the assets.
 */
public class FontLoader {
    public static Typeface loadRalewayFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Regular.ttf");
    }
}
