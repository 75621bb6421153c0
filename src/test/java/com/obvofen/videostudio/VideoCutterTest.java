/*
 * Drives the cutter from the home tile with a ten-second clip. It moves the range bar's pins,
 * presses Cut, waits for the success toast and checks the length of the file written to "Cut
 * Videos".
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class VideoCutterTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void cutsTheChosenSecondsOfAVideoFromTheHomeTile() {
        Media.video("clip.mp4", 10);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoCutter).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        VideoCutter cutter = Media.next(list);

        ((RangeBar) cutter.findViewById(R.id.rangeBar)).setRangePinsByValue(2, 4);
        // setRangePinsByValue rounds each value to the nearest whole tick and puts the pins in
        // order. It also tells the tool's listener, so Cut uses pins 2 and 4.
        cutter.findViewById(R.id.cutButton).performClick();

        assertEquals("Video successfully cut", Media.awaitToast("Video successfully cut", "Cutting failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Cut Videos/clip.mp4");
        assertTrue(out.exists());
        assertEquals(3, Media.seconds(out), 0.6);
    }
}
