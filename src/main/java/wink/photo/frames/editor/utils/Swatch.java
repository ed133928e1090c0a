/*
 * Immutable wrapper around one packed ARGB colour int.
 */
package wink.photo.frames.editor.utils;

/**
 * One colour of the tab palette.
 */
public class Swatch {
    private int color;

    public Swatch(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
