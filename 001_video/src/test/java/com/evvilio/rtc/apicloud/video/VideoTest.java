/*
 * Checks video views on the page, the camera behind the local preview, picture settings and the
 * send and mute calls. Views are found by their fixedOn tag, and a view's feed shows what drives
 * it: for the local view a VideoTrack whose source holds the camera capturer, for remote and media
 * views a ViewRenderer. Camera switches finish on VideoInstance's thread, so those checks poll
 * with await rather than asserting right after the call. Host.cameras decides which cameras the
 * phone has.
 */
package com.evvilio.rtc.apicloud.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.evvilio.rtc.video.VideoInstance;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;
import org.webrtc.ViewRenderer;

/** Video views, camera, picture, sending and receiving video (jobs 8-11). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Camera.CameraInfo facing values passed to Host.cameras to define the phone's cameras.
     */
    private static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * setupLocalVideo arguments that place the local view under the tag local.
     */
    private static final String LOCAL = "{\"localView\":{\"fixedOn\":\"local\"}}";
    /**
     * Arguments with enabled set to true, shared by the torch and beautify calls.
     */
    private static final String TORCH = "{\"enabled\":true}";

    /**
     * Gets the capturer behind the local view: the feed is a VideoTrack whose source holds the
     * CameraVideoCapturer; with no preview running the feed is null and the getSource call throws.
     */
    private static CameraVideoCapturer camera(Host host) {
        return (CameraVideoCapturer) ((VideoTrack) host.view("local").getFeed()).getSource().getCapturer();
    }

    /** Camera switches run on VideoInstance's own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms for up to 200 tries, about two seconds, then fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void viewsAttachReplaceAndComeToFront() throws Exception {
        Host host = new Host("app");
        assertTrue(host.status("setupLocalVideo", LOCAL));
        // A new local view fills its area while keeping the aspect ratio, and is mirrored by
        // default.
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, host.view("local").getScalingType());
        assertTrue(host.view("local").isMirror());

        assertTrue(host.status("setupRemoteVideo", "{\"userId\":\"bob\",\"remoteView\":{\"fixedOn\":\"remote\"}}"));
        SurfaceViewRenderer first = host.view("remote");
        assertTrue(first.getFeed() instanceof ViewRenderer);
        // A new view for the same user releases the old view and removes it from the page.
        assertTrue(host.status("setupRemoteVideo", "{\"userId\":\"bob\",\"remoteView\":{\"fixedOn\":\"remote2\"}}"));
        assertTrue(first.isReleased());
        assertNull(host.view("remote"));
        SurfaceViewRenderer second = host.view("remote2");
        assertTrue(second.getFeed() instanceof ViewRenderer);

        host.call("bringFrameToFront", "{\"from\":\"remote2\",\"to\":\"local\"}");
        int fromLayer = ReflectionHelpers.getField(host.view("remote2"), "mRequestedSubLayer");
        int toLayer = ReflectionHelpers.getField(host.view("local"), "mRequestedSubLayer");
        // After bringFrameToFront the from view asks for a higher sublayer than the to view, so it
        // draws on top.
        assertTrue(fromLayer > toLayer);

        // With no remoteView the call removes bob's current view and still succeeds; when nothing
        // is left, a repeat gets no reply.
        assertTrue(host.status("setupRemoteVideo", "{\"userId\":\"bob\"}"));
        assertTrue(second.isReleased());
        assertNull(host.view("remote2"));
        assertNull(host.call("setupRemoteVideo", "{\"userId\":\"bob\"}"));

        // The new local view replaces local; calls that name views already gone add nothing, which
        // leaves local2 as the only child.
        assertTrue(host.status("setupLocalVideo", "{\"localView\":{\"fixedOn\":\"local2\"}}"));
        host.call("bringFrameToFront", "{\"from\":\"remote\",\"to\":\"local\"}");
        host.call("bringFrameToFront", "{\"from\":\"remote2\"}");
        assertNull(host.view("local"));
        assertNull(host.view("remote"));
        assertNull(host.view("remote2"));
        assertEquals(1, host.page.getChildCount());
    }

    @Test
    public void previewRunsTheCameraAndSwitchesIt() throws Exception {
        Host.cameras(FRONT, BACK);
        Host host = new Host("app");
        host.listen("localVideoSourceChangedListener");
        // With no running preview there is no camera to switch or to light.
        assertFalse(host.status("switchCamera", "{}"));
        assertFalse(host.status("setCameraTorchOn", TORCH));
        host.call("setupLocalVideo", LOCAL);
        assertTrue(host.status("startPreview", "{}"));
        CameraVideoCapturer camera = camera(host);
        assertTrue(camera.isCapturing());
        // The preview captures at width 480 and 15 fps, starting from the front camera.
        assertEquals(480, camera.getWidth());
        assertEquals(15, camera.getFps());
        assertTrue(camera.getDeviceName().endsWith("front"));
        assertTrue(host.status("setCameraTorchOn", TORCH));
        assertTrue(camera.isTorchOn());

        assertTrue(host.status("switchCamera", "{}"));
        // The switch finishes off the main thread, so await waits for the back camera's name.
        await(() -> camera.getDeviceName().endsWith("back"));
        assertTrue(host.status("stopPreview", "{}"));
        assertFalse(camera.isCapturing());
        // Stopping the preview releases the camera and clears the feed, after which the torch has
        // no camera.
        assertNull(host.view("local").getFeed());
        assertFalse(host.status("setCameraTorchOn", TORCH));
        // Across start, switch and stop, the listener gets exactly these two events.
        assertEquals("[{\"type\":1,\"status\":1}, {\"type\":2,\"status\":0}]",
                host.events("localVideoSourceChangedListener").toString());

        assertTrue(host.status("startPreview", "{}"));
        // A restarted preview keeps the side chosen last, the back camera.
        await(() -> camera(host).getDeviceName().endsWith("back"));
    }

    @Test
    public void cameraSwitchNeedsACameraOnTheOtherSide() throws Exception {
        Host.cameras(FRONT);
        Host host = new Host("app");
        assertTrue(host.status("startPreview", "{}"));
        // With only a front camera there is no other side, so the switch is refused; startPreview
        // works even without a local view.
        assertFalse(host.status("switchCamera", "{}"));
    }

    @Test
    public void aCameraStartNeedsACameraAndReleasesTheRunningOne() throws Exception {
        Host host = new Host("app");
        host.call("setupLocalVideo", LOCAL);
        // With no cameras on the phone, starting the front camera leaves the local view without a
        // feed.
        VideoInstance.getInstance().startFrontCamera();
        assertNull(host.view("local").getFeed());

        Host.cameras(FRONT);
        host.call("startPreview", "{}");
        CameraVideoCapturer running = camera(host);
        // Starting again stops the running capturer and puts a new, capturing one in the feed.
        VideoInstance.getInstance().startFrontCamera();
        assertFalse(running.isCapturing());
        assertTrue(camera(host).isCapturing());
    }

    @Test
    public void pictureSettingsActOnTheLocalView() throws Exception {
        Host host = new Host("app");
        // Beautify needs a local view to act on.
        assertFalse(host.status("enableBeautify", TORCH));
        host.call("setupLocalVideo", LOCAL);
        assertTrue(host.status("enableBeautify", TORCH));
        assertTrue(host.status("setBeautifyLevel", "{\"level\":0.5}"));
        // A level of 2 is refused; 0.5 is stored on the view as given.
        assertFalse(host.status("setBeautifyLevel", "{\"level\":2}"));
        // Turning front mirroring off clears the mirror flag that setupLocalVideo set.
        assertTrue(host.status("enableFrontOutputMirror", "{\"enabled\":false}"));
        SurfaceViewRenderer view = host.view("local");
        assertTrue(view.isBeautify());
        assertEquals(0.5f, view.getBeautifyLevel(), 0);
        assertFalse(view.isMirror());
    }

    @Test
    public void localVideoIsSentUntilMutedAndRemoteMutesNeedAUser() throws Exception {
        Host.cameras(FRONT);
        Host host = new Host("app");
        host.call("setupLocalVideo", LOCAL);
        host.call("startPreview", "{}");
        VideoTrack track = (VideoTrack) host.view("local").getFeed();
        assertTrue(host.status("muteLocalVideoStream", "{\"muted\":false}"));
        // Unmuted local video has sendType 1; muting sets it to 0.
        assertEquals(1, track.sendType());
        assertTrue(host.status("muteLocalVideoStream", "{\"muted\":true}"));
        assertEquals(0, track.sendType());

        assertTrue(host.status("switchLocalVideoStream", "{\"type\":0}"));
        // Stream type 5 is refused, while 0 is accepted.
        assertFalse(host.status("switchLocalVideoStream", "{\"type\":5}"));
        assertTrue(host.status("muteRemoteVideoStream", "{\"userId\":\"bob\",\"muted\":true}"));
        // muteRemoteVideoStream2 without a userId is refused.
        assertFalse(host.status("muteRemoteVideoStream2", "{\"muted\":true}"));
    }
}
