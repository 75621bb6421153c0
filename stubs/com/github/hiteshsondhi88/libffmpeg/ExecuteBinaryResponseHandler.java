// Replacement for the ffmpeg wrapper's run callback: FFmpeg hands each command on to Debian's
// ffmpeg program and reports to these methods, which the app overrides.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {}

    // One line of ffmpeg's output per call.
    public void onProgress(String message) {}

    public void onFailure(String message) {}

    public void onSuccess(String message) {}

    public void onFinish() {}
}
