package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WebRTC build's movie renderer, which draws a media file or a remote user's
 * decoded video into views.
 */
public class ViewRenderer {
    private final List<VideoRenderer> renderers = new ArrayList<>();

    public boolean addRenderer(VideoRenderer renderer) {
        if (renderer.callbacks == null) {
            return false;
        }
        renderers.add(renderer);
        renderer.attach(this);
        return true;
    }

    /** Draws the user's video into the renderer's view; method is the view's render mode. */
    public boolean addRenderer(VideoRenderer renderer, String uid, int method) {
        return addRenderer(renderer);
    }

    public void dispose() {
        for (VideoRenderer renderer : renderers) {
            renderer.detach(this);
        }
        renderers.clear();
    }
}
