// Replacement for the ffmpeg wrapper's exception: thrown by FFmpeg.loadBinary when Debian's
// ffmpeg program, which does the work, is not on PATH.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
