package com.pelverio.goCatch;

/**
 * Fixed values: test mode is always off, and the file mode is the string "644".
 */
public class AppEnvironment {

    public static boolean isTestMode() {
        return false;
    }

    public static String getFileMode() {
        return "644";
    }
}
