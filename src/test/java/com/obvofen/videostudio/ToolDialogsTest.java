package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;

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
 * The name-clash dialog, the cancel button and a failing run, which all the tools share, seen
 * through VideoCutter.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolDialogsTest {

    private static final String DONE = "Video successfully cut";
    private static final String FAILED = "Cutting failed";

    private final File folder = new File(Environment.getExternalStorageDirectory(), "Video Studio/Cut Videos");

    private VideoCutter cutter(File clip) {
        // The home screen, skipped here, makes the output folders.
        folder.mkdirs();
        Intent start = new Intent().putExtra("videoPath", clip.getPath()).putExtra("videoName", "clip")
                .putExtra("videoDuration", "00:00");
        return Robolectric.buildActivity(VideoCutter.class, start).setup().get();
    }

    private String cut(VideoCutter cutter, int from, int to) {
        ShadowToast.reset();
        ((RangeBar) cutter.findViewById(R.id.rangeBar)).setRangePinsByValue(from, to);
        cutter.findViewById(R.id.cutButton).performClick();
        return Media.awaitToast(DONE, FAILED);
    }

    private AlertDialog clash(VideoCutter cutter, int from, int to) {
        ((RangeBar) cutter.findViewById(R.id.rangeBar)).setRangePinsByValue(from, to);
        cutter.findViewById(R.id.cutButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Already cut", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void aNameClashOverwritesOrRenames() {
        Media.mediaStore();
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
        Media.mediaStore();
        final File clip = Media.video("clip.mkv", 20);
        VideoCutter cutter = cutter(clip);
        File out = new File(folder, "clip.mkv");
        // The clip comes through a named pipe that is fed two thirds of it and then held open, so
        // ffmpeg has written part of the output and is surely still running at the cancel.
        final byte[] bytes = Files.readAllBytes(clip.toPath());
        clip.delete();
        Media.run("mkfifo", clip.getPath());
        final CountDownLatch hold = new CountDownLatch(1);
        Thread feeder = new Thread(() -> {
            try (FileOutputStream pipe = new FileOutputStream(clip)) {
                pipe.write(bytes, 0, bytes.length * 2 / 3);
                hold.await();
            } catch (Exception e) {
                // ffmpeg was killed while reading.
            }
        });
        feeder.setDaemon(true);
        feeder.start();

        ((RangeBar) cutter.findViewById(R.id.rangeBar)).setRangePinsByValue(1, 18);
        cutter.findViewById(R.id.cutButton).performClick();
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

    @Test
    public void aFailingRunSaysSoAndLeavesNoOutput() throws Exception {
        Media.mediaStore();
        File junk = Media.video("clip.mp4", 2);
        try (FileOutputStream bytes = new FileOutputStream(junk)) {
            bytes.write("this is not a video".getBytes("UTF-8"));
        }
        VideoCutter cutter = cutter(junk);

        assertEquals(FAILED, cut(cutter, 0, 1));
        assertFalse(new File(folder, "clip.mp4").exists());
    }
}
