package com.evvilio.rtc.apicloud.video;

import android.hardware.Camera;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part under Robolectric, which plays the phone. It makes the page (with
 * -DappId as the module's appId feature value, "example" unless given; empty gives none),
 * creates mapleRTC on it and runs the calls file -Dcalls (example/session.calls unless given):
 * each line "NAME {json}" calls jsmethod_NAME as the host does, "wait MS" lets MS pass, and
 * "onClean" closes the page. It prints each line and, under it, what JavaScript receives.
 * The phone has a front and a back camera, its microphone hears a steady tone, each file that a
 * call names lasts MEDIA_MS with a video and two audio tracks, and its user grants the screen
 * capture. The plain test run skips this class, as its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final int MEDIA_MS = 2000;

    @Test
    public void run() throws Exception {
        Host.cameras(Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK);
        Host.microphoneHears(8000);
        String appId = System.getProperty("appId", "example");
        Host host = new Host(appId.isEmpty() ? null : appId);
        Set<String> files = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/session.calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println(line);
            int seen = host.received.size();
            String[] call = line.split("\\s+", 2);
            String arguments = call.length > 1 ? call[1] : "{}";
            if (call[0].equals("wait")) {
                host.pass(Long.parseLong(arguments));
            } else if (call[0].equals("onClean")) {
                host.module.onClean();
                host.pass(0);
            } else {
                String path = new JSONObject(arguments).optString("path");
                if (!path.isEmpty() && files.add(path)) {
                    Host.media(path, MEDIA_MS);
                }
                host.call(call[0], arguments);
            }
            for (String received : host.received.subList(seen, host.received.size())) {
                System.out.println("    <- " + received);
            }
            if (host.answerScreenCapture(true)) {
                System.out.println("    (the user grants the screen capture)");
            }
        }
    }
}
