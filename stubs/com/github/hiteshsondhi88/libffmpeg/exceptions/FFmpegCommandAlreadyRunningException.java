// Replacement for the ffmpeg wrapper's exception: thrown by FFmpeg.execute while the Debian
// ffmpeg process of an earlier command is still running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
}
