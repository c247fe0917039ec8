package com.evvilio.rtc;

import java.util.LinkedHashMap;
import java.util.Map;

/** A live mix: its picture and bitrates, and the users mixed into it, one entry per uid. */
public class LiveTranscoding {
    public int width;
    public int height;
    public int audioBitrate;
    public int videoBitrate;
    public int videoFramerate;
    private final Map<String, LiveTranscodingUser> users = new LinkedHashMap<>();

    public LiveTranscoding(int width, int height, int audioBitrate, int videoBitrate, int videoFramerate) {
        this.width = width;
        this.height = height;
        this.audioBitrate = audioBitrate;
        this.videoBitrate = videoBitrate;
        this.videoFramerate = videoFramerate;
    }

    /** Returns 1 when added, 0 when that uid is mixed already. */
    public int addUser(LiveTranscodingUser user) {
        if (users.containsKey(user.uid)) {
            return 0;
        }
        users.put(user.uid, user);
        return 1;
    }

    /** Returns 1 when removed, 0 when the uid is not mixed. */
    public int removeUser(String uid) {
        return users.remove(uid) != null ? 1 : 0;
    }

    public int userCount() {
        return users.size();
    }
}
