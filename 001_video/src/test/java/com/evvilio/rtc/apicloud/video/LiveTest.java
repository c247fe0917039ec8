/*
 * Checks publishing to RTMP URLs, the live mix user list and screen capture. The publish calls
 * keep a set of URLs: startPublish opens the first, addPublishStreamUrl and removePublishStreamUrl
 * change the rest, and leaveChannel ends publishing just as stopPublish does. Screen capture
 * starts only after the user answers the request, which Host.answerScreenCapture plays back.
 */
package com.evvilio.rtc.apicloud.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoTrack;

/** Live publishing, mixing and screen sharing (jobs 12-14). */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Two distinct RTMP targets: URL is started first and OTHER_URL is added beside it.
     */
    private static final String URL = "{\"rtmpUrl\":\"rtmp://live.example/app/u1\"}";
    private static final String OTHER_URL = "{\"rtmpUrl\":\"rtmp://backup.example/app/u1\"}";
    private static final String SCREEN = "{\"view\":{\"fixedOn\":\"screen\"}}";

    @Test
    public void publishingKeepsDistinctUrlsAndReportsStartAndStop() throws Exception {
        Host host = new Host("app");
        host.listen("livePublishListener");
        // With no rtmpUrl nothing is published.
        assertFalse(host.status("startPublish", "{}"));
        assertTrue(host.status("startPublish", URL));
        // While publishing, startPublish refuses another URL; extra targets go through
        // addPublishStreamUrl.
        assertFalse(host.status("startPublish", OTHER_URL));
        // URL is already being published, so adding it again is refused as a duplicate.
        assertFalse(host.status("addPublishStreamUrl", URL));
        assertTrue(host.status("addPublishStreamUrl", OTHER_URL));
        assertTrue(host.status("removePublishStreamUrl", OTHER_URL));
        // A URL can be removed only once.
        assertFalse(host.status("removePublishStreamUrl", OTHER_URL));
        assertTrue(host.status("stopPublish", "{}"));
        assertFalse(host.status("stopPublish", "{}"));

        host.call("joinChannel", "{\"channelId\":\"room\",\"userId\":\"u1\"}");
        host.call("startPublish", URL);
        host.call("leaveChannel", "{}");
        // Two start and stop pairs: stopPublish ends the first, leaveChannel the second, and each
        // end is reported as status 0.
        assertEquals("[{\"status\":1}, {\"status\":0}, {\"status\":1}, {\"status\":0}]",
                host.events("livePublishListener").toString());
    }

    @Test
    public void mixingKeepsEachUserOnce() throws Exception {
        Host host = new Host("app");
        host.listen("liveTranscodingStatus");
        assertTrue(host.status("addLiveMixUser", "{\"userId\":\"u1\"}"));
        // A userId already in the mix is refused, even with a different x.
        assertFalse(host.status("addLiveMixUser", "{\"userId\":\"u1\",\"x\":240}"));
        assertTrue(host.status("addLiveMixUser", "{\"userId\":\"u2\"}"));
        assertEquals(2, host.call("getLiveMixUserCount", "{}").getInt("count"));
        // Removing an unknown user is refused and leaves the count unchanged.
        assertFalse(host.status("removeLiveMixUser", "{\"userId\":\"u3\"}"));
        assertTrue(host.status("removeLiveMixUser", "{\"userId\":\"u2\"}"));
        assertEquals(1, host.call("getLiveMixUserCount", "{}").getInt("count"));
        // A zero width is refused; a valid size emits liveTranscodingStatus with status 1.
        assertFalse(host.status("setLiveTranscoding", "{\"width\":0}"));
        assertTrue(host.status("setLiveTranscoding", "{\"width\":640,\"height\":480}"));
        assertEquals(1, host.events("liveTranscodingStatus").get(0).getInt("status"));
    }

    @Test
    public void screenIsCapturedAtHalfTheDisplayOnceGranted() throws Exception {
        Host host = new Host("app");
        // The call succeeds before the user answers; the capture itself waits for the grant.
        assertTrue(host.status("startScreenCapture", SCREEN));
        assertTrue(host.answerScreenCapture(true));
        VideoCapturer capturer = ((VideoTrack) host.view("screen").getFeed()).getSource().getCapturer();
        assertTrue(capturer instanceof ScreenCapturerAndroid);
        Display display = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The capturer runs at half the display's size by integer division, so an odd dimension
        // rounds down, at 10 fps.
        assertEquals(display.getWidth() / 2, capturer.getWidth());
        assertEquals(display.getHeight() / 2, capturer.getHeight());
        assertEquals(10, capturer.getFps());
        assertTrue(host.status("stopScreenCapture", "{}"));
        // Stopping ends the capture and clears the feed but leaves the screen view on the page.
        assertFalse(capturer.isCapturing());
        assertNull(host.view("screen").getFeed());
        Host.media("/sdcard/a.mp4", 1000);
        assertTrue(host.status("startPlayMedia", "{\"path\":\"/sdcard/a.mp4\",\"index\":1,\"mediaView\":{\"fixedOn\":\"media\"}}"));
        // Starting media playback removes the screen view from the page.
        assertNull(host.view("screen"));
    }

    @Test
    public void aDeniedScreenCaptureStartsNothing() throws Exception {
        Host host = new Host("app");
        assertTrue(host.status("startScreenCapture", SCREEN));
        assertTrue(host.answerScreenCapture(false));
        // After a denial the screen view stays on the page with no feed.
        assertNull(host.view("screen").getFeed());
    }
}
