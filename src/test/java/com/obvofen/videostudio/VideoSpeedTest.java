/*
 * Drives the speed tool from the home tile with a six-second clip, running it once for each of
 * three pin positions. Every pass sets the right pin, presses the button, waits for the success
 * toast, and checks that the output's length matches the speed and that only a video stream
 * remains.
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoSpeedTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void eachPinSetsTheSpeedOfItsLabelAndDropsTheSound() {
        Media.video("clip.mp4", 6);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoSpeed).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        VideoSpeed tool = Media.next(list);

        // The pins on ticks 4, 0 and 6 read "2.0x", "0.5x" and "4.0x".
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Speed Videos/clip.mp4");
        // The left pin stays at 0; only the right pin's tick picks the speed.
        int[] ticks = {4, 0, 6};
        // Each expected length is six seconds divided by the speed: 6 / 2.0 = 3, 6 / 0.5 = 12, 6 /
        // 4.0 = 1.5.
        double[] seconds = {3, 12, 1.5};
        for (int i = 0; i < ticks.length; i++) {
            // The earlier pass's file must go first. ffmpeg gets empty input, so if the output
            // already exists it exits 1 and the run reports failure.
            out.delete();
            // Clears earlier toasts so the toast awaited is this pass's own.
            ShadowToast.reset();
            ((RangeBar) tool.findViewById(R.id.rangeBar)).setRangePinsByValue(0, ticks[i]);
            tool.findViewById(R.id.cutButton).performClick();
            assertEquals("Video successfully done", Media.awaitToast("Video successfully done", "Speeding failed"));
            assertEquals(seconds[i], Media.seconds(out), 0.5);
            assertEquals("video", Media.streams(out));
        }
    }
}
