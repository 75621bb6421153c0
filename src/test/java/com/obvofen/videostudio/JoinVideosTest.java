/*
 * Follows the join tool from the home tile: a video chosen in the list is joined with a second one
 * picked through the files chooser, at 30 fps against the first clip's 25. It first checks that
 * the merge button does nothing without the second video, then feeds the chooser's result back to
 * JoinVideos and waits for the join to end.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JoinVideosTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void joinsTheListedVideoWithThePickedOneOfAnotherFrameRate() {
        Media.video("first.mp4", 3);
        File second = Media.video("second.mp4", 2, 30);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.joinVideos).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        JoinVideos join = Media.next(list);
        // The result is expected under the name of the clip opened from the list.
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Join Videos/first.mp4");

        // Without a second video nothing runs.
        join.findViewById(R.id.mergeButton).performClick();
        assertEquals("Please choose 2nd video to join", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(out.exists());

        join.findViewById(R.id.chooseButton).performClick();
        Intent chooser = shadowOf(join).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The result carries the content Uri that PhoneMediaStore.uriOf gives for the second
        // clip's path, as a files app would return it.
        shadowOf(join).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(PhoneMediaStore.uriOf(join, second.getPath())));
        assertEquals("Video Selected", ((TextView) join.findViewById(R.id.chooseText)).getText().toString());

        join.findViewById(R.id.mergeButton).performClick();

        assertEquals("Videos successfully joined", Media.awaitToast("Videos successfully joined", "Joining failed"));
        // 3 s plus 2 s gives 5 s, with a wider tolerance than the single-clip tests use.
        assertEquals(5, Media.seconds(out), 0.6);
        // streams joins ffprobe's codec type per stream with commas, so this means one video
        // stream followed by one audio stream.
        assertEquals("video,audio", Media.streams(out));
    }
}
