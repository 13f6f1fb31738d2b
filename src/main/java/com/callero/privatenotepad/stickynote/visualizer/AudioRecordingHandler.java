package com.callero.privatenotepad.stickynote.visualizer;

/**
 * Told by AudioRecordingThread, on its own thread, what the recording does.
 */
public interface AudioRecordingHandler {
    void onFftDataCapture(byte[] bytes);

    void onRecordSuccess();

    void onRecordingError();

    void onRecordSaveError();
}
