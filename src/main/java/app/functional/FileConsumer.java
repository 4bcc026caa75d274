package app.functional;

import com.vallezo.android.sdk.media.WavUtils;

import java.io.File;
import java.util.function.Consumer;

/**
 * Mode 0 hands a file array to WavUtils.deleteWavFiles; any other mode deletes one file.
 */
public final class FileConsumer implements Consumer {
    public final int mode;

    public FileConsumer(int mode) {
        this.mode = mode;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                WavUtils.deleteWavFiles((File[]) obj);
                return;
            default:
                ((File) obj).delete();
                return;
        }
    }
}
