/*
 * Lookups and calls return defaults instead of throwing. invokeMethodSafely accepts a null Method,
 * so a failed getMethodSafely result can be passed straight on, and getSafely unboxes a possibly
 * null Boolean or Integer result to false or 0.
 */
package com.vallezo.android.sdk.utils;

import java.lang.reflect.Method;

/**
 * Reflection that never throws: a class, field or method that cannot be had gives null (or 0,
 * false), and so does a call that fails.
 */
public class ReflectUtil {

    public static Class<?> classForName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getStaticIntFieldSafely(Class<?> cls, String name) {
        try {
            // getField sees public fields only, inherited ones included; an instance field read
            // with a null receiver ends in 0.
            return cls.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Method getMethodSafely(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Method getDeclaredMethodSafely(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            // getDeclaredMethod finds methods of this class only, private ones included;
            // setAccessible lets those be invoked.
            Method method = cls.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethodSafely(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // Exceptions thrown by the called method arrive as InvocationTargetException and also
            // give null, so a null return cannot tell a failure from a null result.
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getSafely(Boolean value) {
        return value != null && value;
    }

    public static int getSafely(Integer value) {
        return value == null ? 0 : value;
    }
}
