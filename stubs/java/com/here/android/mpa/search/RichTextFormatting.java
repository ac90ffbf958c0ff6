// Stand-in for the HERE SDK (not served): how suggestion texts are formatted; the stand-in's texts
// are plain.
package com.here.android.mpa.search;

public enum RichTextFormatting {
    PLAIN
}
