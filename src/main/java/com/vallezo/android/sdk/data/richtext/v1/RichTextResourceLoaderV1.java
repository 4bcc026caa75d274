/*
 * Reads and writes a binary format: a four-byte header of two big-endian shorts, then UTF-8 text.
 * parseHeader loads the header into the magic and version fields and saveHeader writes those
 * fields back. save therefore reproduces the header this instance last parsed, or magic 0 and
 * version 1 on a fresh instance. The body is read and written through memory-mapped regions that
 * start after the header.
 */
package com.vallezo.android.sdk.data.richtext.v1;

import com.vallezo.android.sdk.data.richtext.RichTextResource;
import com.vallezo.android.sdk.data.richtext.RichTextResourceLoader;
import com.vallezo.android.sdk.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Rich text file:
 *
 * Version 1:
 * | Index           | 0~1     | 2~3      | 4~       |
 * | Content         | short   | short    | UTF-8    |
 * | Content Meaning | Magic   | Version  | Content  |
 */
public class RichTextResourceLoaderV1 implements RichTextResourceLoader {
    private static final short RICH_RESOURCE_VERSION_V1 = 1;
    private static final short RICH_RESOURCE_HEADER_LENGTH = 4;

    /**
     * Overwritten by parseHeader; saveHeader writes whatever these fields hold at that moment.
     */
    private short magic = 0;
    private short version = RICH_RESOURCE_VERSION_V1;

    private void parseHeader(final RichTextResource target) throws IOException {

        try (FileInputStream fileInputStream = new FileInputStream(target.getFilePath())) {
            byte[] headerBytes = FileUtils.readBytes(fileInputStream, 0, RICH_RESOURCE_HEADER_LENGTH);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(headerBytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            magic = dataInputStream.readShort();
            // DataInputStream reads big-endian, matching the default byte order of the ByteBuffer
            // in saveHeader.
            version = dataInputStream.readShort();
        }
    }

    private void saveHeader(final RichTextResource target) throws IOException {
        try (RandomAccessFile writer = new RandomAccessFile(target.getFilePath(), "rw")) {
            FileChannel fileChannel = writer.getChannel();
            try (FileChannel channel = fileChannel) {
                // A READ_WRITE mapping past the end of the file grows it, so this also works on a
                // new, empty file.
                ByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                        RICH_RESOURCE_HEADER_LENGTH);
                byteBuffer.putShort(magic);
                byteBuffer.putShort(version);
            }
        }
    }

    @Override
    public void parse(final RichTextResource target) throws IOException {
        if (!FileUtils.fileExist(target.getFilePath())) {
            return;
        }
        parseHeader(target);
        // Opened rw because a READ_WRITE mapping needs a channel that is both readable and
        // writable.
        try (RandomAccessFile reader = new RandomAccessFile(target.getFilePath(), "rw")) {
            FileChannel fileChannel = reader.getChannel();
            try (FileChannel channel = fileChannel) {
                // The body runs from offset 4 to the end, so a 10-byte file gives a 6-byte region;
                // a file under 4 bytes gives a negative size, which map rejects with
                // IllegalArgumentException.
                MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE,
                        RICH_RESOURCE_HEADER_LENGTH,
                        FileUtils.getFileSize(target.getFilePath()) - RICH_RESOURCE_HEADER_LENGTH);
                target.setContent(StandardCharsets.UTF_8.decode(byteBuffer).toString());
            }
        }
    }

    @Override
    public boolean save(final RichTextResource target) throws IOException {
        saveHeader(target);

        try (RandomAccessFile writer = new RandomAccessFile(target.getFilePath(), "rw")) {
            FileChannel fileChannel = writer.getChannel();
            try (FileChannel channel = fileChannel) {
                byte[] contentBytes = target.getContent().getBytes(StandardCharsets.UTF_8);
                // Writes the bytes right after the header: "héllo" encodes to 6 bytes, so the file
                // ends up at least 10 bytes long; mapping does not shrink a longer existing file.
                channel.map(FileChannel.MapMode.READ_WRITE, RICH_RESOURCE_HEADER_LENGTH,
                        contentBytes.length).put(contentBytes);
            }
        }
        return true;
    }
}
