/*
 * Replacement for the recording library's VideoRecordingManager. It opens the back camera at
 * once, asks the handler to prepare as soon as the caller's current step is done, and shows the
 * camera's preview on the view's surface once that surface exists.
 */
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoRecordingManager implements SurfaceHolder.Callback {
    private static final String TAG = "VideoRecordingManager";

    private final CameraManager cameraManager;

    public VideoRecordingManager(AdaptiveSurfaceView view, final VideoRecordingHandler handler) {
        cameraManager = new CameraManager(Camera.open());
        view.getHolder().addCallback(this);
        // The handler usually reaches the camera through the field its caller assigns this
        // manager to, so it is asked once the constructor has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraManager.getCamera() != null) {
                    handler.onPrepareRecording();
                }
            }
        });
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void setPreviewSize(Camera.Size size) {
        Camera camera = cameraManager.getCamera();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);
    }

    public void dispose() {
        cameraManager.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraManager.getCamera() != null) {
            cameraManager.getCamera().stopPreview();
        }
    }
}
