/*
 * Builds the Decrypter for a password-protected entry. It reads the 12-byte encryption header from
 * the raw input, seeds a ZipKeyStream with fixed starting words, and feeds it the password bytes.
 * It then runs the header through the key stream and checks the last decrypted byte against the
 * entry's CRC or modification time. A mismatch, or a null or empty password, throws
 * ArchiveException.
 */
package app.zip;

import app.crypto.Decrypter;
import app.crypto2.ZipKeyStream;
import app.error.ArchiveException;
import app.zip.model.EntryHeader;
import app.zip.util.ZipUtils;

import java.io.IOException;

public final class PasswordInputStream extends DecryptingInputStream {
    public final int encryption;

    public PasswordInputStream(SourceStream sourceStream, EntryHeader header, char[] password, int bufferSize, boolean useUtf8, int encryptionMethod) throws IOException {
        // The super constructor calls createDecrypter with the encryption
        super(sourceStream, header, password, bufferSize, useUtf8, encryptionMethod);
        this.encryption = encryptionMethod;
    }

    @Override // app.zip.DecryptingInputStream
    public final Decrypter createDecrypter(EntryHeader header, char[] password, boolean useUtf8, int encryption) throws IOException {
        // An encryption value of 0 reads no header and returns a Decrypter with no key stream
        // assigned.
        if (encryption == 0) {
            return new Decrypter();
        }
        long crc = header.crc;
        long lastModified = header.lastModified;
        byte[] headerBytes = new byte[12];
        // The header is read before the password is checked, so these 12 bytes are consumed even
        // when the password is rejected.
        readFully(headerBytes);
        Decrypter prefs = new Decrypter();
        ZipKeyStream zipKeyStream = new ZipKeyStream();
        prefs.keyStream = zipKeyStream;
        if (password == null || password.length <= 0) {
            throw new ArchiveException("Wrong password!");
        }
        int[] keys = zipKeyStream.state;
        keys[0] = 305419896;
        keys[1] = 591751049;
        keys[2] = 878082192;
        for (byte b : ZipUtils.passwordBytes(password, useUtf8)) {
            zipKeyStream.update((byte) (b & 255));
        }
        // Decrypt the 12-byte header; its last byte verifies the password
        byte encryptedByte = headerBytes[0];
        int index = 0;
        do {
            int nextIndex = index + 1;
            if (nextIndex == 12) {
                byte checkByte = (byte) (encryptedByte ^ zipKeyStream.nextByte());
                // Example: a CRC of 0x12345678 expects 0x12, and a modification value of 0xABCD
                // expects 0xAB; either match is accepted.
                if (checkByte != ((byte) (crc >> 24)) && checkByte != ((byte) (lastModified >> 8))) {
                    throw new ArchiveException("Wrong password!");
                }
            }
            // Each header byte is decrypted by XOR with the key stream and the plain byte is fed
            // back, leaving the key state positioned for the entry data.
            zipKeyStream.update((byte) (zipKeyStream.nextByte() ^ encryptedByte));
            if (nextIndex != 12) {
                encryptedByte = headerBytes[nextIndex];
            }
            index = nextIndex;
        } while (index != 12);
        return prefs;
    }
}
