/*
 * Passes each PlayerCore.Listener callback straight to the matching PlayerActivity method with its
 * arguments unchanged, so every backend that calls this listener drives the activity in the same
 * way.
 */
package com.belnerel.movie;

// Adapts backend-free PlayerCore.Listener callbacks onto the PlayerActivity
// handler methods.
public final class PlayerActivityListener implements PlayerCore.Listener {
    public final PlayerActivity activity;

    public PlayerActivityListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override public void onPlaybackState(int state) {
        activity.onCoreState(state);
    }

    @Override public void onIsPlayingChanged(boolean isPlaying) {
        activity.onCorePlaying(isPlaying);
    }

    @Override public void onVideoSizeChanged(int width, int height, float pixelRatio) {
        activity.onCoreVideoSize(width, height, pixelRatio);
    }

    @Override public void onRenderedFirstFrame() {
        activity.onCoreFirstFrame();
    }

    /**
     * The live flag is passed as given; ExoPlayerListener always sends true.
     */
    @Override public void onError(int errorCode, String message, boolean live) {
        activity.onCoreError(errorCode, message, live);
    }
}
