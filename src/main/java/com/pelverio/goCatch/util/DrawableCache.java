/*
 * Process-wide cache from URL strings to drawables, filled by background loads and read when
 * images are applied.
 */
package com.pelverio.goCatch.util;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DrawableCache {

    /**
     * Soft references let the garbage collector drop drawables under memory pressure, and the
     * synchronized map allows access from worker threads.
     */
    private static Map<String, SoftReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    public static Drawable getDrawable(String url) {
        if (!cache.containsKey(url)) {
            return null;
        }

        // Returns null when the garbage collector has already cleared the reference.
        return cache.get(url).get();
    }

    public static void putDrawable(String url, Drawable drawable) {
        cache.put(url, new SoftReference<>(drawable));
    }

}
