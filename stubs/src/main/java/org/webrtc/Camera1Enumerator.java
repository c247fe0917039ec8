package org.webrtc;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WebRTC build's camera1 enumerator: it lists the device's cameras as
 * android.hardware.Camera reports them, and lights the torch of the camera that is capturing.
 */
public class Camera1Enumerator implements CameraEnumerator {
    private final List<CameraVideoCapturer> capturers = new ArrayList<>();

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < names.length; i++) {
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.endsWith("back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        CameraVideoCapturer capturer = new CameraVideoCapturer(deviceName);
        capturers.add(capturer);
        return capturer;
    }

    /** False when none of this enumerator's cameras is capturing. */
    @Override
    public boolean enableCameraTorchOn(boolean enabled) {
        for (CameraVideoCapturer capturer : capturers) {
            if (capturer.isCapturing()) {
                capturer.torch = enabled;
                return true;
            }
        }
        return false;
    }
}
