package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the hybrid-app host's utilities. */
public class UZUtility {
    /** The application's context. */
    public static Context getBaseContext() {
        return ActivityThread.currentApplication();
    }
}
