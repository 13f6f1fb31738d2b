package com.callero.privatenotepad.stickynote.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws FFT magnitudes as bars, one every `divisions` bins, hanging from the top or standing on
 * the bottom.
 */
public class BarGraphRenderer {

    // The largest magnitude a byte pair can hold, 2 * 128^2, in decibels.
    private static final float MAX_DB = (float) (10 * Math.log10(2 * 128 * 128));

    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    /**
     * Bin k's real and imaginary parts are bytes 2k and 2k + 1.
     */
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        int bins = fft.length / 2;
        for (int k = 0; k < bins; k += divisions) {
            float re = fft[2 * k], im = fft[2 * k + 1];
            float magnitude = re * re + im * im;
            float db = magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0;
            float height = rect.height() * db / MAX_DB;
            float x = rect.left + rect.width() * k / (float) bins;
            if (top) {
                canvas.drawLine(x, rect.top, x, rect.top + height, paint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
            }
        }
    }
}
