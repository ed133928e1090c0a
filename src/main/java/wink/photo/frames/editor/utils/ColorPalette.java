/*
 * Fixed list of eleven text colours whose order matters, because the colour tiles and the tests
 * both refer to a colour by its position in this list.
 */
package wink.photo.frames.editor.utils;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Text colours of the add-text screen.
 */
public class ColorPalette {
    /**
     * Arrays.asList gives a fixed-size list, so no colour can be added or removed through
     * getColors.
     */
    private static final List<Integer> COLORS = Arrays.asList(Color.WHITE, Color.BLACK, Color.RED,
            Color.parseColor("#ff9800"), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.parseColor("#9c27b0"), Color.MAGENTA, Color.GRAY);

    public static List<Integer> getColors() {
        return COLORS;
    }
}
