/*
 * Reads an archive from a RandomAccessFile: seek jumps to an entry record's offset and every read
 * goes straight to the file.
 */
package app.zip;

import app.zip.model.EntryRecord;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class SeekableZipInputStream extends PositionedInputStream {
    /**
     * The constructor leaves this null, so it must be assigned before any seek or read; close
     * tolerates it being null.
     */
    public RandomAccessFile stream;

    public SeekableZipInputStream() {
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        RandomAccessFile source = this.stream;
        if (source != null) {
            source.close();
        }
    }

    @Override // app.zip.PositionedInputStream
    public final void seek(EntryRecord entryRecord) throws IOException {
        // The record's offset is used as an absolute position from the start of the file.
        this.stream.seek(entryRecord.offset);
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        return this.stream.read();
    }

    @Override // java.io.InputStream
    public final int read(byte[] bytes) throws IOException {
        return this.stream.read(bytes, 0, bytes.length);
    }

    @Override // java.io.InputStream
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        return this.stream.read(bytes, offset, length);
    }
}
