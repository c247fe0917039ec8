/*
 * Launched by startScreenCapture, it shows the system screen-capture consent prompt and passes the
 * answer to the shared VideoInstance.
 */
package com.evvilio.rtc;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.evvilio.rtc.video.VideoInstance;

/** Asks the user for the screen capture permission and hands the answer to VideoInstance. */
public class ScreenCaptureActivity extends Activity {
    static final int REQUEST_CODE = 20001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded whether the user granted or refused, then this screen closes.
        VideoInstance.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
