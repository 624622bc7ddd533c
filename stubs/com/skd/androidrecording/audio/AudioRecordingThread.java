/*
 * Replacement for the recording library's AudioRecordingThread. It records the microphone until
 * stopRecording(), hands each buffer to the handler with that buffer's level (0 to 127) as its
 * first byte, and saves the 16-bit PCM it recorded to the file it was given.
 */
package com.skd.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordingThread extends Thread {
    private static final int SAMPLE_RATE = 44100;

    private final String fileName;
    private final AudioRecordingHandler handler;
    private volatile boolean recording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (bufferSize <= 0 || record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            handler.onRecordingError();
            return;
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        short[] buffer = new short[bufferSize / 2];
        record.startRecording();
        while (recording) {
            int read = record.read(buffer, 0, buffer.length);
            if (read < 0) {
                record.release();
                handler.onRecordingError();
                return;
            }
            byte[] data = new byte[Math.max(read, 1)];
            int peak = 0;
            for (int i = 0; i < read; i++) {
                peak = Math.max(peak, Math.abs((int) buffer[i]));
                data[i] = (byte) (buffer[i] >> 8);
                pcm.write(buffer[i]);
                pcm.write(buffer[i] >> 8);
            }
            data[0] = (byte) (peak * 127 / 32768);
            handler.onFftDataCapture(data);
        }
        record.stop();
        record.release();
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            pcm.writeTo(out);
        } catch (IOException e) {
            handler.onRecordSaveError();
            return;
        }
        handler.onRecordSuccess();
    }

    public void stopRecording() {
        recording = false;
    }
}
