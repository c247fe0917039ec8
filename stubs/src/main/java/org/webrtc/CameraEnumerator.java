/*
 * Camera listing, capturer creation and torch calls.
 */
package org.webrtc;

/** Stand-in for the WebRTC build's camera enumerator. */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);

    boolean enableCameraTorchOn(boolean enabled);
}
