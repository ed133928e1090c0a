/*
 * Mutable holder of one favourites-grid row, which carries only a frame file name.
 */
package wink.photo.frames.editor.network;

/**
 * One row of the favourites grid: the frame's file name.
 */
public class Title {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
