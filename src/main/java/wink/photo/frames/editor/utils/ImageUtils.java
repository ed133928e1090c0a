/*
 * Static state and helpers shared by the screens. Two bitmap slots carry pictures between
 * activities, and the pattern list and the parallel style tables serve the text screen. There are
 * also string helpers for frame file names and a decoder that samples resources down. The static
 * fields act as plain globals: a screen reads whatever the screen before it left there.
 */
package wink.photo.frames.editor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Random;

import wink.photo.frames.editor.StickUtils.PatternSticker;

/**
 * Bitmaps shared between the screens, the text styles and helpers for frame names.
 */
public class ImageUtils {
    /**
     * The picked photo, unchanged; effects start from it.
     */
    public static Bitmap thumbnailCache;
    /**
     * The framed picture handed from the editor to the final screen.
     */
    public static Bitmap frameCache;
    /**
     * Starts empty; FinalActivity and the tests index it by the position the text screen returns,
     * so its order decides which drawable each position means.
     */
    public static ArrayList<PatternSticker> textPatterns = new ArrayList<>();

    // Same length and order: a style's font lies in assets/style/
    public static final String[] STYLE_NAMES = {"Sans", "Serif", "Mono", "Condensed"};
    public static final String[] FONT_FILES = {"sans.ttf", "serif.ttf", "mono.ttf", "condensed.ttf"};

    /**
     * Every category on the server has at least this many frames.
     */
    private static final int MIN_FRAMES = 4;
    private static final Random RANDOM = new Random();

    /**
     * A random frame number from 1 to MIN_FRAMES.
     */
    public static int randomIndex() {
        // nextInt(4) gives 0 to 3, and adding 1 shifts that to 1 to 4, matching frame numbers that
        // start at 1.
        return RANDOM.nextInt(MIN_FRAMES) + 1;
    }

    public static String getFileName(String url) {
        // Returns everything after the last slash, so a path ending in /thumbs/3.png gives 3.png;
        // with no slash, lastIndexOf returns -1 and the whole string comes back.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * "alias_3.png" gives "3.png".
     */
    public static String getAfterUnderscore(String name) {
        // With no underscore the index is -1, so the whole name is returned.
        return name.substring(name.lastIndexOf('_') + 1);
    }

    /**
     * "alias_3.png" gives "alias".
     */
    public static String stripUnderscoreSuffix(String name) {
        int index = name.lastIndexOf('_');
        return index < 0 ? name : name.substring(0, index);
    }

    /**
     * Decodes a resource downsampled by a power of two so that it stays at least width x height.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // The size keeps doubling while one more halving still meets both targets. A 2000x1600
        // image with a 400x300 target stops at 4 and decodes to 500x400.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
