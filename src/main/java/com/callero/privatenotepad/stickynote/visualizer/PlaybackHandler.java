package com.callero.privatenotepad.stickynote.visualizer;

/**
 * Told by AudioPlaybackManager once the player is prepared, just before it starts.
 */
public interface PlaybackHandler {
    void onPreparePlayback();
}
