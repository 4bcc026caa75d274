package com.vallezo.android.sdk.media;

import app.functional.FileConsumer;
import app.functional.FilePredicate;

import java.io.File;
import java.util.Arrays;

public class WavUtils {

    /**
     * Deletes the wav files among the given ones.
     */
    public static void deleteWavFiles(File[] files) {
        Arrays.stream(files).filter(new FilePredicate(0)).forEach(new FileConsumer(1));
    }

    /**
     * Whether the file is a wav file, by its name.
     */
    public static boolean isWavFile(File file) {
        return file.getName().toLowerCase().endsWith(".wav");
    }
}
