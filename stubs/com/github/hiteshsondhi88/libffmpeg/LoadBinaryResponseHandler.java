// Replacement for the ffmpeg wrapper's load callback: the work is handed on to Debian's ffmpeg
// program, so there is no binary to load. The app overrides every method.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {}

    public void onSuccess() {}

    public void onFailure() {}

    public void onFinish() {}
}
