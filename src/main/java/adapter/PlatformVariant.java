/*
 * One Platform subclass covers three runtimes, with kind selecting the behaviour of each override.
 * Android (0) and RoboVM (1) supply a callback executor and always wrap it in an executor call
 * adapter. The Java 8 kind (2) keeps the base executor and adapter but can detect and invoke
 * interface default methods. Every kind not handled by a switch falls through to the Platform
 * implementation.
 */
package adapter;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;

public final class PlatformVariant extends Platform {
  // 0 is Android, 1 is RoboVM, 2 is a Java 8 runtime.
  public final int kind;

  public PlatformVariant(int kind) {
    this.kind = kind;
  }

  /**
   * Kinds 1 and 0 always use the executor adapter, while kind 2 uses the base rule, which gets a
   * null executor from callbackExecutor() and so picks the direct adapter.
   */
  @Override
  public CallAdapter.Factory newCallAdapter(Executor callbackExecutor) {
    switch (kind) {
      case 1: {
        return new ExecutorCallAdapter(callbackExecutor);
      }
      case 0: {
        return new ExecutorCallAdapter(callbackExecutor);
      }
    }

    return super.newCallAdapter(callbackExecutor);
  }

  @Override
  public Executor callbackExecutor() {
    // RoboVM gets an ImmediateExecutor and Android posts to the main thread, while the Java 8 kind
    // returns the base null.
    switch (kind) {
      case 1: {
        return new ImmediateExecutor();
      }
      case 0: {
        return new MainThreadExecutor();
      }
    }

    return super.callbackExecutor();
  }

  @Override
  public Object invokeDefault(Method method, Class<?> declaringClass, Object object, Object... args)
          throws Throwable {
    switch (kind) {
      case 2: {
        // Uses a MethodHandle lookup that ignores the visibility of the declaringClass.
        Constructor<MethodHandles.Lookup> constructor =
                MethodHandles.Lookup.class.getDeclaredConstructor(Class.class, int.class);
        // The Lookup(Class, int) constructor is not public, so setAccessible must succeed before
        // newInstance can build a lookup for declaringClass.
        constructor.setAccessible(true);
        // unreflectSpecial binds to declaringClass's own method body instead of dispatching
        // virtually, and bindTo supplies object as the receiver before the arguments are passed.
        return constructor
                .newInstance(declaringClass, -1 /* trusted */)
                .unreflectSpecial(method, declaringClass)
                .bindTo(object)
                .invokeWithArguments(args);
      }
    }
    return super.invokeDefault(method, declaringClass, object, args);
  }

  @Override
  public boolean isDefaultMethod(Method method) {
    // Only the Java 8 kind asks reflection, and Android and RoboVM report every method as
    // non-default.
    switch (kind) {
      case 2: {
        return method.isDefault();
      }
    }
    return super.isDefaultMethod(method);
  }
}
