package app.zip;

import app.crypto.Decrypter;
import app.crypto2.ZipKeyStream;
import app.error.ArchiveException;
import app.zip.model.EntryHeader;
import app.zip.util.ZipUtils;

import java.io.IOException;

public final class PasswordInputStream extends DecryptingInputStream {
    public final int encryption;

    public PasswordInputStream(SourceStream sourceStream, EntryHeader header, char[] cArr, int i, boolean z, int i2) throws IOException {
        // The super constructor calls createDecrypter with the encryption
        super(sourceStream, header, cArr, i, z, i2);
        this.encryption = i2;
    }

    @Override // app.zip.DecryptingInputStream
    public final Decrypter createDecrypter(EntryHeader header, char[] cArr, boolean z, int encryption) throws IOException {
        int i = encryption;
        // Encryption 0 reads no header and needs no password.
        if (i == 0) {
            return new Decrypter();
        }
        long j = header.crc;
        long j2 = header.lastModified;
        byte[] bArr = new byte[12];
        // The 12-byte header is consumed before the password is checked, even when the password is
        // null or empty.
        readFully(bArr);
        Decrypter prefs = new Decrypter();
        ZipKeyStream zipKeyStream = new ZipKeyStream();
        prefs.keyStream = zipKeyStream;
        if (cArr == null || cArr.length <= 0) {
            throw new ArchiveException("Wrong password!");
        }
        int[] iArr = zipKeyStream.state;
        // Fixed starting key state; the password bytes are mixed in next.
        iArr[0] = 305419896;
        iArr[1] = 591751049;
        iArr[2] = 878082192;
        for (byte b : ZipUtils.passwordBytes(cArr, z)) {
            zipKeyStream.update((byte) (b & 255));
        }
        // Decrypt the 12-byte header; its last byte verifies the password
        byte b2 = bArr[0];
        int i2 = 0;
        do {
            int i3 = i2 + 1;
            if (i3 == 12) {
                byte b3 = (byte) (b2 ^ zipKeyStream.nextByte());
                // Either the CRC's top byte or bits 8 to 15 of lastModified pass; crc 0x1234ABCD
                // expects 0x12.
                if (b3 != ((byte) (j >> 24)) && b3 != ((byte) (j2 >> 8))) {
                    throw new ArchiveException("Wrong password!");
                }
            }
            // Every header byte, including the last, advances the key state before any data is
            // decrypted.
            zipKeyStream.update((byte) (zipKeyStream.nextByte() ^ b2));
            if (i3 != 12) {
                b2 = bArr[i3];
            }
            i2 = i3;
        } while (i2 != 12);
        return prefs;
    }
}
