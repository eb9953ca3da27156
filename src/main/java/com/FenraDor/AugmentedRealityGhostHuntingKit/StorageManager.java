package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.os.Environment;

import java.io.File;

/**
 * Where the videos are kept: a folder directly under external storage, so ScreenRecorder only has
 * to make its last segment. The path is static; constructing an instance sets it.
 */
public class StorageManager {

    public static String videosDir;

    public StorageManager() {
        videosDir = new File(Environment.getExternalStorageDirectory(), "SG_ARK").getAbsolutePath();
    }
}
