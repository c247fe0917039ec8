package org.webrtc;

/** Stand-in for the WebRTC build's EGL wrapper; there is no GPU here. */
public interface EglBase {
    interface Context {
    }
}
