/*
 * Predicate whose mode chooses the test. Mode 0 passes a File to WavUtils.isWavFile, mode 1 passes
 * a TouchPoint to NeoFountainPenWrapper.hasPressure, and every other mode checks whether a
 * DeleteOption is StandardDeleteOption.OVERRIDE_READ_ONLY.
 */
package app.functional;

import com.vallezo.android.sdk.data.note.TouchPoint;
import com.vallezo.android.sdk.media.WavUtils;
import com.vallezo.android.sdk.pen.NeoFountainPenWrapper;

import java.io.File;
import java.util.function.Predicate;

import org.apache.commons.io.file.DeleteOption;
import org.apache.commons.io.file.StandardDeleteOption;

public final class FilePredicate implements Predicate {
    public final int mode;

    public FilePredicate(int mode) {
        this.mode = mode;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.mode) {
            case 0:
                return WavUtils.isWavFile((File) obj);
            case 1:
                return NeoFountainPenWrapper.hasPressure((TouchPoint) obj);
            case 2:
                // Mode 2 and the default give the same answer by reference comparison with the
                // constant; only the operand order differs.
                return ((DeleteOption) obj) == StandardDeleteOption.OVERRIDE_READ_ONLY;
            default:
                DeleteOption accessMode = (DeleteOption) obj;
                return StandardDeleteOption.OVERRIDE_READ_ONLY == accessMode;
        }
    }
}
