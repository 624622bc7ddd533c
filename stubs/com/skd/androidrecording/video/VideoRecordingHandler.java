/* Replacement for the recording library's VideoRecordingHandler: what the camera's owner answers. */
package com.skd.androidrecording.video;

import android.hardware.Camera;

public interface VideoRecordingHandler {
    boolean onPrepareRecording();

    Camera.Size getVideoSize();

    int getDisplayRotation();
}
