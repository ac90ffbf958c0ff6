// Stand-in for the HERE SDK (not served): a place's category from the shipped place list.
package com.here.android.mpa.search;

public class Category {

    private final String name;

    Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
