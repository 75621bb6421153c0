/*
 * Checks that the speed screen applies the rate of the right pin, starting AudioSpeed straight
 * from an intent with the path, name and mm:ss duration extras the audio list would send. The same
 * screen runs twice, speeding a 6 s tone up and then slowing it down, and each output length is
 * read back with ffprobe.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.appyvet.materialrangebar.RangeBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSpeedTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void theSpeedIsTheOneItsPinShows() {
        File clip = Media.audio("tone.mp3", 6);
        // The output folder is made here because no home screen runs before the tool in this test.
        new File(Environment.getExternalStorageDirectory(), "Video Studio/Speed Audios").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSpeed.class)
                .putExtra("audioPath", clip.getPath()).putExtra("audioName", "tone").putExtra("audioDuration", "00:06");
        AudioSpeed speed = Robolectric.buildActivity(AudioSpeed.class, intent).setup().get();

        // Index 14 of the speed table is 2.0x.
        ((RangeBar) speed.findViewById(R.id.rangeBar)).setRangePinsByValue(0, 14);
        speed.findViewById(R.id.splitButton).performClick();

        assertEquals("Audio successfully done", Media.awaitToast("Audio successfully done", "Speeding failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Speed Audios/tone.mp3");
        // At 2.0x the 6 s tone should last 3 s.
        assertEquals(3, Media.seconds(out), 0.3);

        // Index 3 is labelled 0.6x, so the 6 s tone becomes 10 s long.
        out.delete();
        // Clearing the toasts keeps awaitToast from returning on the first run's success toast,
        // and deleting the output above means the length read below belongs to the second run.
        ShadowToast.reset();
        ((RangeBar) speed.findViewById(R.id.rangeBar)).setRangePinsByValue(0, 3);
        speed.findViewById(R.id.splitButton).performClick();
        assertEquals("Audio successfully done", Media.awaitToast("Audio successfully done", "Speeding failed"));
        assertEquals(10, Media.seconds(out), 0.3);
    }
}
