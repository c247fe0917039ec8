package org.webrtc;

/** Stand-in for the WebRTC build's VideoRenderer: it joins a feed of frames to a view. */
public class VideoRenderer {
    /** A view that shows one feed's frames at a time. */
    public interface Callbacks {
        void attach(Object feed);

        /** Stops showing the feed, if it is the one shown. */
        void detach(Object feed);
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    void attach(Object feed) {
        if (callbacks != null) {
            callbacks.attach(feed);
        }
    }

    void detach(Object feed) {
        if (callbacks != null) {
            callbacks.detach(feed);
        }
    }

    /** Nothing native is held by this stand-in. */
    public void dispose() {
    }
}
