/*
 * Drives the rotate flow from the home screen tile through the video list into the rotate screen.
 * It picks the first entry of the degree spinner, converts, and waits for the success toast.
 * ffprobe then reads the output's first video stream, which must report width 120 and height 160,
 * the swap the test name expects.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;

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
public class RotateVideoTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void ninetyDegreesSwapsWidthAndHeight() {
        Media.video("clip.mp4", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.rotateVideo).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        RotateVideo tool = Media.next(list);

        ((Spinner) tool.findViewById(R.id.degreeSpinner)).setSelection(0);
        tool.findViewById(R.id.convertButton).performClick();

        // Both the success and the failure texts are given, and the success text must be the one
        // returned.
        assertEquals("Video successfully rotated", Media.awaitToast("Video successfully rotated", "Rotation failed"));
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Rotate Videos/clip.mp4");
        // csv=p=0 prints width then height, so "120,160" means width 120 and height 160.
        assertEquals("120,160", Media.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", out.getPath()).trim());
    }
}
