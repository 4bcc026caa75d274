package com.vallezo.android.sdk.device;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the device classes.
 */
public class DeviceFileUtils {

    /**
     * The file's text without surrounding white space (sysfs values end with a line break); null
     * when it cannot be read.
     */
    public static String readContentOfFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Has the media scanner index the file, so that it shows over MTP.
     */
    public static void updateMtpDb(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
