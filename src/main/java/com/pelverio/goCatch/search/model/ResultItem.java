/*
 * Holds a result value plus an integer type code that callers branch on.
 */
package com.pelverio.goCatch.search.model;

public abstract class ResultItem<T> {
    public abstract T getValue();
    protected T value;
    public abstract int getType();

    public ResultItem(T value) {
        this.value = value;
    }
}
