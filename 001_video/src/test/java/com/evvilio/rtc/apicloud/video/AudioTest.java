/*
 * Drives the module's audio calls through Host and checks what JavaScript gets back: status
 * replies and volume events. The reporting helper sets the microphone's amplitude before it builds
 * the host, joins a channel and asks for a volume report every 100 ms. Each test then moves the
 * main-thread clock forward with pass and reads the collected reports through volumes.
 */
package com.evvilio.rtc.apicloud.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local audio, playback audio and volume reports (jobs 5-7). */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private static final String VOLUME_EVENT = "audioVolumeIndicationListener";

    /**
     * The microphone source is set first, so it is in place before joinChannel, which starts the
     * microphone, runs.
     */
    private static Host reporting(int amplitude) throws Exception {
        Host.microphoneHears(amplitude);
        Host host = new Host("app");
        host.listen(VOLUME_EVENT);
        host.call("joinChannel", "{\"channelId\":\"room\",\"userId\":\"u1\"}");
        host.call("enableAudioVolumeIndication", "{\"interval\":100}");
        return host;
    }

    /**
     * Returns totalVolume from each volume event in arrival order; the events are rebuilt from
     * Host.received on each call, so the list holds every report since the host was made.
     */
    private static List<Integer> volumes(Host host) throws Exception {
        List<Integer> volumes = new ArrayList<>();
        for (JSONObject event : host.events(VOLUME_EVENT)) {
            volumes.add(event.getInt("totalVolume"));
        }
        return volumes;
    }

    @Test
    public void localAudioIsMeasuredScaledAndMuted() throws Exception {
        Host host = reporting(8000);
        host.pass(100);
        JSONObject event = host.events(VOLUME_EVENT).get(0);
        // Amplitude 8000 reads as 62, and the only local user, u1, gets the same value in
        // volumeInfo.
        assertEquals(62, event.getInt("totalVolume"));
        assertEquals("[{\"uid\":\"u1\",\"volume\":62}]", event.getString("volumeInfo"));
        // A recording volume of 50 halves the next report, 62 * 50 / 100 = 31; 101 is out of range
        // and refused.
        assertTrue(host.status("adjustRecordingSignalVolume", "{\"volume\":50}"));
        assertFalse(host.status("adjustRecordingSignalVolume", "{\"volume\":101}"));
        host.pass(100);
        assertTrue(host.status("muteLocalAudioStream", "{\"muted\":true}"));
        host.pass(100);
        assertTrue(host.status("muteLocalAudioStream", "{\"muted\":false}"));
        assertTrue(host.status("stopLocalAudio", "{}"));
        // A second stop is refused because audio is already stopped.
        assertFalse(host.status("stopLocalAudio", "{}"));
        host.pass(100);
        // One report per 100 ms pass: 62 at full gain, 31 at half gain, 0 while muted, and 0 after
        // stopLocalAudio even though the mute was lifted.
        assertEquals(List.of(62, 31, 0, 0), volumes(host));
    }

    @Test
    public void aLouderSourceReadsHigherAtEachInterval() throws Exception {
        Host host = reporting(16000);
        host.pass(350);
        // Double the amplitude gives double the reading, 124 = 2 * 62; 350 ms holds reports at
        // 100, 200 and 300 ms only.
        assertEquals(List.of(124, 124, 124), volumes(host));
        // Interval 0 switches the reports off, so the count stays at three after another 500 ms.
        assertTrue(host.status("enableAudioVolumeIndication", "{\"interval\":0}"));
        host.pass(500);
        assertEquals(3, volumes(host).size());
    }

    @Test
    public void joinStartsTheMicrophoneAndLeaveStopsIt() throws Exception {
        Host host = new Host("app");
        host.call("joinChannel", "{\"channelId\":\"room\",\"userId\":\"u1\"}");
        // joinChannel already started the microphone, so a second start is refused; after
        // leaveChannel it is off and can start again.
        assertFalse(host.status("startLocalAudio", "{}"));
        host.call("leaveChannel", "{}");
        assertTrue(host.status("startLocalAudio", "{}"));
        host.call("stopLocalAudio", "{}");
        // With enableMic false the join leaves the microphone off, so startLocalAudio then
        // succeeds.
        host.call("joinChannel", "{\"channelId\":\"room\",\"userId\":\"u1\",\"enableMic\":false}");
        assertTrue(host.status("startLocalAudio", "{}"));
    }

    @Test
    public void playbackSettingsAndSpeakerphone() throws Exception {
        Host host = new Host("app");
        assertTrue(host.status("adjustPlaybackSignalVolume", "{\"volume\":90}"));
        // Playback volume above 100 is refused, and muting a remote stream needs a userId.
        assertFalse(host.status("adjustPlaybackSignalVolume", "{\"volume\":150}"));
        assertTrue(host.status("muteRemoteAudioStream", "{\"userId\":\"bob\",\"muted\":true}"));
        assertFalse(host.status("muteRemoteAudioStream", "{\"muted\":true}"));
        assertTrue(host.status("setEnableSpeakerphone", "{\"enabled\":true}"));
        // The speakerphone setting reaches Android's AudioManager, read back here from the
        // application's audio service.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
    }
}
