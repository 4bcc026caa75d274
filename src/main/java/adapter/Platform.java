/*
 * Picks one Platform for the process at class load by probing for marker classes, and keeps it in
 * PLATFORM. The base class gives the defaults: no callback executor, a call adapter chosen by
 * whether an executor exists, and no default-method support. PlatformVariant overrides these per
 * runtime kind.
 */
package adapter;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;

public class Platform {
  public static final Platform PLATFORM = findPlatform();

  /**
   * Android is probed first, so an Android runtime that also has java.util.Optional still gets
   * variant 0 rather than the Java 8 variant.
   */
  private static Platform findPlatform() {
    try {
      Class.forName("android.os.Build");
      return new PlatformVariant(0);
    } catch (ClassNotFoundException ignored) {
    }
    try {
      Class.forName("java.util.Optional");
      return new PlatformVariant(2);
    } catch (ClassNotFoundException ignored) {
    }
    try {
      Class.forName("org.robovm.apple.foundation.NSObject");
      return new PlatformVariant(1);
    } catch (ClassNotFoundException ignored) {
    }
    // This is reached only when none of the three marker classes loads.
    return new Platform();
  }

  public Executor callbackExecutor() {
    return null;
  }

  /**
   * A null executor gives the shared direct adapter, and a non-null one wraps it so callbacks run
   * on that executor.
   */
  public CallAdapter.Factory newCallAdapter(Executor callbackExecutor) {
    return callbackExecutor != null
            ? new ExecutorCallAdapter(callbackExecutor)
            : DirectCallAdapter.INSTANCE;
  }

  /**
   * The base platform cannot call interface default methods, so this always throws.
   */
  public Object invokeDefault(Method method, Class<?> t, Object object, Object... args) throws Throwable {
    throw new UnsupportedOperationException();
  }

  public boolean isDefaultMethod(Method method) {
    return false;
  }
}
