/*
 * Static pass-through wrappers over Context.registerReceiver with flags and Files.walkFileTree,
 * giving callers one place to route these platform calls.
 */
package com.vallezo.android.sdk.api.device.screensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.io.IOException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class SdkCompat {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter,
                                        int flag) {
        context.registerReceiver(receiver, intentFilter, flag);
    }

    /**
     * Any IOException from the walk propagates to the caller, where FileUtils catches it and keeps
     * its partial total.
     */
    public static void walkFileTree(Path rootPath, FileVisitor<? super Path> fileVisitor) throws IOException {
        Files.walkFileTree(rootPath, fileVisitor);
    }
}
