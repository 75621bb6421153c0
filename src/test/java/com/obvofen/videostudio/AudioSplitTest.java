/*
 * Checks that the split screen cuts a 6 s tone in two at the right pin's value, starting
 * AudioSplit straight from an intent with the path, name and duration extras. Both parts land in
 * the Split Audios folder as the name plus part-1 and part-2.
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSplitTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void splitsAnAudioInTwoAtTheRightPin() {
        File clip = Media.audio("tone.mp3", 6);
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Studio/Split Audios");
        folder.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSplit.class)
                .putExtra("audioPath", clip.getPath()).putExtra("audioName", "tone").putExtra("audioDuration", "00:06");
        AudioSplit split = Robolectric.buildActivity(AudioSplit.class, intent).setup().get();

        ((RangeBar) split.findViewById(R.id.rangeBar)).setRangePinsByValue(0, 2);
        split.findViewById(R.id.splitButton).performClick();

        assertEquals("Audio successfully split", Media.awaitToast("Audio successfully split", "Splitting failed"));
        assertEquals(2, Media.seconds(new File(folder, "tone part-1.mp3")), 0.3);
        assertEquals(4, Media.seconds(new File(folder, "tone part-2.mp3")), 0.3);
    }
}
