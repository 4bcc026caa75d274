package app.zip;

import java.io.IOException;
import java.io.InputStream;

/**
 * An entry's stored bytes: reads through ZipUtils end after the remaining count.
 */
public final class SourceStream {
    public final InputStream input;
    public long remaining;

    public SourceStream(InputStream input, long size) {
        this.input = input;
        this.remaining = size;
    }

    public void close() throws IOException {
        input.close();
    }
}
