/*
 * Drives the video-to-video tool from the home tile through the list screen to the tool, with a
 * three-second clip. It sets the output type, quality and preset spinners, presses Convert and
 * waits for the success toast. The output is then checked three ways: its container with ffprobe,
 * its streams and length, and the encoder settings text found inside the file's bytes.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoConvertToVideoTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void reencodesAVideoIntoAnMkvWithTheChosenQualityAndPreset() throws Exception {
        Media.video("clip.mp4", 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoConvertToVideo).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        VideoConvertToVideo tool = Media.next(list);

        ((Spinner) tool.findViewById(R.id.videoTypeSpinner)).setSelection(1);
        ((Spinner) tool.findViewById(R.id.videoQualitySpinner)).setSelection(4);
        ((Spinner) tool.findViewById(R.id.videoPresetsSpinner)).setSelection(0);
        // Type index 1 is expected to give an .mkv file in the "Video to Video" folder. The
        // quality and preset indexes are checked through the settings text below.
        tool.findViewById(R.id.convertButton).performClick();

        assertEquals("Video successfully converted", Media.awaitToast("Video successfully converted", "Conversion failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Video to Video/clip.mkv");
        // ffprobe names the Matroska demuxer "matroska,webm". The nw=1:nk=1 option drops the
        // section wrapper and key, leaving only that value.
        assertEquals("matroska,webm", Media.run("ffprobe", "-v", "error", "-show_entries", "format=format_name",
                "-of", "default=nw=1:nk=1", out.getPath()).trim());
        assertEquals("video,audio", Media.streams(out));
        // Re-encoding keeps the length: 3 seconds, within half a second.
        assertEquals(3, Media.seconds(out), 0.5);
        // x264 writes its settings into the stream: "Low" is crf 30, "Ultra Fast" turns subme off.
        String bytes = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps every byte to exactly one char, so the settings text embedded in the
        // binary file survives decoding and can be searched as a string.
        assertTrue(bytes.contains("crf=30.0"));
        // The space after the value anchors the match at the option's end, since x264 separates
        // its settings with spaces.
        assertTrue(bytes.contains("subme=0 "));
    }
}
