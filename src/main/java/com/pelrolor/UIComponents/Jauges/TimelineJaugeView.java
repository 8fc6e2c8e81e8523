/*
 * Hosts a timeline renderer on a translucent OpenGL ES 2 surface that redraws only on request.
 * Progress values are appended to the timeline and trigger a redraw, while start and stop toggle
 * the timeline's running state, which reset checks before clearing.
 */
package com.pelrolor.UIComponents.Jauges;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class TimelineJaugeView extends GLSurfaceView {
    private final TimelineJaugeRenderer renderer;

    public TimelineJaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        renderer = new TimelineJaugeRenderer();
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    /**
     * Null checks guard both the renderer and its timeline; each value is appended, not replaced.
     */
    public void setProgress(float values) {
        if (renderer!=null) {
            if (renderer.getTimeline()!=null) {
                renderer.getTimeline().addValue(values);
                requestRender();
            }
        }
    }
    /**
     * Clearing is skipped while the timeline is running, so values collected during a run survive
     * a reset call made mid-run.
     */
    public void reset(){
        if(!renderer.getTimeline().isRunning()){
            renderer.getTimeline().getValues().clear();
            renderer.reset();
            requestRender();
        }
    }
    public void start(){
        if (renderer!=null) {
            if (renderer.getTimeline() != null) {
                renderer.getTimeline().start();
            }
        }
    }
    public void stop(){
        if (renderer!=null) {
            if (renderer.getTimeline() != null) {
                renderer.getTimeline().stop();
            }
        }
    }

}
