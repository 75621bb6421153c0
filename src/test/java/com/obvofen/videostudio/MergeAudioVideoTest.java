/*
 * Drives the merge-audio-onto-video tool end to end under Robolectric. The test goes from the home
 * tile through the video list, taps the first row, and picks an audio through the chooser the
 * merge screen starts. It then merges and checks the output file's streams with the ffprobe
 * command.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MergeAudioVideoTest {

    /**
     * Gives the test a fresh storage folder and media store, and removes them after the test, so
     * the only media present is what the test itself makes.
     */
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void putsThePickedAudioUnderTheVideo() {
        Media.video("scene.mp4", 3);
        File tune = Media.audio("tune.mp3", 3);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.mergeAudioVideo).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        MergeAudioVideo merge = Media.next(list);

        merge.findViewById(R.id.chooseButton).performClick();
        // The choose button starts a chooser, and the real pick request travels inside it as
        // EXTRA_INTENT, so the assertions open that inner intent.
        Intent chooser = shadowOf(merge).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // The result must be delivered against the chooser intent that was started, and it carries
        // the Uri that PhoneMediaStore.uriOf gives for the tune's path.
        shadowOf(merge).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(PhoneMediaStore.uriOf(merge, tune.getPath())));
        ((Spinner) merge.findViewById(R.id.typeSpinner)).setSelection(1);
        merge.findViewById(R.id.mergeButton).performClick();

        assertEquals("Audio & Video successfully merged",
                Media.awaitToast("Audio & Video successfully merged", "Merging failed"));
        // The output goes to the tool's folder under the storage root and keeps the input video's
        // name, with the chosen type's extension.
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Videos/scene.mkv");
        // The video's h264 picture with the picked tune's mp3 sound, not the video's own aac.
        assertEquals("h264,mp3", Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", out.getPath()).trim().replace("\n", ","));
    }
}
