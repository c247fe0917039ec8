/*
 * Checks the engine's life cycle and the channel calls through Host replies and events. Without an
 * appId feature value the calls get no reply until initialize supplies one, and onClean ends both
 * the channel and the engine. Join and leave emit one event per registered listener, the settings
 * calls accept only listed values, and printLog writes to Android's log.
 */
package com.evvilio.rtc.apicloud.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvilio.rtc.video.VideoInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Engine start and end, channel settings, join and leave, SDK version, listeners (jobs 1-4, 17). */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Join arguments with both a channel and a user, used wherever a join must succeed.
     */
    private static final String JOIN = "{\"channelId\":\"room\",\"userId\":\"u1\"}";

    @Test
    public void engineStartsFromTheAppIdAndEndsOnClean() throws Exception {
        // Host(null) sets no appId, so the engine is not started: calls get no reply and no views
        // are added to the page.
        Host host = new Host(null);
        assertNull(host.call("getSdkVersion", "{}"));
        assertNull(host.call("startScreenCapture", "{\"view\":{\"fixedOn\":\"screen\"}}"));
        assertNull(host.call("startPlayMedia", "{\"path\":\"/sdcard/a.mp4\",\"mediaView\":{\"fixedOn\":\"media\"}}"));
        assertEquals(0, host.page.getChildCount());
        // initialize supplies the appId, after which SDK version 100 is reported.
        host.call("initialize", "{\"appId\":\"app\"}");
        assertEquals(100, host.call("getSdkVersion", "{}").getInt("version"));

        host = new Host("app");
        host.listen("leaveChannelListener");
        host.call("setupLocalVideo", "{\"localView\":{\"fixedOn\":\"local\"}}");
        assertTrue(host.status("joinChannel", JOIN));
        // onClean on a joined host emits one leave event, removes the local view and ends the
        // engine, so getSdkVersion gets no reply again; pass(0) runs what was posted to the main
        // thread.
        host.module.onClean();
        host.pass(0);
        assertEquals(1, host.events("leaveChannelListener").size());
        assertEquals(0, host.page.getChildCount());
        assertNull(host.call("getSdkVersion", "{}"));
        // Two closes in a row are expected to finish without throwing.
        VideoInstance.getInstance().close();
        VideoInstance.getInstance().close();
    }

    @Test
    public void settingsTakeKnownValuesOnly() throws Exception {
        Host host = new Host("app");
        assertTrue(host.status("setChannelProfile", "{\"profile\":\"liveLook\"}"));
        assertFalse(host.status("setChannelProfile", "{\"profile\":\"karaoke\"}"));
        assertTrue(host.status("setVideoConferenceProfile", "{\"profile\":\"mcu\"}"));
        assertFalse(host.status("setAudioConferenceProfile", "{\"profile\":\"p2p\"}"));
        // Layout values stop at 6; 7 is refused.
        assertTrue(host.status("setVideoLayout", "{\"value\":6}"));
        assertFalse(host.status("setVideoLayout", "{\"value\":7}"));
        assertTrue(host.status("setMediaProfile", "{\"audioProfile\":\"musicStandard\",\"videoProfile\":\"1080P\"}"));
        // An unknown audioProfile fails the whole call, even with no videoProfile given.
        assertFalse(host.status("setMediaProfile", "{\"audioProfile\":\"loud\"}"));
    }

    @Test
    public void joinAndLeaveReportTheChannelOnce() throws Exception {
        Host host = new Host("app");
        host.listen("joinChannelSuccessListener", "leaveChannelListener");
        // With no userId in the arguments and none set beforehand, the join gets no reply at all.
        assertNull(host.call("joinChannel", "{\"channelId\":\"room\"}"));
        // Leaving before any join is refused.
        assertFalse(host.status("leaveChannel", "{}"));
        assertTrue(host.status("setJoinChannelUserId", "{\"userId\":\"u9\"}"));
        // The userId in the join arguments wins over the one from setJoinChannelUserId: the event
        // reports u1, not u9.
        assertTrue(host.status("joinChannel", JOIN));
        // A second join while joined is refused and emits no second event.
        assertFalse(host.status("joinChannel", JOIN));
        JSONObject joined = host.events("joinChannelSuccessListener").get(0);
        assertEquals("room", joined.getString("channelId"));
        assertEquals("u1", joined.getString("uid"));
        assertEquals(1, host.events("joinChannelSuccessListener").size());

        assertTrue(host.status("leaveChannel", "{}"));
        // A plain leave reports reason 0, and afterward the same channel can be joined again.
        assertEquals(0, host.events("leaveChannelListener").get(0).getInt("reason"));
        assertTrue(host.status("joinChannel", JOIN));
    }

    @Test
    public void listenersGetEventsUntilRemoved() throws Exception {
        Host host = new Host("app");
        // Registering one name twice delivers each of its events twice.
        host.listen("joinChannelSuccessListener", "joinChannelSuccessListener", "leaveChannelListener");
        host.call("joinChannel", JOIN);
        assertEquals(2, host.events("joinChannelSuccessListener").size());
        // Removing by name drops both registrations, so the rejoin adds no events and the count
        // stays at 2.
        host.call("removeEventListener", "{\"name\":\"joinChannelSuccessListener\"}");
        host.call("leaveChannel", "{}");
        host.call("joinChannel", JOIN);
        assertEquals(2, host.events("joinChannelSuccessListener").size());
        assertEquals(1, host.events("leaveChannelListener").size());
        // After removeAllEventListeners the leave emits nothing.
        host.call("removeAllEventListeners", "{}");
        host.call("leaveChannel", "{}");
        assertEquals(1, host.events("leaveChannelListener").size());

        host.call("printLog", "{\"name\":\"hello\"}");
        // printLog writes the name field to Android's log under the tag mapleRTC.
        assertEquals("hello", ShadowLog.getLogsForTag("mapleRTC").get(0).msg);
    }
}
