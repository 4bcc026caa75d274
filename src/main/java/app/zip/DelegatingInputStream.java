/*
 * Base for streams layered on a DecryptingInputStream: reads, close and pushBack all go to the
 * wrapped stream unchanged. getRemainingBytes reports 0 because this layer holds no read-ahead
 * input. Subclasses such as InflatingInputStream override these methods to transform the data and
 * to give back input they read ahead.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public abstract class DelegatingInputStream extends InputStream {
    public final byte[] singleByte = new byte[1];
    public final DecryptingInputStream stream;

    public DelegatingInputStream(DecryptingInputStream decryptingInputStream) {
        this.stream = decryptingInputStream;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        this.stream.close();
    }

    public void pushBack(PushbackInputStream pushbackInputStream, int i) throws IOException {
        this.stream.pushBack(pushbackInputStream, i);
    }

    /**
     * Subclasses that read ahead override this to unread bytes into the given stream and return
     * how many they pushed back.
     */
    public int getRemainingBytes(PushbackInputStream inputStream) throws IOException {
        return 0;
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        if (read(this.singleByte) == -1) {
            return -1;
        }
        return this.singleByte[0] & 255;
    }

    @Override // java.io.InputStream
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override // java.io.InputStream
    public int read(byte[] bytes, int offset, int length) throws IOException {
        return this.stream.read(bytes, offset, length);
    }
}
