/*
 * Creates process-wide state once, when the class loads: a bitmap cache sized from the heap, an
 * empty map and set, a two-thread pool for background work, and a Handler bound to the main
 * thread's Looper.
 */
package app.editor;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SharedResources {
    public static final BitmapCache imageCache;
    public static final HashMap imageSizes;
    public static final HashSet pendingLoads;
    public static final ExecutorService executor;
    public static final Handler mainHandler;

    static {
        // An eighth of the heap, capped at 96 MiB
        long heapEighth = Runtime.getRuntime().maxMemory() / 8;
        // Example: a 256 MiB heap gives 32 MiB, while a 1 GiB heap gives 128 MiB and so falls to
        // the cap. The result never exceeds 100663296, so the int cast cannot overflow.
        long cacheSize = 100663296;
        if (heapEighth <= cacheSize) {
            cacheSize = heapEighth;
        }
        imageCache = new BitmapCache((int) cacheSize);
        imageSizes = new HashMap();
        pendingLoads = new HashSet();
        executor = Executors.newFixedThreadPool(2);
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
