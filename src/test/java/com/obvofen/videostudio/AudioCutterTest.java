/*
 * Drives the audio cutter end to end: the home tile opens the audio list, a tap on the first row
 * opens the cutter, and the range pins choose the part to keep. Media.next builds each screen from
 * the intent the one before it started last, so these steps must run in this order.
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
public class AudioCutterTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void cutsTheChosenSecondsOfAnAudioFromTheHomeTile() {
        Media.audio("tone.mp3", 6);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.audioCutter).performClick();
        AudioInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.audioTitle));
        AudioCutter cutter = Media.next(list);
        assertEquals("00:06", cutter.getIntent().getStringExtra("audioDuration"));

        ((RangeBar) cutter.findViewById(R.id.rangeBar)).setRangePinsByValue(2, 4);
        cutter.findViewById(R.id.cutButton).performClick();

        // awaitToast returns on the failure toast as well, so a failed cut fails here at once
        // instead of after its two-minute wait.
        assertEquals("Audio successfully cut", Media.awaitToast("Audio successfully cut", "Cutting failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Cut Audios/tone.mp3");
        assertTrue(out.exists());
        // Pins at 2 and 4 must yield a 3 s cut, within 0.3 s of what ffprobe reads.
        assertEquals(3, Media.seconds(out), 0.3);
    }
}
