// Stand-in for the HERE SDK (not served): the callback of a search request.
package com.here.android.mpa.search;

public interface ResultListener<T> {
    void onCompleted(T result, ErrorCode errorCode);
}
