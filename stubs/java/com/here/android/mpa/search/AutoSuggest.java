// Stand-in for the HERE SDK (not served): one suggestion for a typed text.
package com.here.android.mpa.search;

public class AutoSuggest {

    private final String title;

    AutoSuggest(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
