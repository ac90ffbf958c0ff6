/*
 * Copies a device Location and reads the elapsed-realtime clock once, in nanoseconds, when the
 * copy is made. The constructor is private, so wrap is the only way to build one, and it returns
 * null for null input. On API 17 and above getElapsedRealtimeNanos defers to Location; below that
 * it returns the captured reading.
 */
package com.pelverio.goCatch.model;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

/**
 * Location copy that records an elapsed-realtime timestamp when it is created,
 * returned by getElapsedRealtimeNanos() below API level 17.
 */

public class ElapsedLocation extends Location{

    private long fallbackElapsedNanos;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private ElapsedLocation(Location location){
        super(location.getProvider());
        set(location);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            fallbackElapsedNanos = SystemClock.elapsedRealtimeNanos();
        }else{
            // elapsedRealtime is in milliseconds, so multiplying by 1,000,000 gives nanoseconds;
            // for example 5,000 ms becomes 5,000,000,000 ns.
            fallbackElapsedNanos = SystemClock.elapsedRealtime() * 1000000L;
        }
    }

    @Override
    public long getElapsedRealtimeNanos() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.getElapsedRealtimeNanos();
        }else{
            return fallbackElapsedNanos;
        }
    }

    public static ElapsedLocation wrap(Location location){
        if(location == null){
            return null;
        }
        return new ElapsedLocation(location);
    }
}
