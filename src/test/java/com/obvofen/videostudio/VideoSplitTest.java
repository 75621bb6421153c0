/*
 * Drives the split tool from the home tile with a six-second clip. It places the right pin,
 * presses the button, waits for the success toast and measures the two part files written to
 * "Split Videos".
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.appyvet.materialrangebar.RangeBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoSplitTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void splitsAVideoInTwoAtTheRightPin() {
        Media.video("clip.mp4", 6);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoSplit).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        VideoSplit tool = Media.next(list);

        ((RangeBar) tool.findViewById(R.id.rangeBar)).setRangePinsByValue(0, 2);
        // With pins at 0 and 2, the right pin marks the split. The six-second clip becomes a
        // 2-second first part and a 4-second second part, each checked within 0.6 seconds.
        tool.findViewById(R.id.cutButton).performClick();

        assertEquals("Video successfully split", Media.awaitToast("Video successfully split", "Splitting failed"));
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Studio/Split Videos");
        assertEquals(2, Media.seconds(new File(folder, "clip part-1.mp4")), 0.6);
        assertEquals(4, Media.seconds(new File(folder, "clip part-2.mp4")), 0.6);
    }
}
