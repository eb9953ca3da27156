/*
 * Pairs an image file with its Bitmap so both travel together; each is set once in the
 * constructor.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.graphics.Bitmap;

import java.io.File;

public class SavedImage {
    private Bitmap bitmap;
    private File file;
    public SavedImage(File file, Bitmap bmp) {
        this.file = file;
        this.bitmap = bmp;
    }
    public File getFile() {
        return file;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
}
