package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WebRTC build's VideoTrack: its source, the views it feeds, and its stream. */
public class VideoTrack {
    private final String id;
    private final VideoSource source;
    private final List<VideoRenderer> renderers = new ArrayList<>();
    private boolean enabled = true;
    MediaStream stream;

    VideoTrack(String id, VideoSource source) {
        this.id = id;
        this.source = source;
    }

    public String id() {
        return id;
    }

    public VideoSource getSource() {
        return source;
    }

    public boolean enabled() {
        return enabled;
    }

    /** How the stream that holds this track is sent: 0 when it is not. */
    public int sendType() {
        return stream == null ? 0 : stream.sendType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
        renderer.attach(this);
    }

    /** Detaches every view this track feeds. */
    public void removeRenderer() {
        for (VideoRenderer renderer : renderers) {
            renderer.detach(this);
        }
        renderers.clear();
    }

    public void dispose() {
        removeRenderer();
    }
}
