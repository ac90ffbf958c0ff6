// Stand-in for the HERE SDK (not served): the map fragment shows a plain background (the map is a
// renderer, not rebuilt); the engine "starts" on the next main-looper turn and hands out a Map that
// keeps the app's calls in fields.
package com.here.android.mpa.mapping;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.CopyrightLogoPosition;
import com.here.android.mpa.common.OnEngineInitListener;

public class SupportMapFragment extends Fragment {

    private Map map;
    private final MapGesture mapGesture = new MapGesture();
    private final PositionIndicator positionIndicator = new PositionIndicator();
    private CopyrightLogoPosition copyrightLogoPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return view;
    }

    public void init(ApplicationContext context, final OnEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new Map(SupportMapFragment.this);
                }
                listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
            }
        });
    }

    /** Null until the engine has started. */
    public Map getMap() {
        return map;
    }

    public void setCopyrightLogoPosition(CopyrightLogoPosition position) {
        this.copyrightLogoPosition = position;
    }

    public MapGesture getMapGesture() {
        return mapGesture;
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }
}
