/*
 * Checks a runtime permission and reports the outcome through exactly one listener callback per
 * call. It never shows the system request dialog itself.
 */
package com.pelverio.goCatch.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {

    /**
     * A null listener throws before any permission check is made.
     */
    public static void requestPermission(Activity activity, String permission, PermissionListener listener) throws NullPointerException {
        if (listener == null)
            throw new NullPointerException("Permission listener cannot be null");

        if (needsPermission(permission, activity))
        {
            // When the permission is missing, the outcome is either rationale or denial. It is
            // reported as denied whenever the platform says no rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                listener.onShowRationale(permission);
            } else {
                listener.onPermissionDenied(permission);
            }
        }
        else {
            listener.onPermissionGranted();
        }
    }

    // Returns true when the permission still has to be granted at runtime
    public static boolean needsPermission(String permission, Activity activity) {
        // Below API 23 this is always false, so requestPermission reports granted.
        return isMarshmallowOrLater() && ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isMarshmallowOrLater() {
        // Build.VERSION_CODES.M is API level 23, where runtime permission checks begin.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public interface PermissionListener {
        void onPermissionGranted();
        void onPermissionDenied(String permission);
        void onShowRationale(String permission);
    }

}
