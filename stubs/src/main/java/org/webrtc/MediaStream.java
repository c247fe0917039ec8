/*
 * Keeps video tracks in a plain list, linking each back here.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WebRTC build's MediaStream. */
public class MediaStream {
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String label;
    int sendType;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(VideoTrack track) {
        track.stream = this;
        return videoTracks.add(track);
    }

    public boolean removeTrack(VideoTrack track) {
        track.stream = null;
        return videoTracks.remove(track);
    }

    @Override
    public String toString() {
        return "MediaStream " + label + " with " + videoTracks.size() + " video tracks";
    }
}
