package app.editor;

/**
 * One text edit for undo: at offset start the text deleted was replaced by inserted, at the given
 * time.
 */
public final class FileItem extends IndexBase {
    public String deleted;

    public String inserted;

    public int start;
    public long time;

    public FileItem(int start, String deleted, String inserted, long time) {
        this.start = start;
        this.deleted = deleted;
        this.inserted = inserted;
        this.time = time;
    }
}
