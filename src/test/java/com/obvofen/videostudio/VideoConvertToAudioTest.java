/*
 * Drives the video-to-audio tool end to end under Robolectric. A three-second clip is chosen from
 * the list screen that the home tile opens, and the tool's spinners are set before Convert is
 * pressed. The written file is then read back with ffprobe. The conversion goes through the FFmpeg
 * class, which runs the ffmpeg program found on PATH, so ffmpeg and ffprobe must both be installed
 * for this test to pass.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoConvertToAudioTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void convertsAVideoToAnMp3AtTheChosenBitrateFromTheHomeTile() {
        Media.video("clip.mp4", 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoConvertToAudio).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        VideoConvertToAudio tool = Media.next(list);

        ((Spinner) tool.findViewById(R.id.typeSpinner)).setSelection(0);
        ((Spinner) tool.findViewById(R.id.bitrateSpinner)).setSelection(4);
        // Spinner choices take effect on Convert. Type index 0 with bitrate index 4 is expected to
        // give an mp3 at 128000 bit/s, which the last check reads back.
        tool.findViewById(R.id.convertButton).performClick();

        assertEquals("Video successfully converted", Media.awaitToast("Video successfully converted", "Conversion failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Video to Audio/clip.mp3");
        assertEquals("audio", Media.streams(out));
        // csv=p=0 prints the requested stream fields comma-separated with no section prefix, so
        // one mp3 stream gives exactly "mp3,128000".
        assertEquals("mp3,128000", Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,bit_rate",
                "-of", "csv=p=0", out.getPath()).trim());
    }
}
