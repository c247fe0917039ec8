package org.webrtc;

/**
 * Stand-in for the WebRTC build's video capturer (no device is driven here): it keeps whether
 * capture runs and the format it was started at.
 */
public abstract class VideoCapturer {
    private boolean capturing;
    private int width;
    private int height;
    private int fps;

    public void startCapture(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        capturing = true;
    }

    public void stopCapture() throws InterruptedException {
        capturing = false;
    }

    public void dispose() {
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }
}
