package org.webrtc;

import android.content.Context;

/**
 * Stand-in for the WebRTC build's factory: it makes the other stand-ins and gives the encoder's
 * capture format.
 */
public class PeerConnectionFactory {
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_FPS = 15;

    public static boolean initializeAndroidGlobals(Context context) {
        return context != null;
    }

    /** There is no hardware codec here, so the contexts are not used. */
    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    public ViewRenderer createVideoMovieRenderer() {
        return new ViewRenderer();
    }

    public int getVideoWidth() {
        return VIDEO_WIDTH;
    }

    public int getVideoHeight() {
        return VIDEO_HEIGHT;
    }

    public int getVideoFps() {
        return VIDEO_FPS;
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public void dispose() {
    }
}
