package org.webrtc;

/** Stand-in for the WebRTC build's ContextUtils: it keeps the encoder's frame rate. */
public class ContextUtils {
    private static int encoderFps;

    public static void setEncoderFPS(int fps) {
        encoderFps = fps;
    }
}
