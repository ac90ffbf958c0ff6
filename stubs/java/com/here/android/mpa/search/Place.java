// Stand-in for the HERE SDK (not served): one place of the shipped place list.
package com.here.android.mpa.search;

import java.util.Collections;
import java.util.List;

public class Place {

    private final String id;
    private final String name;
    private final List<Category> categories;
    private final Location location;

    Place(String id, String name, Category category, Location location) {
        this.id = id;
        this.name = name;
        // Each place here holds exactly one category, in an unmodifiable list.
        this.categories = Collections.singletonList(category);
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Location getLocation() {
        return location;
    }
}
