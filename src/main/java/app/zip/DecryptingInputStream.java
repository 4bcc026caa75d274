/*
 * Base for reading one zip entry's bytes through a Decrypter. Each bulk read pulls bytes from the
 * SourceStream via ZipUtils.readFrom and decrypts them in place. readFully reads straight from the
 * underlying input without decrypting, which lets a subclass consume header bytes while it builds
 * the Decrypter. When the entry's compression code is 2, each raw chunk is copied into buffer
 * before decryption, so a wrapping stream can later push unused bytes back. Closing closes the
 * source.
 */
package app.zip;

import app.crypto.Decrypter;
import app.zip.model.EntryHeader;
import app.zip.util.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public abstract class DecryptingInputStream extends InputStream {
    public final byte[] singleByte = new byte[1];
    public byte[] buffer;
    public final Decrypter decrypter;
    public final SourceStream source;

    public DecryptingInputStream(SourceStream sourceStream, EntryHeader header, char[] password, int bufferSize, boolean useUtf8, int encryption) throws IOException {
        this.source = sourceStream;
        // createDecrypter runs inside this constructor, before any subclass state is set, so the
        // encryption is handed to it.
        this.decrypter = createDecrypter(header, password, useUtf8, encryption);
        // Otherwise buffer stays null and read skips the copy. When it is allocated, it must be at
        // least as long as any single read, since the copy fills it from index 0.
        if (ZipUtils.compressionOf(header) == 2) {
            this.buffer = new byte[bufferSize];
        }
    }

    public abstract Decrypter createDecrypter(EntryHeader header, char[] password, boolean useUtf8, int encryption) throws IOException;

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.source.close();
    }

    /**
     * Does nothing here; wrapping streams forward their pushBack calls down to this method.
     */
    public void pushBack(PushbackInputStream pushbackInputStream, int i) throws IOException {
    }

    public final void readFully(byte[] bytes) throws IOException {
        InputStream inputStream = this.source.input;
        // Example: for a 12-byte array, if the first read returns 5, the loop asks for the
        // remaining 7 at offset 5, with up to 15 more attempts. A read of -1 ends the attempts,
        // and anything still short throws.
        int bytesRead = inputStream.read(bytes);
        if (bytesRead == -1) {
            throw new IOException("Unexpected EOF reached when trying to read stream");
        }
        if (bytesRead != bytes.length) {
            int length = bytes.length - bytesRead;
            int count = 0;
            int retries = 0;
            // Retry a bounded number of times to fill the rest of the buffer
            while (bytesRead < bytes.length && count != -1 && retries < 15) {
                count = inputStream.read(bytes, bytesRead, length);
                if (count > 0) {
                    bytesRead += count;
                    length -= count;
                }
                retries++;
            }
            if (bytesRead != bytes.length) {
                throw new IOException("Cannot read fully into byte buffer");
            }
        }
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        if (read(this.singleByte) == -1) {
            return -1;
        }
        // Masking gives 0..255, so a 0xFF byte is not mistaken for end of stream (-1).
        return this.singleByte[0] & 255;
    }

    @Override // java.io.InputStream
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override // java.io.InputStream
    public int read(byte[] bytes, int offset, int length) throws IOException {
        int bytesRead = ZipUtils.readFrom(this.source, bytes, offset, length);
        if (bytesRead > 0) {
            byte[] copyBuffer = this.buffer;
            if (copyBuffer != null) {
                // The copy is taken before decrypt overwrites the range, so buffer holds the raw
                // bytes of the most recent read only.
                System.arraycopy(bytes, offset, copyBuffer, 0, bytesRead);
            }
            this.decrypter.decrypt(offset, bytesRead, bytes);
        }
        return bytesRead;
    }
}
