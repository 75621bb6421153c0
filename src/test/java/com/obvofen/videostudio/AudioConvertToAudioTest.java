/*
 * Drives the audio-to-audio conversion screen end to end under Robolectric: the activity starts
 * with the audioPath, audioName and audioDuration extras, two spinner choices are set, convert is
 * clicked, and the test waits for the success or failure toast. It then checks the output file's
 * codec and bitrate with ffprobe.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioConvertToAudioTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void convertsToTheChosenTypeAndBitrate() {
        File clip = Media.audio("tone.mp3", 4);
        // Creates the folder that the file check below looks in.
        new File(Environment.getExternalStorageDirectory(), "Video Studio/Audio to Audio").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioConvertToAudio.class)
                .putExtra("audioPath", clip.getPath()).putExtra("audioName", "tone").putExtra("audioDuration", "00:04");
        AudioConvertToAudio convert = Robolectric.buildActivity(AudioConvertToAudio.class, intent).setup().get();

        ((Spinner) convert.findViewById(R.id.typeSpinner)).setSelection(1);
        ((Spinner) convert.findViewById(R.id.bitrateSpinner)).setSelection(6);
        convert.findViewById(R.id.convertButton).performClick();

        assertEquals("Audio successfully converted", Media.awaitToast("Audio successfully converted", "Conversion failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Audio to Audio/tone.aac");
        assertTrue(out.exists());
        // The stream's codec line comes before the format's bit rate line, so probe[0] is the
        // codec and probe[1] the bitrate.
        String[] probe = Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=bit_rate",
                "-of", "csv=p=0", out.getPath()).trim().split("\n");
        assertEquals("aac", probe[0]);
        // "Lowest" is 96k; the default "Normal" would be 160k.
        int bitrate = Integer.parseInt(probe[1]);
        // The range leaves room around 96000, while 160000 would fail, and the measured value is
        // the failure message.
        assertTrue(String.valueOf(bitrate), bitrate > 80000 && bitrate < 115000);
    }
}
