/*
 * Mutes a video chosen through the home tile and video list. The test checks that the output in
 * Mute Videos has only a video stream left. It then checks that the screen's output menu item
 * opens the video output list, tagged with this tool's activityAddress.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MuteVideoTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void mutesAVideoChosenFromTheHomeTileAndShowsItsOutputs() {
        Media.video("talk.mp4", 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.muteVideo).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        MuteVideo mute = Media.next(list);

        mute.findViewById(R.id.muteButton).performClick();

        assertEquals("Video successfully muted", Media.awaitToast("Video successfully muted", "Muting failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Mute Videos/talk.mp4");
        // "video" alone means the output has a video stream and no audio stream left.
        assertEquals("video", Media.streams(out));

        shadowOf(mute).clickMenuItem(R.id.action_output);
        Intent output = shadowOf(mute).getNextStartedActivity();
        assertEquals(VideoOutputActivity.class.getName(), output.getComponent().getClassName());
        // The activityAddress extra tells the output list which tool's files to show.
        assertEquals("MuteVideo", output.getStringExtra("activityAddress"));
    }
}
