/*
 * Plain holder for a track's title, file path and file name, each read and written through its own
 * getter and setter.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

public class TrackInfo {
    private String title;
    private String filePath;
    private String fileName;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts a duration but stores nothing, so the value is dropped and this class has no getter
     * for it.
     */
    public void setDuration(String duration) {

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
