/* Replacement for the recording library's AudioData: the bytes of one captured buffer. */
package com.skd.androidrecording.visualizer;

public class AudioData {
    private byte[] bytes;

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
