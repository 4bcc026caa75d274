/*
 * Answers questions about screensaver files: whether a path exists, its lowercase extension, its
 * parent, whether it has an image suffix, and its total byte size. Size requests go through
 * getFileSize(File). On Android O and later it walks the tree with NIO via SdkCompat, and on
 * earlier versions it recurses with java.io.File.
 */
package com.vallezo.android.sdk.api.device.screensaver;

import android.os.Build;
import android.text.TextUtils;

import com.vallezo.android.sdk.utils.StringUtils;
import com.vallezo.android.sdk.utils.Debug;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

class FileUtils {

    public static final String FILE_EXTENSION_CHAR = ".";

    public FileUtils() {}

    public static boolean fileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * Takes the text after the last dot anywhere in the path and lowercases it with the default
     * locale. "Photo.JPG" gives "jpg", while "a." and a path with no dot both give "".
     */
    public static String getFileExtension(String path) {
        if (StringUtils.isNullOrEmpty(path)) {
            return "";
        }
        int pos = path.lastIndexOf(FILE_EXTENSION_CHAR);
        if (pos >= 0) {
            return path.substring(pos + 1).toLowerCase(Locale.getDefault());
        }
        return "";
    }

    /**
     * A null or empty path gives 0 without touching the file system.
     */
    public static long getFileSize(final String path) {
        if (StringUtils.isNullOrEmpty(path)) {
            return 0;
        }
        return getFileSize(new File(path));
    }

    /**
     * Adds attrs.size() of each visited file to an AtomicLong, which the anonymous visitor can
     * update. Files that fail to visit and directory errors are skipped so the walk goes on. An
     * IOException from the walk is printed, and the total gathered so far is returned.
     */
    private static long getFileSizeByNio(Path rootPath) {
        final AtomicLong size = new AtomicLong(0);
        try {
            SdkCompat.walkFileTree(rootPath, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    size.addAndGet(attrs.size());
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                    if (exc != null) {
                        Debug.d("had trouble traversing: " + dir + " (" + exc + ")");
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size.get();
    }

    /**
     * Subdirectories recurse through getFileSize(File), so each level checks the SDK version
     * again. A null listing counts as 0. A path that is neither a directory nor an existing
     * regular file returns -1.
     */
    private static long getFileSizeImpl(File file) {
        long size = 0;
        if (file.isDirectory()) {
            try {
                File[] array = file.listFiles();
                if (array == null) {
                    return 0;
                }
                for (File f : array) {
                    size += f.isDirectory() ? getFileSize(f) : f.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (file.exists() && file.isFile()) {
            size = file.length();
        } else {
            size = -1;
        }
        return size;
    }

    public static String getParent(final String path) {
        // Returns null when there is no parent component, e.g. "a.png".
        return new File(path).getParent();
    }

    public static boolean isBmpExtension(final String name) {
        return isEndsWith(name, ".bmp");
    }

    /**
     * Only the name is lowercased, so subSuffix must already be lowercase to match.
     */
    private static boolean isEndsWith(final String name, final String subSuffix) {
        if (StringUtils.isNullOrEmpty(name) || StringUtils.isNullOrEmpty(subSuffix)) {
            return false;
        }
        return name.toLowerCase().endsWith(subSuffix);
    }

    public static boolean isJpgExtension(final String name) {
        // Checked without a leading dot, so "IMG.JPEG" and "x.jpg" both match.
        return isEndsWith(name, "jpg") || isEndsWith(name, "jpeg");
    }

    public static boolean isPngExtension(final String name) {
        return isEndsWith(name, ".png");
    }

    public static long getFileSize(File rootPath) {
        // API 26 (O) and later use the NIO walk.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return getFileSizeByNio(Paths.get(rootPath.getAbsolutePath()));
        } else {
            return getFileSizeImpl(rootPath);
        }
    }
}
