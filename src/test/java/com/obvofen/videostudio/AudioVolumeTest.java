/*
 * Checks that the volume screen raises loudness by the percentage of its top pin and frees its
 * media player when the screen goes away. The gain is the difference of ffmpeg's mean volume for
 * output and input, and the ActivityController is kept so the same screen can later be paused,
 * stopped and destroyed.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.appyvet.materialrangebar.RangeBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AudioVolumeTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void theTopPinMakesTheAudioLouder() {
        File clip = Media.audio("tone.mp3", 4);
        new File(Environment.getExternalStorageDirectory(), "Video Studio/Volume Audios").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioVolume.class)
                .putExtra("audioPath", clip.getPath()).putExtra("audioName", "tone").putExtra("audioDuration", "00:04");
        ActivityController<AudioVolume> screen = Robolectric.buildActivity(AudioVolume.class, intent).setup();
        AudioVolume volume = screen.get();

        // Index 10 is 150%, about 3.5 dB up.
        ((RangeBar) volume.findViewById(R.id.rangeBar)).setRangePinsByValue(0, 10);
        volume.findViewById(R.id.splitButton).performClick();

        assertEquals("Audio successfully done", Media.awaitToast("Audio successfully done", "Volume failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Volume Audios/tone.mp3");
        double gain = meanVolume(out) - meanVolume(clip);
        // 150% is 20·log10(1.5), about 3.52 dB, hence the window from 3 to 4 dB; on failure the
        // message shows the measured gain.
        assertTrue(String.valueOf(gain), gain > 3 && gain < 4);

        // Leaving the screen releases its player.
        screen.pause().stop().destroy();
        // END is the state the shadow player reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(volume.mediaPlayer).getState());
    }

    private static double meanVolume(File file) {
        // volumedetect writes its report to stderr while decoding to a null muxer; Media.run
        // merges stderr into the text it returns, so the report can be searched.
        String out = Media.run("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(out);
        assertTrue(out, m.find());
        return Double.parseDouble(m.group(1));
    }
}
