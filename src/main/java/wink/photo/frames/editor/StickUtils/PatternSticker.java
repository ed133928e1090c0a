/*
 * Holds the drawable resource id of one text fill pattern; the id is set once in the constructor
 * and only read afterwards.
 */
package wink.photo.frames.editor.StickUtils;

/**
 * A text fill pattern of the add-text screen, by its drawable.
 */
public class PatternSticker {
    private int resourceId;

    public PatternSticker(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
