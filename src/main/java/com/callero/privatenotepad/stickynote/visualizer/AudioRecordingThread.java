/*
 * Captures the microphone on its own thread. run writes a blank 44-byte header, then reads 16-bit
 * mono PCM at 44.1 kHz into the file until stopRecording clears the flag, and passes each buffer's
 * FFT to the handler. When the loop ends, whether stopped or failed, the recorder is released, the
 * header is rewritten with the real data size and the file is closed. Exactly one of the three
 * outcome callbacks then runs, and a save error takes precedence over a recording error.
 */
package com.callero.privatenotepad.stickynote.visualizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone (16-bit PCM, mono) into a WAV file and hands the FFT of each buffer to
 * the handler, laid out as android.media.audiofx.Visualizer lays out its FFT capture.
 */
public class AudioRecordingThread extends Thread {

    private static final int SAMPLE_RATE = 44100;
    private static final int FFT_SIZE = 1024;
    /**
     * Two bytes per 16-bit sample, so each read of 2048 bytes fills one 1024-point FFT frame.
     */
    private static final int BUFFER_BYTES = FFT_SIZE * 2;
    /**
     * Size of the canonical PCM WAV header that header() fills.
     */
    private static final int HEADER_BYTES = 44;

    private final String filePath;
    private final AudioRecordingHandler handler;
    /**
     * volatile, so the loop sees the write that stopRecording makes from another thread.
     */
    private volatile boolean recording = true;

    public AudioRecordingThread(String filePath, AudioRecordingHandler handler) {
        this.filePath = filePath;
        this.handler = handler;
    }

    @Override
    public void run() {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "rw");
            // Truncates whatever was at the path; the zero header reserves room that is
            // overwritten once the data size is known.
            file.setLength(0);
            file.write(new byte[HEADER_BYTES]);
        } catch (IOException e) {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            handler.onRecordSaveError();
            return;
        }
        boolean recordingError = false, saveError = false;
        int dataSize = 0;
        AudioRecord recorder = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, BUFFER_BYTES * 2));
            // An uninitialized recorder is turned into a recording error by the RuntimeException
            // catch below.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("recorder not initialized");
            }
            recorder.startRecording();
            byte[] buffer = new byte[BUFFER_BYTES];
            while (recording) {
                // read can return fewer bytes than asked for; only that many are written and
                // counted, and fft zero-pads the rest.
                int read = recorder.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IllegalStateException("read failed: " + read);
                }
                file.write(buffer, 0, read);
                dataSize += read;
                handler.onFftDataCapture(fft(buffer, read));
            }
        } catch (IOException e) {
            // Only the file writes throw IOException here, so this is a save error; every other
            // failure in the loop is a RuntimeException and counts as a recording error.
            saveError = true;
        } catch (RuntimeException e) {
            recordingError = true;
        } finally {
            if (recorder != null) {
                // stop is called only while recording, because the loop may have failed before
                // startRecording; release runs in every case.
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
        }
        // The header is written even after an error, so whatever audio was captured remains a
        // complete WAV, and try-with-resources closes the file either way.
        try (RandomAccessFile written = file) {
            written.seek(0);
            written.write(header(dataSize));
        } catch (IOException e) {
            saveError = true;
        }
        if (saveError) {
            handler.onRecordSaveError();
        } else if (recordingError) {
            handler.onRecordingError();
        } else {
            handler.onRecordSuccess();
        }
    }

    /**
     * Ends the recording loop and returns once the file is complete.
     */
    public void stopRecording() {
        // Must not be called from this thread, for example from a handler callback, because join
        // would then wait on itself forever.
        recording = false;
        try {
            // join returns only after run has written the header and reported the outcome.
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; in that case the method may return before the file is
            // complete.
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] header(int dataSize) {
        byte[] header = new byte[HEADER_BYTES];
        putAscii(header, 0, "RIFF");
        // The RIFF size counts every byte after these first 8: the 36 further header bytes plus
        // the data.
        putLittleEndian(header, 4, 36 + dataSize, 4);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        // 16 is the length of the fmt chunk body for plain PCM.
        putLittleEndian(header, 16, 16, 4);
        putLittleEndian(header, 20, 1, 2); // PCM
        putLittleEndian(header, 22, 1, 2); // mono
        putLittleEndian(header, 24, SAMPLE_RATE, 4);
        // 44100 samples a second times 2 bytes gives 88,200 bytes a second.
        putLittleEndian(header, 28, SAMPLE_RATE * 2, 4); // byte rate
        putLittleEndian(header, 32, 2, 2); // block align
        putLittleEndian(header, 34, 16, 2); // bits per sample
        putAscii(header, 36, "data");
        putLittleEndian(header, 40, dataSize, 4);
        return header;
    }

    private static void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putLittleEndian(byte[] target, int offset, int value, int size) {
        for (int i = 0; i < size; i++) {
            // Example: 44100 (0xAC44) with size 4 gives the bytes 0x44, 0xAC, 0x00, 0x00.
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * FFT of the first FFT_SIZE samples (zero-padded): byte 0 holds the real part of bin 0, byte
     * 1 that of bin FFT_SIZE / 2, then bytes 2k and 2k + 1 the real and imaginary parts of bin k.
     */
    private static byte[] fft(byte[] pcm, int length) {
        double[] re = new double[FFT_SIZE];
        double[] im = new double[FFT_SIZE];
        for (int i = 0; i < FFT_SIZE && 2 * i + 1 < length; i++) {
            // Little-endian sample: the masked low byte plus the sign-carrying high byte, cast to
            // short and scaled into [-1, 1). A trailing odd byte is left out.
            re[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) / 32768.0;
        }
        // Bit-reversal reorder: j tracks i's bit-reversed index through a reversed increment, so i
        // = 1 pairs with j = 512. Only re is swapped, because im is still all zero.
        for (int i = 1, j = 0; i < FFT_SIZE; i++) {
            int bit = FFT_SIZE >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double swap = re[i];
                re[i] = re[j];
                re[j] = swap;
            }
        }
        // Iterative radix-2 butterflies, for block lengths 2, 4, up to 1024, with twiddle factor
        // e^(-2πik/len).
        for (int len = 2; len <= FFT_SIZE; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int k = 0; k < len / 2; k++) {
                double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                for (int i = 0; i < FFT_SIZE; i += len) {
                    int a = i + k, b = i + k + len / 2;
                    double vr = re[b] * wr - im[b] * wi;
                    double vi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - vr;
                    im[b] = im[a] - vi;
                    re[a] += vr;
                    im[a] += vi;
                }
            }
        }
        byte[] out = new byte[FFT_SIZE];
        // For real input, bins 0 and FFT_SIZE / 2 have no imaginary part, so their real parts fill
        // the first two bytes.
        out[0] = toByte(re[0]);
        out[1] = toByte(re[FFT_SIZE / 2]);
        for (int k = 1; k < FFT_SIZE / 2; k++) {
            out[2 * k] = toByte(re[k]);
            out[2 * k + 1] = toByte(im[k]);
        }
        return out;
    }

    // A full-scale sine gives a bin of FFT_SIZE / 2, scaled to the byte's full range.
    private static byte toByte(double value) {
        // Example: a bin of 512 gives 512 * 256 / 1024 = 128, which is clamped to 127; anything
        // below -128 is clamped to -128.
        return (byte) Math.max(-128, Math.min(127, Math.round(value * 256 / FFT_SIZE)));
    }
}
