/*
 * Immutable values for one trending-grid cell, all set in the constructor: the preview image URL,
 * the category alias and the file name.
 */
package wink.photo.frames.editor.network;

/**
 * One cell of the trending grid: the preview URL, the category alias and the file name.
 */
public class CategoryInfo {
    private String previewUrl;
    private String alias;
    private String name;

    public CategoryInfo(String previewUrl, String alias, String name) {
        this.previewUrl = previewUrl;
        this.alias = alias;
        this.name = name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }
}
