/*
 * Row model for the results list: title and subtitle are shown as text, while item carries the
 * underlying result. The title and subtitle setters return this so calls can be chained.
 */
package com.pelverio.goCatch.search.model;

public class SearchItem {
    private String subtitle;
    private String title;
    private ResultItem item;

    public String getSubtitle() {
        return subtitle;
    }

    public SearchItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SearchItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ResultItem getItem() {
        return item;
    }

    public void setItem(ResultItem item) {
        this.item = item;
    }
}
