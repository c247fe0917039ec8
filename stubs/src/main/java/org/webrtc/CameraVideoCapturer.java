package org.webrtc;

/**
 * Stand-in for the WebRTC build's camera capturer: it keeps the camera device it reads and its
 * torch.
 */
public class CameraVideoCapturer extends VideoCapturer {
    /** The camera's events; none is reported by this stand-in. */
    public interface CameraEventsHandler {
    }

    /** Told when a switch is done; none is reported by this stand-in. */
    public interface CameraSwitchHandler {
    }

    private String deviceName;
    boolean torch;

    CameraVideoCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    public void switchCamera(CameraSwitchHandler switchHandler, String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isTorchOn() {
        return torch;
    }
}
