/*
 * Holds the descriptive details of one audio file as five text values, all of them plain strings
 * with no parsing; values are set only through the full constructor and read back through getters,
 * and nothing changes them afterwards.
 */
package com.obvofen.videostudio;

public class Audio {
    private String audioPath, audioName, audioFormat, audioSize, audioDuration;

    /**
     * Leaves every field null, so getAudioPath would return null for an object built this way.
     */
    public Audio() {

    }

    public Audio(String audioPath, String audioName, String audioFormat, String audioSize, String audioDuration) {
        this.audioPath = audioPath;
        this.audioName = audioName;
        this.audioFormat = audioFormat;
        this.audioSize = audioSize;
        this.audioDuration = audioDuration;

    }

    public String getAudioPath() {
        return audioPath;
    }
    public String getAudioName() {
        return audioName;
    }
    public String getAudioFormat() {
        return audioFormat;
    }
    public String getAudioSize() {
        return audioSize;
    }
    public String getAudioDuration() {
        return audioDuration;
    }


}
