package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

/** Stand-in for the WebRTC build's screen capturer, made from the user's MediaProjection grant. */
public class ScreenCapturerAndroid extends VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }
}
