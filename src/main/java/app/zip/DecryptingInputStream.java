package app.zip;

import app.crypto.Decrypter;
import app.zip.model.EntryHeader;
import app.zip.util.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads an entry's bytes from the source and decrypts them in place; subclasses supply the
 * decrypter.
 */
public abstract class DecryptingInputStream extends InputStream {
    public final byte[] singleByte = new byte[1];
    public byte[] buffer;
    public final Decrypter decrypter;
    public final SourceStream source;

    public DecryptingInputStream(SourceStream sourceStream, EntryHeader header, char[] cArr, int i, boolean z, int encryption) throws IOException {
        this.source = sourceStream;
        // createDecrypter runs inside this constructor, before any subclass state is set, so the
        // encryption is handed to it.
        this.decrypter = createDecrypter(header, cArr, z, encryption);
        // Only such headers get a copy buffer; read fills it with the bytes as read, before
        // decryption.
        if (ZipUtils.encryptionOf(header) == 2) {
            this.buffer = new byte[i];
        }
    }

    public abstract Decrypter createDecrypter(EntryHeader header, char[] cArr, boolean z, int encryption) throws IOException;

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.source.close();
    }

    public void pushBack(PushbackInputStream pushbackInputStream, int i) throws IOException {
    }

    /**
     * Throws on immediate EOF, or when the array is still short after the first read plus up to 15
     * retries.
     */
    public final void readFully(byte[] bArr) throws IOException {
        InputStream inputStream = this.source.input;
        int i = inputStream.read(bArr);
        if (i == -1) {
            throw new IOException("Unexpected EOF reached when trying to read stream");
        }
        if (i != bArr.length) {
            int length = bArr.length - i;
            int i2 = 0;
            int i3 = 0;
            // Retry a bounded number of times to fill the rest of the buffer
            while (i < bArr.length && i2 != -1 && i3 < 15) {
                i2 = inputStream.read(bArr, i, length);
                if (i2 > 0) {
                    i += i2;
                    length -= i2;
                }
                i3++;
            }
            if (i != bArr.length) {
                throw new IOException("Cannot read fully into byte buffer");
            }
        }
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        // Returns 0 to 255, or -1 at end of stream.
        int i = read(this.singleByte);
        if (i == -1) {
            return -1;
        }
        return this.singleByte[0] & 255;
    }

    @Override // java.io.InputStream
    public int read(byte[] bArr) throws IOException {
        return read(bArr, 0, bArr.length);
    }

    @Override // java.io.InputStream
    public int read(byte[] bArr, int i, int i2) throws IOException {
        int iR = ZipUtils.readFrom(this.source, bArr, i, i2);
        if (iR > 0) {
            byte[] bArr2 = this.buffer;
            if (bArr2 != null) {
                // Copied before decrypt, so buffer keeps the source bytes for later pushback.
                System.arraycopy(bArr, i, bArr2, 0, iR);
            }
            // Only positive counts are decrypted; 0 and -1 pass through unchanged.
            this.decrypter.decrypt(i, iR, bArr);
        }
        return iR;
    }
}
