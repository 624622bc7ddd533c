package com.dalnenix.flashlite.util;

import android.os.Environment;

import java.io.File;

/** Where recordings go: a new file on external storage. */
public class StorageUtils {

    public static boolean checkExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The path of a new recording file on external storage; audio when isAudio is true. */
    public static String getFileName(boolean isAudio) {
        String name = (isAudio ? "sonos_" : "windos_") + System.currentTimeMillis() + (isAudio ? ".pcm" : ".mp4");
        return new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
    }
}
