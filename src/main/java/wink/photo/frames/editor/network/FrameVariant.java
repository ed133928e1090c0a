/*
 * Immutable pair of a frame thumbnail URL and the alias of its category, both fixed by the
 * constructor.
 */
package wink.photo.frames.editor.network;

/**
 * One cell of a category's frame grid: the thumbnail URL and the category alias.
 */
public class FrameVariant {
    private String imageUrl;
    private String alias;

    public FrameVariant(String imageUrl, String alias) {
        this.imageUrl = imageUrl;
        this.alias = alias;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAlias() {
        return alias;
    }
}
