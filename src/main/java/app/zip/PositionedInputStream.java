package app.zip;

import app.zip.model.EntryRecord;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream over a zip file that can be placed at an entry.
 */
public abstract class PositionedInputStream extends InputStream {
    public abstract void seek(EntryRecord entryRecord) throws IOException;
}
