// Stand-in for the HERE SDK (not served): the map keeps no disk cache, so any cache root is taken.
package com.here.android.mpa.common;

public class MapSettings {

    private static String diskCacheRootPath;

    public static boolean setIsolatedDiskCacheRootPath(String path, String intentName) {
        diskCacheRootPath = path;
        return true;
    }
}
