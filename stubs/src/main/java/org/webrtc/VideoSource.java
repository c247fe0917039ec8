package org.webrtc;

/** Stand-in for the WebRTC build's VideoSource: the capturer that feeds it. */
public class VideoSource {
    private VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    public VideoCapturer getCapturer() {
        return capturer;
    }

    public void dispose() {
        capturer = null;
    }
}
