package com.callero.privatenotepad.stickynote.visualizer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import com.callero.privatenotepad.stickynote.utils.CommonMethods;

/**
 * Plays a recording and feeds its FFT, captured by android.media.audiofx.Visualizer, to the
 * VisualizerView.
 */
public class AudioPlaybackManager {

    private static final int CAPTURE_SIZE = 1024;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final VisualizerView visualizerView;
    private final PlaybackHandler playbackHandler;
    private Visualizer visualizer;

    public AudioPlaybackManager(Context context, VisualizerView visualizerView,
            PlaybackHandler playbackHandler) {
        this.visualizerView = visualizerView;
        this.playbackHandler = playbackHandler;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Prepares and starts the recording at that path; a source that cannot be played is only
     * logged.
     */
    public void setupPlayback(String path) {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            playbackHandler.onPreparePlayback();
            mediaPlayer.start();
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // The largest size every device allows, as many bytes as AudioRecordingThread's FFT.
            visualizer.setCaptureSize(CAPTURE_SIZE);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform,
                        int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    visualizerView.updateVisualizerFFT(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            CommonMethods.getLogs("Playback failed: " + e);
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void stop() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        // Reset, not release: the activity keeps this player and asks it isPlaying() on save.
        mediaPlayer.reset();
    }
}
