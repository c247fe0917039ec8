package com.evvilio.rtc.internal;

import android.util.Log;

public class Logging {
    /** A debug log line. */
    public static void dev(String tag, String msg) {
        Log.d(tag, msg);
    }
}
