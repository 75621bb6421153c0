/*
 * Holds the display strings of one video (path, name, format, size, duration), set once by the
 * constructor and read through getters, as VideoAdapter does when it fills a row.
 */
package com.obvofen.videostudio;

public class Video {

    private String videoName, videoFormat, videoSize, videoDuration, videoPath;

    /**
     * Leaves every field null, so each getter returns null.
     */
    public Video(){}

    public Video(String videoPath, String videoName, String videoFormat, String videoSize, String videoDuration) {
        this.videoPath = videoPath;
        this.videoName = videoName;
        this.videoFormat = videoFormat;
        this.videoSize = videoSize;
        this.videoDuration = videoDuration;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoFormat() {
        return videoFormat;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
