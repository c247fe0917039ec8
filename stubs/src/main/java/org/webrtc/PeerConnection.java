package org.webrtc;

/**
 * Stand-in for the WebRTC build's peer connection. There is no remote peer here, so the observer
 * is never called; it keeps which local stream is sent and whether its camera track is chosen.
 */
public class PeerConnection {
    public interface Observer {
        void onAddStream(MediaStream stream);

        void onAddStream(MediaStream stream, String uid);

        void onRemoveStream(MediaStream stream);

        void onAddTrack(MediaStream[] mediaStreams);

        void onRenegotiationNeeded();
    }

    private final Observer observer;
    private MediaStream sending;
    private boolean cameraTrackChosen;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void switchVideoTrack(MediaStream stream, boolean cameraTrack) {
        cameraTrackChosen = cameraTrack;
    }

    /** type 1 sends the camera or screen, 2 a media file. */
    public void startSendLocalVideo(MediaStream stream, int type) {
        stopSendLocalVideo();
        sending = stream;
        stream.sendType = type;
    }

    public void stopSendLocalVideo() {
        if (sending != null) {
            sending.sendType = 0;
            sending = null;
        }
    }

    public void dispose() {
        stopSendLocalVideo();
    }
}
