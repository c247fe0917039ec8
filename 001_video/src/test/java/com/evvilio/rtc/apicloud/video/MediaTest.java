/*
 * Checks file playback by slot index: start, pause, seek, mute, volume, looping and audio track
 * choice. The playing helper registers a 1000 ms file on the phone, listens for stop events and
 * starts the file in slot 1 with a given cycle count. Every position a test expects follows from
 * the main-thread time moved forward with Host.pass.
 */
package com.evvilio.rtc.apicloud.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.ViewRenderer;

/** Media files and their audio tracks (jobs 15-16). */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static final String STOP_EVENT = "mediaStopListener";

    /**
     * The file must be registered through Host.media first; a path without that registration is
     * refused.
     */
    private static Host playing(String path, int cycle) throws Exception {
        Host.media(path, 1000);
        Host host = new Host("app");
        host.listen(STOP_EVENT);
        assertTrue(host.status("startPlayMedia", "{\"path\":\"" + path + "\",\"index\":1,\"cycle\":" + cycle
                + ",\"mediaView\":{\"fixedOn\":\"media\"}}"));
        return host;
    }

    /**
     * Reads one integer field from a call made against slot 1.
     */
    private static int value(Host host, String call, String key) throws Exception {
        return host.call(call, "{\"index\":1}").getInt(key);
    }

    @Test
    public void aFilePlaysPausesSeeksAndStops() throws Exception {
        Host host = playing("/sdcard/a.mp4", 1);
        // Playback renders into the media view through a ViewRenderer feed.
        assertTrue(host.view("media").getFeed() instanceof ViewRenderer);
        // Slot 1 is busy, so a second start there is refused.
        assertFalse(host.status("startPlayMedia", "{\"path\":\"/sdcard/a.mp4\",\"index\":1}"));
        assertEquals(1000, value(host, "getPlayMediaTotalDuration", "duration"));
        host.pass(300);
        assertTrue(host.status("pausePlayMedia", "{\"paused\":true,\"index\":1}"));
        host.pass(300);
        // Only unpaused time counts: 300 ms played, then 300 ms paused, gives position 300.
        assertEquals(300, value(host, "getPlayMediaCurrentPosition", "position"));
        assertTrue(host.status("setPlayMediaPosition", "{\"position\":800,\"index\":1}"));
        // A seek past the 1000 ms length is refused.
        assertFalse(host.status("setPlayMediaPosition", "{\"position\":1200,\"index\":1}"));
        assertTrue(host.status("pausePlayMedia", "{\"paused\":false,\"index\":1}"));
        assertTrue(host.status("mutePlayMedia", "{\"muted\":true,\"index\":1}"));
        assertTrue(host.status("adjustPlayMediaVolume", "{\"volume\":50,\"index\":1}"));
        // Volume goes up to 100; 120 is refused.
        assertFalse(host.status("adjustPlayMediaVolume", "{\"volume\":120,\"index\":1}"));
        host.pass(100);
        // Seek to 800, resume, and 100 ms later the position is 800 + 100 = 900; muting does not
        // stop the clock.
        assertEquals(900, value(host, "getPlayMediaCurrentPosition", "position"));
        assertTrue(host.status("stopPlayMedia", "{\"index\":1}"));
        // stopPlayMedia emits one stop event with the path and index; org.json writes each slash
        // as \/.
        assertEquals("[{\"path\":\"\\/sdcard\\/a.mp4\",\"index\":1}]", host.events(STOP_EVENT).toString());
    }

    @Test
    public void aFilePlaysItsCycleCountThenStops() throws Exception {
        Host host = playing("/sdcard/b.mp3", 2);
        host.pass(1500);
        // With cycle 2, 1500 ms is 500 ms into the second run.
        assertEquals(500, value(host, "getPlayMediaCurrentPosition", "position"));
        host.pass(600);
        // By 2100 ms both runs have finished and exactly one stop event has arrived.
        assertEquals(1, host.events(STOP_EVENT).size());

        // Cycle -1 loops without end: 5500 ms is 500 ms into the sixth run, and no stop event is
        // sent.
        host = playing("/sdcard/b.mp3", -1);
        host.pass(5500);
        assertEquals(500, value(host, "getPlayMediaCurrentPosition", "position"));
        assertEquals(0, host.events(STOP_EVENT).size());
    }

    @Test
    public void anIndexWithoutAPlayerIsRefused() throws Exception {
        Host host = new Host("app");
        // With nothing in slot 3, controls are refused and queries give -1 or an empty list
        // instead of failing.
        assertFalse(host.status("stopPlayMedia", "{\"index\":3}"));
        assertFalse(host.status("pausePlayMedia", "{\"paused\":true,\"index\":3}"));
        assertFalse(host.status("startPlayMedia", "{\"path\":\"/sdcard/missing.mp4\",\"index\":3}"));
        assertEquals(-1, host.call("getPlayMediaTotalDuration", "{\"index\":3}").getInt("duration"));
        assertEquals(-1, host.call("getPlayingAudioTrackId", "{\"index\":3}").getInt("trackId"));
        assertEquals(0, host.call("getAvailableAudioTrackIds", "{\"index\":3}").getJSONArray("trackIds").length());
    }

    @Test
    public void onlyTheFilesAudioTracksCanBeSelected() throws Exception {
        Host host = playing("/sdcard/c.mp4", 1);
        // Host.media puts video at track 0 and audio at 1 and 2, so only 1 and 2 are listed, and
        // playback starts on 1.
        assertEquals("[1,2]", host.call("getAvailableAudioTrackIds", "{\"index\":1}").getJSONArray("trackIds").toString());
        assertEquals(1, value(host, "getPlayingAudioTrackId", "trackId"));
        // Track 0 is the video track, so selecting it is refused.
        assertFalse(host.status("setAudioTrackId", "{\"audioTrackId\":0,\"index\":1}"));
        assertTrue(host.status("setAudioTrackId", "{\"audioTrackId\":2,\"index\":1}"));
        assertEquals(2, value(host, "getPlayingAudioTrackId", "trackId"));
    }
}
