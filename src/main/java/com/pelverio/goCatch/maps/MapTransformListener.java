/*
 * Forwards HERE map transform start and end events to a single, replaceable TransformCallback
 * owner, and drops them when no owner is set. The MapState from the end event is not passed on.
 */
package com.pelverio.goCatch.maps;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapState;

public class MapTransformListener implements Map.OnTransformListener {

    /**
     * Set by MapManager.setTransformCallback and cleared by MapManager.release.
     */
    private TransformCallback owner;

    public void setOwner(TransformCallback owner) {
        this.owner = owner;
    }

    public void clearOwner() {
        this.owner = null;
    }

    @Override
    public void onMapTransformStart() {
        if (owner != null) { owner.onTransformStarted(); }
    }

    @Override
    public void onMapTransformEnd(MapState mapState) {
        if (owner != null) { owner.onTransformEnded(); }
    }

    public interface TransformCallback {
        void onTransformStarted();
        void onTransformEnded();
    }
}
