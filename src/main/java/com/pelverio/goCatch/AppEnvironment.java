package com.pelverio.goCatch;

/**
 * Fixed values: test mode is always off, and the file mode is the string "644".
 * This is a release build: debug features and the payment providers' test environments are off
 * (a development build's TLS 1.0-only connection spec can't reach a current TLS server); it is
 * never a soak build.
 */
public class AppEnvironment {

    private static final String ENVIRONMENT = "production";

    public static boolean isTestMode() {
        return false;
    }

    public static String getFileMode() {
        return "644";
    }

    public static boolean isDevelopment() {
        return "development".equals(ENVIRONMENT);
    }

    public static boolean isDebug() {
        return isDevelopment();
    }

    public static boolean isDevBuild() {
        return isDevelopment();
    }

    public static boolean isSoak() {
        return "soak".equals(ENVIRONMENT);
    }

    public static boolean isSoakBuild() {
        return isSoak();
    }

    public static String getEnvironment() {
        return ENVIRONMENT;
    }

    public static String getBuildNumber() {
        return String.valueOf(AppUtils.getVersionCode());
    }
}
