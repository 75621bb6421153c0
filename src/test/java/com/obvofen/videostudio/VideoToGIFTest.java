/*
 * Drives the GIF tool from the home tile with a three-second clip. It presses the tool's button,
 * waits for the toast naming the GIFs folder, then uses ffprobe to check the codec, the width and
 * the length of the file written there.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoToGIFTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void writesTheWholeClipAsAFiveHundredPixelGif() {
        Media.video("clip.mp4", 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoToGIF).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        VideoToGIF tool = Media.next(list);

        // No pins are moved, so the whole clip is expected in the GIF, as the 3-second check below
        // shows.
        tool.findViewById(R.id.muteButton).performClick();

        assertEquals("GIF saved in 'Video Studio -> GIFs' folder",
                Media.awaitToast("GIF saved in 'Video Studio -> GIFs' folder", "GIF failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/GIFs/clip.gif");
        // With csv=p=0, the stream's codec and width print as one line, so "gif,500" means a GIF
        // 500 pixels wide.
        assertEquals("gif,500", Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width",
                "-of", "csv=p=0", out.getPath()).trim());
        assertEquals(3, Media.seconds(out), 0.5);
    }
}
