// Stand-in for the HERE SDK (not served): the state handed to transform listeners when a move ends.
package com.here.android.mpa.mapping;

public class MapState {

    MapState() {
    }
}
