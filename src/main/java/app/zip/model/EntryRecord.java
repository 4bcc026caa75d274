package app.zip.model;

/**
 * Where an entry's data starts in the zip file.
 */
public final class EntryRecord {
    public final long offset;

    public EntryRecord(long offset) {
        this.offset = offset;
    }
}
