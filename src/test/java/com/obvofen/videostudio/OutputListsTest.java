package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OutputListsTest {

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    /** The storage root of a device's first user, as the output folders' patterns expect it. */
    @Before
    public void storageAsOnADevice() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(temporary.newFolder("emulated", "0").toPath());
        Media.mediaStore();
    }

    @Test
    public void videoOutputListsOnlyItsToolsFolderAndPlaysARow() throws Exception {
        File cut = copied(Media.video("clip.mp4", 2), "Video Studio/Cut Videos/clip.mp4", true);
        copied(cut, "Video Studio/Split Videos/clip.mp4", true);

        Activity list = open(VideoOutputActivity.class, "VideoCutter");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getChildCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.noFilesResult).getVisibility());

        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        played(list, cut, "video/*");
    }

    @Test
    public void audioOutputListsOnlyItsToolsFolderAndPlaysARow() throws Exception {
        File louder = copied(Media.audio("tone.mp3", 2), "Video Studio/Volume Audios/tone.mp3", false);
        copied(louder, "Video Studio/Speed Audios/tone.mp3", false);

        Activity list = open(AudioOutputActivity.class, "AudioVolume");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getChildCount());

        Media.tap(rows.getChildAt(0).findViewById(R.id.audioTitle));
        played(list, louder, "audio/*");
    }

    @Test
    public void emptyOutputListsSayWhatWillAppearThere() {
        Activity videos = open(VideoOutputActivity.class, "VideoCutter");
        Activity audios = open(AudioOutputActivity.class, "AudioCutter");

        assertEquals(View.VISIBLE, videos.findViewById(R.id.noFilesResult).getVisibility());
        assertEquals("No Files", ((TextView) videos.findViewById(R.id.noFilesResult)).getText().toString());
        assertEquals("cut videos list appears here", ((TextView) videos.findViewById(R.id.noFilesDescription)).getText().toString());
        assertEquals(View.VISIBLE, audios.findViewById(R.id.noFilesDescription).getVisibility());
        assertEquals("cut audios list appears here", ((TextView) audios.findViewById(R.id.noFilesDescription)).getText().toString());
    }

    /** A copy of a clip in a folder under the storage root, listed as the media scanner would. */
    private static File copied(File clip, String path, boolean video) throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), path);
        copy.getParentFile().mkdirs();
        Files.copy(clip.toPath(), copy.toPath());
        Media.listed(copy, video);
        return copy;
    }

    private static Activity open(Class<? extends Activity> type, String activityAddress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("activityAddress", activityAddress);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void played(Activity list, File file, String type) {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.fromFile(file), next.getData());
        assertEquals(type, next.getType());
    }
}
