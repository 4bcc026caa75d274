/*
 * Static helpers on file paths. fileExist and getFileSize treat a null or empty path as absent,
 * and readContentFromFile logs read failures through Debug before returning null.
 */
package com.vallezo.android.sdk.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static boolean deleteFile(String path) {
        // False when nothing was deleted, as for a missing file or a non-empty directory.
        return new File(path).delete();
    }

    public static boolean fileExist(String filePath) {
        return !StringUtils.isNullOrEmpty(filePath) && new File(filePath).exists();
    }

    public static long getFileSize(String path) {
        // File.length also returns 0 for a file that does not exist.
        return StringUtils.isNullOrEmpty(path) ? 0 : new File(path).length();
    }

    /**
     * Skips off bytes of the stream, then reads exactly len bytes.
     */
    public static byte[] readBytes(InputStream in, int off, int len) throws IOException {
        byte[] bytes = new byte[len];
        DataInputStream data = new DataInputStream(in);
        data.skipBytes(off);
        // readFully throws EOFException if the stream ends before len bytes are read.
        data.readFully(bytes);
        return bytes;
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readContentFromFile(String path) {
        try {
            // Loads the entire file into memory before decoding it as UTF-8.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Debug.e(e);
            return null;
        }
    }
}
