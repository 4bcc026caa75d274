package app.zip.model;

/**
 * The fields of an entry's header that reading it needs: the CRC-32 of its content, its DOS
 * modification time and its compression method (0 stored, 8 deflated).
 */
public final class EntryHeader {
    public long crc;
    public long lastModified;
    public int compressionMethod;
}
