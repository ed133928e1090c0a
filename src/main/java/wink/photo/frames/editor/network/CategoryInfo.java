package wink.photo.frames.editor.network;

/**
 * One cell of the trending grid: the preview URL, the category alias and the file name.
 */
public class CategoryInfo {
    private String id;
    private String alias;
    private String name;

    public CategoryInfo(String id, String alias, String name) {
        this.id = id;
        this.alias = alias;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }
}
