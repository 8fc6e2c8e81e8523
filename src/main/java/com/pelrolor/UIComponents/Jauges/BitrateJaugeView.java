/*
 * Wraps a gauge renderer in an OpenGL ES 2 surface that draws only on request, so each method that
 * changes the gauge calls requestRender afterwards. animateToZero walks the needle down in
 * blocking steps, and release runs that animation before releasing the gauge.
 */
package com.pelrolor.UIComponents.Jauges;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.pelrolor.euroconsumers.R;

public class BitrateJaugeView extends GLSurfaceView {
    private final BitrateJaugeRenderer renderer;

    public BitrateJaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requests a GLES 2 context with 8 bits per colour channel including alpha and a 16-bit
        // depth buffer; the translucent holder format and setZOrderOnTop let the background
        // drawable show through the gauge.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setBackgroundResource(R.drawable.jauge_background);
        setZOrderOnTop(true);
        renderer = new BitrateJaugeRenderer();
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setValue(int j, float v) {
        renderer.getGauge().setValue(j, v);
        requestRender();
    }

    /**
     * Angle updates are dropped, and no redraw is requested, while the gauge reports itself
     * locked.
     */
    public void setCurrentAngle(float v, float t) {
        if (!renderer.getGauge().isLocked()) {
            renderer.getGauge().setCurrentAngle(v, t);
            requestRender();
        }
    }

    // Steps the needle back to zero, sleeping between frames on the calling thread.
    public void animateToZero() {
        if (renderer.getGauge().isRunning()) {
            renderer.getGauge().setResetting(true);
            if (renderer.getGauge().getAngle() <= 0) {
                renderer.getGauge().setAngle(0.0f);
                renderer.getGauge().setStopped(true);
            } else {
                // Each pass lowers the angle by a fixed step and redraws; e.g. from 0.3 it goes to
                // about 0.143, then about -0.014, and the loop ends once the angle drops below
                // zero.
                while (renderer.getGauge().getAngle() >= 0) {
                    renderer.getGauge().setAngle(renderer.getGauge().getAngle() - 0.15707964f);
                    requestRender();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                renderer.setFinished(true);
                renderer.getGauge().setResetting(false);
            }
        }
    }

    public void reset() {
        renderer.setFinished(false);
        renderer.getGauge().reset();
    }

    public void release() {
        if (renderer != null) {
            if (renderer.getGauge() != null) {
                // The needle is returned to zero before the gauge is released, so release blocks
                // the caller for the length of that animation.
                animateToZero();
                renderer.getGauge().release();
            }
        }
    }
}
