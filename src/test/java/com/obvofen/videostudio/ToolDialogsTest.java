package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * The name-clash dialog, the cancel button, a busy ffmpeg, the progress and a failing run, which
 * all the tools share, seen through VideoCutter (a busy ffmpeg through VideoSpeed and AudioVolume
 * too); and the splitters' clash over two outputs.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolDialogsTest {

    @Rule
    public final Phone phone = new Phone();

    private static final String DONE = "Video successfully cut";
    private static final String FAILED = "Cutting failed";

    private File folder;

    private VideoCutter cutter(File clip) {
        // The home screen, skipped here, makes the output folders.
        folder = new File(Environment.getExternalStorageDirectory(), "Video Studio/Cut Videos");
        folder.mkdirs();
        Intent start = new Intent().putExtra("videoPath", clip.getPath()).putExtra("videoName", "clip")
                .putExtra("videoDuration", "00:00");
        return Robolectric.buildActivity(VideoCutter.class, start).setup().get();
    }

    /** Sets the pins and taps Cut. */
    private static void press(VideoCutter cutter, int from, int to) {
        ((RangeBar) cutter.findViewById(R.id.rangeBar)).setRangePinsByValue(from, to);
        cutter.findViewById(R.id.cutButton).performClick();
    }

    private String cut(VideoCutter cutter, int from, int to) {
        ShadowToast.reset();
        press(cutter, from, to);
        return Media.awaitToast(DONE, FAILED);
    }

    private AlertDialog clash(VideoCutter cutter, int from, int to) {
        press(cutter, from, to);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Already cut", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void aNameClashOverwritesOrRenames() {
        VideoCutter cutter = cutter(Media.video("clip.mp4", 5));
        File out = new File(folder, "clip.mp4");
        assertEquals(DONE, cut(cutter, 1, 2));
        assertEquals(2, Media.seconds(out), 0.6);

        ShadowToast.reset();
        clash(cutter, 1, 3).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(DONE, Media.awaitToast(DONE, FAILED));
        assertEquals(3, Media.seconds(out), 0.6);

        ShadowToast.reset();
        clash(cutter, 1, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DONE, Media.awaitToast(DONE, FAILED));
        assertEquals(3, Media.seconds(out), 0.6);
        assertEquals(1, Media.seconds(new File(folder, "clip-2.mp4")), 0.6);
    }

    @Test
    public void cancelStopsTheRunningJobAndDeletesItsPartOutput() throws Exception {
        final File clip = Media.video("clip.mkv", 20);
        VideoCutter cutter = cutter(clip);
        File out = new File(folder, "clip.mkv");
        // The clip comes through a named pipe that is fed two thirds of it and then held open, so
        // ffmpeg has written part of the output and is surely still running at the cancel.
        byte[] bytes = Files.readAllBytes(clip.toPath());
        CountDownLatch hold = new CountDownLatch(1);
        Thread feeder = piped(clip, bytes, bytes.length * 2 / 3, bytes.length * 2 / 3, hold);

        press(cutter, 1, 18);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 400 && !out.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(out.exists());
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        feeder.join();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        String toast = ShadowToast.getTextOfLatestToast();
        assertFalse(DONE.equals(toast) || FAILED.equals(toast));
        assertFalse(out.exists());

        clip.delete();
        Files.write(clip.toPath(), bytes);
        assertEquals(DONE, cut(cutter, 1, 18));
        assertTrue(out.exists());
    }

    /**
     * Makes the clip a named pipe that a feeder thread fills with its bytes up to before and then,
     * once hold opens, up to end.
     */
    private static Thread piped(File clip, byte[] bytes, int before, int end, CountDownLatch hold) {
        clip.delete();
        Media.run("mkfifo", clip.getPath());
        Thread feeder = new Thread(() -> {
            try (FileOutputStream pipe = new FileOutputStream(clip)) {
                pipe.write(bytes, 0, before);
                hold.await();
                pipe.write(bytes, before, end - before);
            } catch (Exception e) {
                // ffmpeg was killed while reading, or the cut fails and says so.
            }
        });
        feeder.setDaemon(true);
        feeder.start();
        return feeder;
    }

    @Test
    public void aFailingRunSaysSoAndLeavesNoOutput() throws Exception {
        File junk = Media.video("clip.mp4", 2);
        VideoCutter cutter = cutter(junk);
        try (FileOutputStream bytes = new FileOutputStream(junk)) {
            bytes.write("this is not a video".getBytes("UTF-8"));
        }

        assertEquals(FAILED, cut(cutter, 0, 1));
        assertFalse(new File(folder, "clip.mp4").exists());
    }

    @Test
    public void aSecondJobWhileOneRunsIsRefused() throws Exception {
        final File clip = Media.video("clip.mkv", 4);
        File other = Media.video("other.mp4", 2);
        VideoCutter cutter = cutter(clip);
        // The clip comes through a named pipe that is held until after the other taps, so the
        // first run is surely still going then and has written nothing yet.
        byte[] bytes = Files.readAllBytes(clip.toPath());
        CountDownLatch hold = new CountDownLatch(1);
        Thread feeder = piped(clip, bytes, 0, bytes.length, hold);

        press(cutter, 1, 2);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        try {
            ShadowToast.reset();
            press(cutter, 1, 3);
            assertEquals("Video cutting already running", ShadowToast.getTextOfLatestToast());
            assertSame(progress, ShadowDialog.getLatestDialog());
            assertTrue(progress.isShowing());

            // Another screen, of this tool or of another, has no progress dialog of its own; it
            // says so, also from the name-clash dialog's OVERWRITE.
            new File(folder, "clip.mp4").createNewFile();
            clash(cutter(other), 0, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Video cutting already running", ShadowToast.getTextOfLatestToast());
            File speeds = new File(Environment.getExternalStorageDirectory(), "Video Studio/Speed Videos");
            speeds.mkdirs();
            new File(speeds, "other.mp4").createNewFile();
            Intent start = new Intent().putExtra("videoPath", other.getPath()).putExtra("videoName", "other.mp4")
                    .putExtra("videoDuration", "00:02");
            VideoSpeed speed = Robolectric.buildActivity(VideoSpeed.class, start).setup().get();
            ((RangeBar) speed.findViewById(R.id.rangeBar)).setRangePinsByValue(0, 4);
            speed.findViewById(R.id.cutButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Video speeding already running", ShadowToast.getTextOfLatestToast());
            assertTrue(progress.isShowing());

            // So does an audio screen, here OVERWRITE on the audio volume's clash.
            File tone = Media.audio("tone.mp3", 2);
            File volumes = new File(Environment.getExternalStorageDirectory(), "Video Studio/Volume Audios");
            volumes.mkdirs();
            Files.copy(tone.toPath(), new File(volumes, "tone.mp3").toPath());
            AudioVolume volume = Robolectric.buildActivity(AudioVolume.class, new Intent().putExtra("audioPath", tone.getPath())
                    .putExtra("audioName", "tone").putExtra("audioDuration", "00:02")).setup().get();
            ((RangeBar) volume.findViewById(R.id.rangeBar)).setRangePinsByValue(0, 10);
            volume.findViewById(R.id.splitButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Audio volume already running", ShadowToast.getTextOfLatestToast());
            assertTrue(progress.isShowing());
        } finally {
            hold.countDown();
        }
        assertEquals(DONE, Media.awaitToast(DONE, FAILED));
        feeder.join();
        // Only the first cut, seconds 1..2, was made.
        assertEquals(1, folder.list().length);
        assertEquals(2, Media.seconds(new File(folder, "clip.mkv")), 0.6);
    }

    @Test
    public void theProgressFollowsTheTimeOfTheRun() throws Exception {
        // Over a minute long, so ffmpeg's time= field carries minutes.
        VideoCutter cutter = cutter(Media.video("clip.mp4", 64));
        ((RangeBar) cutter.findViewById(R.id.rangeBar)).setRangePinsByValue(1, 61);
        // The 61 s cut ends at time=00:01:01, which is all of it.
        assertEquals(100, peakProgress(cutter.findViewById(R.id.cutButton), DONE), 2);

        // The audio cutter's progress is a share of the cut's 3 s too, not of the right pin's 4.
        new File(Environment.getExternalStorageDirectory(), "Video Studio/Cut Audios").mkdirs();
        File tone = Media.audio("tone.mp3", 6);
        Intent start = new Intent().putExtra("audioPath", tone.getPath()).putExtra("audioName", "tone")
                .putExtra("audioDuration", "00:06");
        AudioCutter audioCutter = Robolectric.buildActivity(AudioCutter.class, start).setup().get();
        ((RangeBar) audioCutter.findViewById(R.id.rangeBar)).setRangePinsByValue(2, 4);
        assertEquals(100, peakProgress(audioCutter.findViewById(R.id.cutButton), "Audio successfully cut"), 2);
    }

    /** Starts a run and reads the progress dialog after each ffmpeg line until the first toast. */
    private static int peakProgress(View button, String done) throws Exception {
        ShadowToast.reset();
        button.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        int peak = 0;
        long end = System.currentTimeMillis() + 60_000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                peak = Math.max(peak, progress.getProgress());
            }
        }
        // The first toast is the end of the run, so no line failed to parse.
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        return peak;
    }

    @Test
    public void aSplitClashesWhenEitherPartExists() {
        String done = "Audio successfully split";
        String failed = "Splitting failed";
        File splits = new File(Environment.getExternalStorageDirectory(), "Video Studio/Split Audios");
        splits.mkdirs();
        File tone = Media.audio("tone.mp3", 6);
        Intent start = new Intent().putExtra("audioPath", tone.getPath()).putExtra("audioName", "tone.mp3")
                .putExtra("audioDuration", "00:06");
        AudioSplit split = Robolectric.buildActivity(AudioSplit.class, start).setup().get();
        RangeBar pins = split.findViewById(R.id.rangeBar);
        File part1 = new File(splits, "tone part-1.mp3");
        File part2 = new File(splits, "tone part-2.mp3");
        pins.setRangePinsByValue(0, 2);
        split.findViewById(R.id.splitButton).performClick();
        assertEquals(done, Media.awaitToast(done, failed));

        // Part 2 alone still counts as taken; OVERWRITE makes both parts anew.
        part1.delete();
        ShadowToast.reset();
        pins.setRangePinsByValue(0, 4);
        split.findViewById(R.id.splitButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Already split", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(done, Media.awaitToast(done, failed));
        assertEquals(4, Media.seconds(part1), 0.3);
        assertEquals(2, Media.seconds(part2), 0.3);

        // RENAME puts the number before " part-N".
        ShadowToast.reset();
        pins.setRangePinsByValue(0, 1);
        split.findViewById(R.id.splitButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(done, Media.awaitToast(done, failed));
        assertEquals(1, Media.seconds(new File(splits, "tone-2 part-1.mp3")), 0.3);
        assertEquals(5, Media.seconds(new File(splits, "tone-2 part-2.mp3")), 0.3);
        assertEquals(4, Media.seconds(part1), 0.3);
    }
}
