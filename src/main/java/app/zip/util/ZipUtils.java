package app.zip.util;

import app.zip.SourceStream;
import app.zip.model.EntryHeader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ZipUtils {

    /**
     * The entry's compression as the stream classes number it: 1 stored, 2 deflated.
     */
    public static int compressionOf(EntryHeader header) {
        return header.compressionMethod == 8 ? 2 : 1;
    }

    /**
     * Reads at most the source's remaining bytes; -1 once they are used up.
     */
    public static int readFrom(SourceStream source, byte[] b, int off, int len) throws IOException {
        if (source.remaining <= 0) {
            return -1;
        }
        int n = source.input.read(b, off, (int) Math.min(len, source.remaining));
        if (n > 0) {
            source.remaining -= n;
        }
        return n;
    }

    /**
     * The password's bytes: UTF-8, or else one byte per char.
     */
    public static byte[] passwordBytes(char[] password, boolean useUtf8) {
        return new String(password).getBytes(useUtf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }
}
