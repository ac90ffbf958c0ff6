/*
 * Wraps a GoCatchPlace as a search result of type 0, which ResolveLocationFragment returns
 * directly without a further lookup.
 */
package com.pelverio.goCatch.search.model;

import com.pelverio.goCatch.model.GoCatchPlace;

public class PlaceItem extends ResultItem {
    @Override
    public Object getValue() {
        return getPlace();
    }

    public PlaceItem(GoCatchPlace value) {
        super(value);
    }

    public GoCatchPlace getPlace() {
        return (GoCatchPlace) value;
    }

    @Override
    public int getType() {
        return 0;
    }
}
