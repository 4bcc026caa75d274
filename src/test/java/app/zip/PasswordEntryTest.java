/*
 * Reads the one encrypted entry of a test zip by hand. The local header fields are read from their
 * fixed ZIP offsets, the seekable stream is placed at the entry data, and the bytes pass through
 * SourceStream, PasswordInputStream and InflatingInputStream. The right password gives the note
 * text, and a wrong or empty one raises ArchiveException.
 */
package app.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.error.ArchiveException;
import app.zip.model.EntryHeader;
import app.zip.model.EntryRecord;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** entry.zip: one deflated entry, note.txt, encrypted by Info-ZIP with the password "secret". */
public class PasswordEntryTest {
    private static final String NOTE = "ink ink ink ink ink ink ink ink ink ink ink ink\n";

    private static String read(char[] password) throws Exception {
        File zip = new File(PasswordEntryTest.class.getResource("entry.zip").toURI());
        // The ZIP local header is little-endian: method at 8, time at 10, CRC at 14, compressed
        // size at 18, name and extra-field lengths at 26 and 28. Masking with 0xffffffffL keeps
        // the 32-bit fields unsigned.
        ByteBuffer local = ByteBuffer.wrap(Files.readAllBytes(zip.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        EntryHeader header = new EntryHeader();
        header.compressionMethod = local.getShort(8);
        header.lastModified = local.getInt(10) & 0xffffffffL;
        header.crc = local.getInt(14) & 0xffffffffL;
        SeekableZipInputStream in = new SeekableZipInputStream();
        in.stream = new RandomAccessFile(zip, "r");
        try {
            // Entry data begins after the 30-byte fixed header plus the file name and extra field.
            in.seek(new EntryRecord(30 + local.getShort(26) + local.getShort(28)));
            // the stored size counts the 12-byte encryption header
            SourceStream source = new SourceStream(in, local.getInt(18) - 12);
            // Decryption sits below inflation because the stored data was compressed first and
            // then encrypted.
            InputStream entry = new InflatingInputStream(new PasswordInputStream(source, header, password, 4096, false, 1));
            return new String(entry.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Closing in finally releases the RandomAccessFile even when the password check
            // throws.
            in.close();
        }
    }

    @Test
    public void entryReadsWithItsPasswordOnly() throws Exception {
        assertEquals(NOTE, read("secret".toCharArray()));
        assertEquals("Wrong password!", assertThrows(ArchiveException.class, () -> read("secrets".toCharArray())).getMessage());
        assertEquals("Wrong password!", assertThrows(ArchiveException.class, () -> read(new char[0])).getMessage());
    }
}
