package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the WebRTC build's view: a SurfaceView that keeps the feed it shows and how it
 * draws it (scaling, mirror, beautify).
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private Object feed;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean beautify;
    private float beautifyLevel;
    private boolean released;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    @Override
    public void attach(Object feed) {
        this.feed = feed;
    }

    @Override
    public void detach(Object feed) {
        if (this.feed == feed) {
            this.feed = null;
        }
    }

    public void release() {
        feed = null;
        released = true;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void enableBeautify(boolean enabled) {
        beautify = enabled;
    }

    public void setBeautify(float level) {
        beautifyLevel = level;
    }

    /** The VideoTrack or ViewRenderer whose frames this view shows, or null. */
    public Object getFeed() {
        return feed;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isBeautify() {
        return beautify;
    }

    public float getBeautifyLevel() {
        return beautifyLevel;
    }

    public boolean isReleased() {
        return released;
    }
}
