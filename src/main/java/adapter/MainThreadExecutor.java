/*
 * Runs each submitted task on Android's main thread by posting it to a Handler bound to the main
 * Looper.
 */
package adapter;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override public final void execute(Runnable r) {
        handler.post(r);
    }
}
