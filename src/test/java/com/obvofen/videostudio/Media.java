package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

/**
 * Test media: clips made by Debian's ffmpeg on the phone's storage (see Phone), and helpers to
 * follow the app from screen to screen.
 */
final class Media {

    private Media() {
    }

    /** A test-pattern clip with a sine tone, seconds long, on the phone's storage. */
    static File video(String name, int seconds) {
        return video(name, seconds, 25);
    }

    /** The same clip at the given frame rate. */
    static File video(String name, int seconds, int rate) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=" + rate + ":duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-g", "25", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** A sine tone, seconds long, on the phone's storage. */
    static File audio(String name, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    /** Length in seconds and stream types (e.g. "video,audio") of a file, by ffprobe. */
    static double seconds(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    static String streams(File file) {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getPath()).trim().replace("\n", ",");
    }

    /** The first stream's bit rate by ffprobe, in kbit/s as the Properties dialogs show it. */
    static String kbps(File file) {
        String bitRate = run("ffprobe", "-v", "error", "-show_entries", "stream=bit_rate", "-of", "csv=p=0", file.getPath());
        return Integer.parseInt(bitRate.split("\n")[0].trim()) / 1000 + "kbps";
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + "\n" + out);
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one started last, as the app hands it on. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap at the centre of a view, sent through its window as a finger would. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the ffmpeg run finish, delivering its callbacks, until a toast tells its end. */
    static String awaitToast(String... texts) {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String toast = ShadowToast.getTextOfLatestToast();
            for (String text : texts) {
                if (text.equals(toast)) {
                    return toast;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no toast of " + String.join(", ", texts) + "; last: " + ShadowToast.getTextOfLatestToast());
    }

    /** A finger held on the view's centre past the long-press timeout, then lifted. */
    static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
                + ViewConfiguration.getLongPressTimeout() + 100));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the given title in the popup menu just shown; returns that popup. */
    static PopupWindow choose(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", popup);
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return popup;
            }
        }
        throw new AssertionError("no " + title + " in the popup menu");
    }

    /** Picks Delete in the popup menu just shown, confirms it and checks the toast. */
    static void confirmDelete() {
        choose("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /** A "Choose Player" chooser over a view of the file was started. */
    static void played(Activity list, File file, String type) {
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose Player", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals(type, view.getType());
    }

    /** Picks the file in the list's "choose from" files app, of the given type, as it returns it. */
    static void pick(Activity list, File file, String type) {
        list.findViewById(R.id.toolbar).findViewById(R.id.chooseFrom).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(type, pick.getType());
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PhoneMediaStore.uriOf(list, file.getPath())));
    }

    /** The list started the tool with the clip (kind "video" or "audio") and closed. */
    static void opened(Activity list, Class<?> tool, String kind, File file, String name, String duration) {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(tool.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), next.getStringExtra(kind + "Path"));
        assertEquals(name, next.getStringExtra(kind + "Name"));
        assertEquals(duration, next.getStringExtra(kind + "Duration"));
        assertTrue(list.isFinishing());
    }

    /** The shown row of a list whose title (view titleId) is the given one, or null. */
    static View row(Activity list, int titleId, String title) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i), titleId))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Checks a row's "format  |  size" text: the file's size in KB or MB to one decimal. */
    static void assertTypeSize(String typeSize, String format, File file) {
        boolean megabytes = file.length() > 1024 * 1024;
        assertTrue(typeSize, typeSize.matches(format + "  \\|  \\d+\\.\\d " + (megabytes ? "MB" : "KB")));
        double shown = Double.parseDouble(typeSize.substring(format.length() + 5, typeSize.length() - 3));
        assertEquals(file.length() / (megabytes ? 1024 * 1024.0 : 1024.0), shown, 0.05);
    }
}
