package com.evvilio.rtc.apicloud.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;

import com.evvilio.rtc.ScreenCaptureActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.webrtc.SurfaceViewRenderer;

/**
 * Plays the hybrid-app host under Robolectric, which stands in for the phone: the page with the
 * module on it, JavaScript's calls and what JavaScript receives, and the phone's part.
 */
class Host {
    final UZWebView page;
    final mapleRTC module;
    /** What JavaScript received, one "NAME json" line each: NAME is the call for a reply, the event for an event. */
    final List<String> received = new ArrayList<>();
    private JSONObject reply;

    Host(String appId) {
        page = new UZWebView(RuntimeEnvironment.getApplication());
        if (appId != null) {
            page.setFeatureValue("mapleRTC", "appId", appId);
        }
        module = new mapleRTC(page);
    }

    /** Calls jsmethod_NAME as the host does, lets the main thread run, and returns the reply, or null. */
    JSONObject call(String name, String arguments) throws Exception {
        reply = null;
        String label = name.equals("addEventListener") ? new JSONObject(arguments).optString("name") : name;
        UZModuleContext context = new UZModuleContext(arguments, (json, release) -> {
            received.add(label + " " + json);
            if (release) {
                reply = json;
            }
        });
        mapleRTC.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, context);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    boolean status(String name, String arguments) throws Exception {
        return call(name, arguments).getBoolean("status");
    }

    void listen(String... events) throws Exception {
        for (String event : events) {
            call("addEventListener", "{\"name\":\"" + event + "\"}");
        }
    }

    List<JSONObject> events(String name) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String line : received) {
            if (line.startsWith(name + " ")) {
                events.add(new JSONObject(line.substring(name.length() + 1)));
            }
        }
        return events;
    }

    void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    SurfaceViewRenderer view(String fixedOn) {
        return (SurfaceViewRenderer) page.findViewWithTag(fixedOn);
    }

    /** The phone's cameras, facing as Camera.CameraInfo numbers it. */
    static void cameras(int... facings) {
        for (int i = 0; i < facings.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[i];
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    /** The phone's microphone hears a square wave of this amplitude. */
    static void microphoneHears(int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                return sizeInShorts;
            }
        });
    }

    /** A file on the phone: its length, and a video track followed by two audio tracks. */
    static void media(String path, int durationMs) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[0]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[0]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
    }

    /** The user answers the screen capture request, if one was made; false when none was. */
    boolean answerScreenCapture(boolean grant) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null || !ScreenCaptureActivity.class.getName().equals(started.getComponent().getClassName())) {
            return false;
        }
        Activity activity = Robolectric.buildActivity(ScreenCaptureActivity.class, started).create().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        return true;
    }
}
