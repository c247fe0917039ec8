/*
 * Callbacks the application implements to hear the engine's results, each posted rather than
 * returned from the call that caused it.
 */
package com.evvilio.rtc;

import java.util.List;

/** The engine's events, delivered on the main thread. */
public interface IBMediaEventHandler {
    void onJoinChannelSuccess(String channel, String uid);

    void onJoinChannelFailed(int reason);

    void onConnectionLost();

    void onLeaveChannel(int reason);

    void onForceKickOutChannel(int reason);

    void onFirstRemoteVideoFrameSizeChanged(String uid, int width, int height);

    /**
     * volumeInfo is a JSON array of uid and volume entries; BMediaKit sends one, for the local
     * user, with totalVolume equal to it, 0 to 255.
     */
    void onAudioVolumeIndication(String volumeInfo, int totalVolume);

    void onUserJoinedNotice(List<String> uids);

    void onUserOfflineNotice(List<String> uids);

    void onMediaStop(int index, String path);

    void onWarning(int warn);

    void onError(int err);

    void onLivePlayStatus(int status);

    void onLivePublishStatus(int status);

    /**
     * status 1 when the preview starts, 0 when it stops.
     */
    void onLocalVideoSourceChanged(int type, int status);

    void onUserSubStreamNotice(String uid, int status);

    void onLiveTranscodingStatus(int status);
}
