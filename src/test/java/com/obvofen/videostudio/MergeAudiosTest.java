package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MergeAudiosTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void mergesTheChosenSecondAudioOnlyAfterItIsPicked() {
        File first = Media.audio("first.mp3", 4);
        File second = Media.audio("second.mp3", 4);
        new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Audios").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeAudios.class)
                .putExtra("audioPath", first.getPath()).putExtra("audioName", "first").putExtra("audioDuration", "00:04");
        MergeAudios merge = Robolectric.buildActivity(MergeAudios.class, intent).setup().get();

        merge.findViewById(R.id.mergeButton).performClick();
        assertEquals("Please choose 2nd audio to merge", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        merge.findViewById(R.id.chooseButton).performClick();
        Intent chooser = shadowOf(merge).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(merge).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(PhoneMediaStore.uriOf(merge, second.getPath())));
        merge.findViewById(R.id.mergeButton).performClick();

        assertEquals("Audios successfully merged", Media.awaitToast("Audios successfully merged", "Merging failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Audios/first.mp3");
        // amerge puts the two mono inputs side by side as the two channels of one stream.
        assertEquals("mp3,2", Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,channels",
                "-of", "csv=p=0", out.getPath()).trim());
        assertEquals(4, Media.seconds(out), 0.3);
    }
}
