/*
 * Mutable holder of one category's id, name, alias and count; all four are kept as strings,
 * including count, exactly as they are set.
 */
package wink.photo.frames.editor.network;

/**
 * One category as LoadFramesTask stores it.
 */
public class FrameInfo {
    private String id;
    private String name;
    private String alias;
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
