/*
 * Builds a new list of five parsed colours on every call, always in the same order, so callers can
 * cycle through them by index modulo five and may change the list they get.
 */
package wink.photo.frames.editor.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The five colours that the category tabs cycle through.
 */
public class SwatchPalette {
    public List<Swatch> getSwatches() {
        List<Swatch> swatches = new ArrayList<>();
        swatches.add(new Swatch(Color.parseColor("#e91e63")));
        swatches.add(new Swatch(Color.parseColor("#3f51b5")));
        swatches.add(new Swatch(Color.parseColor("#009688")));
        swatches.add(new Swatch(Color.parseColor("#ff5722")));
        swatches.add(new Swatch(Color.parseColor("#795548")));
        return swatches;
    }
}
