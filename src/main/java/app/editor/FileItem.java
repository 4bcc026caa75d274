package app.editor;

/**
 * One text edit for undo: at pageIndex the text path was replaced by title, at time modified.
 */
public final class FileItem extends IndexBase {
    public String path;

    public String title;

    public int pageIndex;
    public long modified;

    public FileItem(int start, String deleted, String inserted, long time) {
        this.pageIndex = start;
        this.path = deleted;
        this.title = inserted;
        this.modified = time;
    }
}
