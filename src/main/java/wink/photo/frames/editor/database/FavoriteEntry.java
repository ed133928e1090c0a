/*
 * Plain holder of one favourite row, with both values kept as strings; FavoriteStore fills it from
 * the table and reads it when inserting.
 */
package wink.photo.frames.editor.database;

/**
 * One favourite frame: its position in the grid and its key, the frame's file name.
 */
public class FavoriteEntry {
    private String position;
    private String frameKey;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getFrameKey() {
        return frameKey;
    }

    public void setFrameKey(String frameKey) {
        this.frameKey = frameKey;
    }
}
