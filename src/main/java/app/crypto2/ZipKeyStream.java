/*
 * Keeps the three-key state of the traditional PKZIP stream cipher. update mixes one byte into the
 * keys through the CRC table, which the static block fills once, and nextByte derives a keystream
 * byte from the third key without changing any state. The class never loads initial keys, so state
 * starts as three zeros.
 */
package app.crypto2;

public final class ZipKeyStream {
    // CRC-32 lookup table (reflected polynomial 0xEDB88320)
    public static final int[] CRC_TABLE = new int[256];

    // The three 32-bit keys of the traditional PKZIP stream cipher
    public final int[] state = new int[3];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) == 1) {
                    crc = (crc >>> 1) ^ -306674912;
                } else {
                    crc >>>= 1;
                }
            }
            CRC_TABLE[i] = crc;
        }
    }

    public final byte nextByte() {
        // Example: state[2] = 256 gives key 258, then 259 * 258 = 66822, and 66822 >>> 8 = 261,
        // which the byte cast wraps to 5.
        int key = this.state[2] | 2;
        return (byte) (((key ^ 1) * key) >>> 8);
    }

    public final void update(byte b) {
        int[] keys = this.state;
        keys[0] = CRC_TABLE[(keys[0] ^ b) & 255] ^ (keys[0] >>> 8);
        // Each key uses the value just written to the one before it, so these three assignments
        // must keep this order. The int multiply wraps on overflow.
        keys[1] = (keys[1] + (keys[0] & 255)) * 134775813 + 1;
        keys[2] = CRC_TABLE[(keys[2] ^ ((byte) (keys[1] >> 24))) & 255] ^ (keys[2] >>> 8);
    }
}
