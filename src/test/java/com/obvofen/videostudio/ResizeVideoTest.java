/*
 * Walks the resize flow from the home screen's resize tile through the video list into the resize
 * screen. A width under the allowed range must be refused with a toast, with no dialog shown and
 * no output written. Once the width is corrected, the run must finish and write a file of exactly
 * the entered size that still has both streams.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResizeVideoTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void refusesAWidthOutOfRangeThenResizesToTheEnteredSize() {
        Media.video("clip.mp4", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.resizeVideo).performClick();
        VideoInputActivity list = Media.next(home);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.videoTitle));
        ResizeVideo tool = Media.next(list);
        EditText width = tool.findViewById(R.id.videoWidth);
        EditText height = tool.findViewById(R.id.videoHeight);
        File out = new File(Environment.getExternalStorageDirectory(), "Video Studio/Resize Videos/clip.mp4");

        width.setText("20");
        height.setText("240");
        tool.findViewById(R.id.resizeButton).performClick();
        // Runs the main looper's posted work so the toast and any dialog exist before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 20 is under the 50 minimum that the toast names.
        assertEquals("Width is not valid. please enter between 50 and 1920", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(out.exists());

        // Only the width changes; the height of 240 is still in its field.
        width.setText("320");
        tool.findViewById(R.id.resizeButton).performClick();

        assertEquals("Video successfully done", Media.awaitToast("Video successfully done", "Resizing failed"));
        // ffprobe prints the first video stream as "width,height" in csv; trim drops the trailing
        // newline.
        assertEquals("320,240", Media.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", out.getPath()).trim());
        assertEquals("video,audio", Media.streams(out));
    }
}
