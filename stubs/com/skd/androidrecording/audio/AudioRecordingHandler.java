/* Replacement for the recording library's AudioRecordingHandler: what the recording reports. */
package com.skd.androidrecording.audio;

public interface AudioRecordingHandler {
    void onFftDataCapture(byte[] bytes);

    void onRecordSuccess();

    void onRecordingError();

    void onRecordSaveError();
}
