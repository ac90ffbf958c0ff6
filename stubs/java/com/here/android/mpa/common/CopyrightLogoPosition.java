// Stand-in for the HERE SDK (not served): where the map would draw its copyright logo.
package com.here.android.mpa.common;

public enum CopyrightLogoPosition {
    TOP_RIGHT
}
