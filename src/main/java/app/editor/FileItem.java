package app.editor;

/**
 * Mutable record; strings start null and numbers start 0.
 */
public final class FileItem extends IndexBase {
    public String path;

    public String title;

    public int pageIndex;
    public long modified;
}
