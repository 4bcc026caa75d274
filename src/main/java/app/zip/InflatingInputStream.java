/*
 * Inflates raw deflate data read from a DecryptingInputStream. Each read asks the Inflater for
 * output and, when the Inflater has used up its input, refills inputBuffer from the wrapped
 * stream, looping until bytes come out or the data ends. The Inflater may stop partway through a
 * refill, so getRemainingBytes pushes the unused tail back onto a PushbackInputStream, taking it
 * from the raw copy the wrapped stream keeps. It needs the Inflater, so it must be called before
 * pushBack or close ends it.
 */
package app.zip;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflatingInputStream extends DelegatingInputStream {
    // Raw deflate data, as zip entries hold it, refilled 4096 bytes at a time.
    public Inflater inflater = new Inflater(true);
    public byte[] inputBuffer = new byte[4096];
    public int inputLength;
    public byte[] singleByte2 = new byte[1];

    public InflatingInputStream(DecryptingInputStream decryptingInputStream) {
        super(decryptingInputStream);
    }

    @Override // app.zip.DelegatingInputStream, java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        Inflater inflater = this.inflater;
        if (inflater != null) {
            inflater.end();
        }
        super.close();
    }

    @Override // app.zip.DelegatingInputStream
    public final void pushBack(PushbackInputStream pushbackInputStream, int i) throws IOException {
        Inflater inflater = this.inflater;
        if (inflater != null) {
            inflater.end();
            // Setting the field to null lets a later close skip end(), so the Inflater is not
            // ended twice.
            this.inflater = null;
        }
        super.pushBack(pushbackInputStream, i);
    }

    @Override // app.zip.DelegatingInputStream
    public final int getRemainingBytes(PushbackInputStream pushbackInputStream) throws IOException {
        int remaining = this.inflater.getRemaining();
        if (remaining > 0) {
            // Example: if the last refill read 4096 bytes and the inflater left 100 unused, bytes
            // 3996 to 4095 of the raw copy are unread, so the next reader sees them first.
            pushbackInputStream.unread(this.stream.buffer, this.inputLength - remaining, remaining);
        }
        return remaining;
    }

    @Override // app.zip.DelegatingInputStream, java.io.InputStream
    public final int read() throws IOException {
        byte[] oneByte = this.singleByte2;
        if (read(oneByte, 0, oneByte.length) == -1) {
            return -1;
        }
        return oneByte[0] & 255;
    }

    @Override // app.zip.DelegatingInputStream, java.io.InputStream
    public final int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override // app.zip.DelegatingInputStream, java.io.InputStream
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        try {
            while (true) {
                int inflatedCount = this.inflater.inflate(bytes, offset, length);
                if (inflatedCount != 0) {
                    return inflatedCount;
                }
                // A finished stream, or one that needs a preset dictionary, ends the read with -1;
                // this class supplies no dictionary.
                if (this.inflater.finished() || this.inflater.needsDictionary()) {
                    break;
                }
                if (this.inflater.needsInput()) {
                    byte[] inputBytes = this.inputBuffer;
                    int bytesRead = this.stream.read(inputBytes, 0, inputBytes.length);
                    this.inputLength = bytesRead;
                    // The wrapped stream ending before the inflater finishes means the deflate
                    // data is cut short.
                    if (bytesRead == -1) {
                        throw new EOFException("Unexpected end of input stream");
                    }
                    this.inflater.setInput(inputBytes, 0, bytesRead);
                }
            }
            return -1;
        } catch (DataFormatException e) {
            // Corrupt deflate data surfaces as an IOException wrapping the DataFormatException.
            throw new IOException(e);
        }
    }
}
