/*
 * Tests whether a class can be loaded from its name.
 */
package com.tencent.klevin.utils;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    public static boolean classExists(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run here.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
