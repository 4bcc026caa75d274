package app.error;

import java.io.IOException;

/**
 * Subclass of IOException, so existing IOException handlers also catch it.
 */
public final class ArchiveException extends IOException {
    public ArchiveException(String str) {
        super(str);
    }

    public ArchiveException(String str, Throwable th) {
        super(str, th);
    }

    public ArchiveException(Throwable th) {
        super(th);
    }
}
