package com.pelverio.goCatch.media;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of WebViewActivity's layout. Fullscreen video is shown by its
 * FullscreenChromeClient; the view itself adds nothing to WebView.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
