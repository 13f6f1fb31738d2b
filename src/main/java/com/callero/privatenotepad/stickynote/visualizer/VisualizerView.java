/*
 * Holds the latest FFT byte array and, on each draw, passes it with a rectangle covering the whole
 * view to every added renderer in the order they were added. updateVisualizerFFT keeps the
 * caller's array itself rather than a copy and only invalidates, so the renderers run on the next
 * draw pass; until the first array arrives nothing is drawn.
 */
package com.callero.privatenotepad.stickynote.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the latest FFT bytes (Visualizer's layout) through its renderers.
 */
public class VisualizerView extends View {

    private final ArrayList<BarGraphRenderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private byte[] fftBytes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(BarGraphRenderer renderer) {
        renderers.add(renderer);
    }

    public void updateVisualizerFFT(byte[] bytes) {
        fftBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fftBytes == null) {
            return;
        }
        // The one Rect is reused and reset on every draw, so renderers always get the view's
        // current size without an allocation per frame.
        rect.set(0, 0, getWidth(), getHeight());
        for (BarGraphRenderer renderer : renderers) {
            renderer.render(canvas, fftBytes, rect);
        }
    }
}
