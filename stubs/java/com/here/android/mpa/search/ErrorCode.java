// Stand-in for the HERE SDK (not served): the outcome of a search request.
package com.here.android.mpa.search;

public enum ErrorCode {
    NONE,
    NOT_FOUND
}
