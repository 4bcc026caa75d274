package app.crypto;

import app.crypto2.ZipKeyStream;

/**
 * Decrypts an entry's bytes in place with the traditional zip cipher: each byte is xored with the
 * key stream, and the plain byte then advances the keys. Without a key stream the bytes pass
 * through unchanged.
 */
public class Decrypter {
    public ZipKeyStream keyStream;

    public void decrypt(int off, int len, byte[] buf) {
        if (keyStream == null) {
            return;
        }
        for (int i = off; i < off + len; i++) {
            byte plain = (byte) (buf[i] ^ keyStream.nextByte());
            keyStream.update(plain);
            buf[i] = plain;
        }
    }
}
