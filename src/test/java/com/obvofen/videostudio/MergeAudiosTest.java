/*
 * Checks the audio merging screen, launched straight from an intent that carries the first audio.
 * One test makes sure a merge waits until a second audio is picked, then merges two mono files.
 * The other hands over the second audio as a downloads content Uri, which resolves to a file path
 * through a faked cursor. It then merges once for each output type in the spinner and checks each
 * type's codec and channel count with ffprobe.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MergeAudiosTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void mergesTheChosenSecondAudioOnlyAfterItIsPicked() {
        // Both inputs last 4 seconds, which is why the merged file is expected to last 4 seconds
        // as well.
        File first = Media.audio("first.mp3", 4);
        File second = Media.audio("second.mp3", 4);
        new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Audios").mkdirs();
        // The screen takes its first audio from the audioPath, audioName and audioDuration extras,
        // with the duration as "mm:ss", so "00:04" matches the 4-second file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeAudios.class)
                .putExtra("audioPath", first.getPath()).putExtra("audioName", "first").putExtra("audioDuration", "00:04");
        MergeAudios merge = Robolectric.buildActivity(MergeAudios.class, intent).setup().get();

        // Merging before a second audio is picked only shows a toast, and no dialog appears.
        merge.findViewById(R.id.mergeButton).performClick();
        assertEquals("Please choose 2nd audio to merge", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        merge.findViewById(R.id.chooseButton).performClick();
        // The chooser is started for a result, so the test takes it from
        // getNextStartedActivityForResult and later answers that same intent.
        Intent chooser = shadowOf(merge).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(merge).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(PhoneMediaStore.uriOf(merge, second.getPath())));
        merge.findViewById(R.id.mergeButton).performClick();

        assertEquals("Audios successfully merged", Media.awaitToast("Audios successfully merged", "Merging failed"));
        // The output keeps the first audio's name, and the spinner's default type gives it the
        // .mp3 extension.
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Audios/first.mp3");
        // amerge puts the two mono inputs side by side as the two channels of one stream.
        assertEquals("mp3,2", Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,channels",
                "-of", "csv=p=0", out.getPath()).trim());
        // With 0.3 s of slack the result is about 4 s long, not the 8 s the two inputs would make
        // one after the other, so they play together.
        assertEquals(4, Media.seconds(out), 0.3);
    }

    @Test
    public void mergesTwoStereoAudiosIntoEachType() {
        // Two stereo tones; the second is a download without an extension, as a files app gives it.
        File first = new File(Environment.getExternalStorageDirectory(), "first.mp3");
        File second = new File(Environment.getExternalStorageDirectory(), "second");
        for (File file : new File[]{first, second}) {
            // The -f mp3 flag is needed because ffmpeg would otherwise guess the format from the
            // output's extension, and the second file has none.
            Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=4", "-ac", "2", "-f", "mp3", file.getPath());
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Audios");
        folder.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeAudios.class)
                .putExtra("audioPath", first.getPath()).putExtra("audioName", "first").putExtra("audioDuration", "00:04");
        MergeAudios merge = Robolectric.buildActivity(MergeAudios.class, intent).setup().get();
        // A content Uri from the downloads documents provider carries no file path, so the screen
        // has to resolve it through the content resolver.
        Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // A single-row cursor whose only column, DATA, holds the second file's path. setCursor
        // makes any query on the download Uri return it.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
        row.setResults(new Object[][]{{second.getPath()}});
        shadowOf(merge.getContentResolver()).setCursor(download, row);
        merge.findViewById(R.id.chooseButton).performClick();
        shadowOf(merge).receiveResult(shadowOf(merge).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(download));

        // Each type's own encoder, and the four channels mixed down to two.
        String[] streams = {"mp3,2", "aac,2", "pcm_s16le,2"};
        Spinner type = merge.findViewById(R.id.typeSpinner);
        // Each round selects the spinner item at index i and expects streams[i]. For example,
        // index 1 must give "aac,2".
        for (int i = 0; i < streams.length; i++) {
            // Clearing toasts stops the previous round's success toast from satisfying this round.
            ShadowToast.reset();
            type.setSelection(i);
            merge.findViewById(R.id.mergeButton).performClick();
            assertEquals("Audios successfully merged", Media.awaitToast("Audios successfully merged", "Merging failed"));
            // The output file takes the selected item's text in lower case as its extension. Every
            // round writes into the same folder under a different extension.
            File out = new File(folder, "first." + type.getSelectedItem().toString().toLowerCase());
            assertEquals(streams[i], Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,channels",
                    "-of", "csv=p=0", out.getPath()).trim());
        }
    }
}
