/*
 * Callback contract the video engine uses to report initialization, connection errors and closing.
 */
package com.evvilio.rtc.video;

public interface VideoEvents {
    void onConnectionError(String description);
    void onInitSuccess();
    void onConnectionClosed();
}
