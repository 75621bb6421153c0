package com.obvofen.videostudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Test media: clips made by Debian's ffmpeg, made known to the shadowed MediaStore, metadata
 * retriever and media player, and helpers to follow the app from screen to screen.
 */
final class Media {

    private static final List<File> videos = new ArrayList<>();
    private static final List<File> audios = new ArrayList<>();

    private Media() {
    }

    /** A test-pattern clip with a sine tone, seconds long, listed as a device video. */
    static File video(String name, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-g", "25", "-c:a", "aac", "-shortest", file.getPath());
        listed(file, true);
        return file;
    }

    /** A sine tone, seconds long, listed as a device audio. */
    static File audio(String name, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        listed(file, false);
        return file;
    }

    /** Makes a file's real length and size, read by ffprobe, known to the shadowed players. */
    static void register(File file) {
        String path = file.getPath();
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=width,height",
                "-of", "default=nw=1", path).split("\n");
        for (String line : probe) {
            String[] pair = line.trim().split("=");
            if (pair[0].equals("duration")) {
                int millis = (int) (Double.parseDouble(pair[1]) * 1000);
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
            } else if (pair[0].equals("width")) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
            } else if (pair[0].equals("height")) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
            }
        }
    }

    /** Lists a file the app wrote, as the media scanner would after its scan broadcast. */
    static void listed(File file, boolean video) {
        register(file);
        (video ? videos : audios).add(file);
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

    /** Answers the app's MediaStore queries with the clips made above. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean video = uri.toString().contains("/video/");
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns._ID});
            List<File> files = video ? videos : audios;
            String id = uri.getLastPathSegment();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                boolean picked = !id.matches("\\d+") || id.equals(String.valueOf(i + 1));
                if (picked && (selectionArgs == null || matches(file, selectionArgs))) {
                    cursor.addRow(new Object[]{file.getPath(), file.getName(), i + 1});
                }
            }
            return cursor;
        }

        private static boolean matches(File file, String[] likeArgs) {
            for (String arg : likeArgs) {
                if (!file.getPath().contains(arg.replace("%", ""))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Registers the MediaStore answer; call before a list screen starts. */
    static void mediaStore() {
        videos.clear();
        audios.clear();
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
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
        long now = android.os.SystemClock.uptimeMillis();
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
}
