/*
 * Pairs the web view's onShowCustomView and onHideCustomView calls, with the fullscreen flag
 * guarding both so that only one video is held at a time. A show stores the page's video view and
 * callback until the matching hide uses and clears them. The listener is optional and may be set
 * at any time, before or during playback.
 */
package com.pelverio.goCatch.media;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video: the video view goes into videoLayout, which is shown while
 * nonVideoLayout (holding the web view) is hidden, and the listener hears of each change.
 */
public class FullscreenChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean isFullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private FullscreenListener fullscreenListener;
    private View videoView;
    private CustomViewCallback videoCallback;
    /**
     * True only from an accepted show until its matching hide; isFullscreen reports it to callers.
     */
    private boolean fullscreen;

    public FullscreenChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (fullscreen) {
            // A second video while one is showing is refused, as WebChromeClient expects.
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoCallback = callback;
        fullscreen = true;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no accepted show returns early, so the stored callback is never told twice.
        if (!fullscreen)
            return;
        fullscreen = false;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (videoCallback != null)
            videoCallback.onCustomViewHidden();
        // Clearing both references drops the old video view and lets the next show start from an
        // empty state.
        videoView = null;
        videoCallback = null;
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(false);
    }
}
