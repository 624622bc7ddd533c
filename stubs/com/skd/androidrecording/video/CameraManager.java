/* Replacement for the recording library's CameraManager: holds the open camera. */
package com.skd.androidrecording.video;

import android.hardware.Camera;

public class CameraManager {
    private Camera camera;

    CameraManager(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
