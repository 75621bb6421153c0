/*
 * Checks that each tool screen refuses a pointless or bad request with a toast alone: no dialog
 * may open and no file may be written. open starts a tool activity directly with path, name and
 * duration extras, and makes that tool's output folder under the Video Studio root. refused taps a
 * button and checks the toast and the absence of any dialog. After each test, every folder under
 * that root must be empty, which covers every tool the test opened.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.appyvet.materialrangebar.RangeBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The checks that refuse a job before ffmpeg runs: each answers with its toast alone, so no
 * progress dialog opens (ffmpeg's onStart makes it) and no output appears.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolGuardsTest {

    @Rule
    public final Phone phone = new Phone();

    private static File outputs() {
        return new File(Environment.getExternalStorageDirectory(), "Video Studio");
    }

    /** Opens a tool on a clip with the extras its list row passes; its output folder exists. */
    private static <T extends Activity> T open(Class<T> tool, File clip, String folder) {
        Context context = RuntimeEnvironment.getApplication();
        new File(outputs(), folder).mkdirs();
        // Only a ".mp3" name counts as audio, so tone.mp3 gets audioPath, audioName and
        // audioDuration, and clip.mp4 gets the video keys.
        String kind = clip.getName().endsWith(".mp3") ? "audio" : "video";
        // The duration extra is "00:04" for every clip, whatever the file's real length.
        Intent intent = new Intent(context, tool).putExtra(kind + "Path", clip.getPath())
                .putExtra(kind + "Name", clip.getName()).putExtra(kind + "Duration", "00:04");
        return Robolectric.buildActivity(tool, intent).setup().get();
    }

    /** Taps the button and checks that the job is refused with the given toast. */
    private static void refused(Activity tool, int button, String toast) {
        // Clearing the toasts keeps a toast from an earlier tap from passing the check.
        ShadowToast.reset();
        tool.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The latest dialog of the whole test must still be null, so this holds only while no
        // earlier step in the same test opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void pins(Activity tool, int left, int right) {
        ((RangeBar) tool.findViewById(R.id.rangeBar)).setRangePinsByValue(left, right);
    }

    @After
    public void noOutputAppeared() {
        for (File folder : outputs().listFiles()) {
            // The folder name is the assertion message, so a failure names the folder that holds a
            // file.
            assertEquals(folder.getName(), 0, folder.list().length);
        }
    }

    @Test
    public void aRangeThatKeepsAllOrSplitsOffNothingIsRefused() {
        File clip = Media.video("clip.mp4", 4);
        File tone = Media.audio("tone.mp3", 4);

        // The cutters open with the pins over the whole clip.
        VideoCutter videoCutter = open(VideoCutter.class, clip, "Cut Videos");
        // With the pins over the whole clip, a cut would keep everything.
        refused(videoCutter, R.id.cutButton, "The selected range cannot be the entire video");
        refused(open(AudioCutter.class, tone, "Cut Audios"), R.id.cutButton, "The selected range cannot be the entire audio");

        // The splitters open with the split point at 0; the end is no split point either.
        VideoSplit videoSplit = open(VideoSplit.class, clip, "Split Videos");
        refused(videoSplit, R.id.cutButton, "Split point is not valid");
        // The pins run 0 to 4, the end of the 4 s range, and splitting there would leave one empty
        // part.
        pins(videoSplit, 0, 4);
        refused(videoSplit, R.id.cutButton, "Split point is not valid");
        AudioSplit audioSplit = open(AudioSplit.class, tone, "Split Audios");
        refused(audioSplit, R.id.splitButton, "Split point is not valid");
        pins(audioSplit, 0, 4);
        refused(audioSplit, R.id.splitButton, "Split point is not valid");
    }

    @Test
    public void anUnchangedSpeedOrVolumeIsRefused() {
        File clip = Media.video("clip.mp4", 2);
        File tone = Media.audio("tone.mp3", 2);

        // Each screen opens with its pin on the 1.0 entry of its table.
        refused(open(VideoSpeed.class, clip, "Speed Videos"), R.id.cutButton, "Video already in normal speed");
        refused(open(AudioSpeed.class, tone, "Speed Audios"), R.id.splitButton, "Audio already in normal speed");
        refused(open(AudioVolume.class, tone, "Volume Audios"), R.id.splitButton, "Audio already in normal volume");
    }

    @Test
    public void aMissingOrBadInputIsRefused() {
        File clip = Media.video("clip.mp4", 2);

        ResizeVideo resize = open(ResizeVideo.class, clip, "Resize Videos");
        EditText width = resize.findViewById(R.id.videoWidth);
        EditText height = resize.findViewById(R.id.videoHeight);
        refused(resize, R.id.resizeButton, "Please enter width");
        width.setText("320");
        refused(resize, R.id.resizeButton, "Please enter height");
        // The third character is the letter O, so the width is not a number.
        width.setText("32O");
        height.setText("240");
        refused(resize, R.id.resizeButton, "Width is not valid");
        width.setText("320");
        height.setText("-240");
        // A negative height gets the plain message, while 1200, over the 1080 limit, gets the one
        // that names the range.
        refused(resize, R.id.resizeButton, "Height is not valid");
        height.setText("1200");
        refused(resize, R.id.resizeButton, "Height is not valid. please enter between 50 and 1080");

        // The merge screen refuses while no audio has been chosen.
        refused(open(MergeAudioVideo.class, clip, "Merge Videos"), R.id.mergeButton, "Please choose audio to merge");
    }

    @Test
    public void aVideoOfThreeMinutesOrMoreMakesNoGif() {
        File clip = new File(Environment.getExternalStorageDirectory(), "long.mp4");
        // A 32x32 colour source at 1 frame a second for 181 s, one second over three minutes.
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=size=32x32:rate=1:duration=181",
                "-pix_fmt", "yuv420p", clip.getPath());

        // On the GIF screen, the button that starts the job has the id muteButton.
        refused(open(VideoToGIF.class, clip, "GIFs"), R.id.muteButton, "Sorry! video too long to create GIF");
    }
}
