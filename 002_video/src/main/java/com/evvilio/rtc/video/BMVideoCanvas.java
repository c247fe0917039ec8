package com.evvilio.rtc.video;

import android.view.SurfaceView;

/**
 * A view and how it shows a user's video. renderMode 1 fills the view (cropping the video), 2 fits
 * the video into it.
 */
public class BMVideoCanvas {
    public SurfaceView view;
    public int renderMode;
    public String uid;

    public BMVideoCanvas(SurfaceView view, int renderMode, String uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
