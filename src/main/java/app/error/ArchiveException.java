/*
 * IOException subtype that adds no state; its three constructors pass a message, a message with a
 * cause, or a cause alone straight to IOException.
 */
package app.error;

import java.io.IOException;

public final class ArchiveException extends IOException {
    public ArchiveException(String message) {
        super(message);
    }

    public ArchiveException(String message, Throwable cause) {
        super(message, cause);
    }

    public ArchiveException(Throwable cause) {
        super(cause);
    }
}
