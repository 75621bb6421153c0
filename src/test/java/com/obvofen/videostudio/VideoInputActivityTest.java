package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoInputActivityTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void aTapOnARowOpensTheChosenToolWithThatVideo() {
        File[] videos = {Media.video("alpha.mp4", 2), Media.video("beta.mp4", 3)};
        String[] keys = {"muteVideo", "joinVideos"};
        Class<?>[] tools = {MuteVideo.class, JoinVideos.class};
        String[][] expected = {{"alpha", "00:02"}, {"beta", "00:03"}};

        for (int row = 0; row < 2; row++) {
            VideoInputActivity list = open(keys[row]);
            Media.tap(row(list, row).findViewById(R.id.videoTitle));

            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(tools[row].getName(), next.getComponent().getClassName());
            assertEquals(videos[row].getPath(), next.getStringExtra("videoPath"));
            assertEquals(expected[row][0], next.getStringExtra("videoName"));
            assertEquals(expected[row][1], next.getStringExtra("videoDuration"));
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void theOptionsButtonAndALongPressOpenTheRowsMenu() {
        Media.video("alpha.mp4", 2);
        File beta = Media.video("beta.mp4", 2);
        VideoInputActivity list = open("videoCutter");

        // A long press on the first row opens its menu; Properties tells of that row's video.
        longPress(row(list, 0));
        PopupWindow byLongPress = latestPopup();
        assertTrue(byLongPress.isShowing());
        choose(byLongPress, "Properties");
        Dialog properties = ShadowDialog.getLatestDialog();
        String message = ((TextView) properties.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Name: alpha") && message.contains("Resolution: 160 x 120"));

        // A tap on the second row's options button opens its menu instead of choosing the video;
        // Select then chooses that row.
        Media.tap(row(list, 1).findViewById(R.id.optionsButton));
        assertNull(shadowOf(list).getNextStartedActivity());
        PopupWindow byButton = latestPopup();
        assertNotSame(byLongPress, byButton);
        assertTrue(byButton.isShowing());
        choose(byButton, "Select");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoCutter.class.getName(), next.getComponent().getClassName());
        assertEquals(beta.getPath(), next.getStringExtra("videoPath"));
        assertEquals("beta", next.getStringExtra("videoName"));
    }

    @Test
    public void theRowsShowEachVideosNameFormatSizeDurationAndFolder() {
        File alpha = Media.video("alpha.mp4", 2);
        // An hour-long clip in a folder: one tiny frame a second and 8 kHz bytes of silence.
        File night = new File(Environment.getExternalStorageDirectory(), "Movies/night.mkv");
        night.getParentFile().mkdirs();
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=s=16x16:r=1:d=3725", "-f", "lavfi",
                "-i", "anullsrc=r=8000:cl=mono", "-t", "3725", "-c:v", "libx264", "-c:a", "pcm_u8", night.getPath());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoToGIF).performClick();
        VideoInputActivity list = Media.next(home);

        assertRow(row(list, 0), alpha, "alpha", "mp4", "00:02", "");
        assertRow(row(list, 1), night, "night", "mkv", "01:02:05", "/Movies");
    }

    @Test
    public void chooseFromFilesOpensTheToolWithThePickedVideo() {
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        File clip = Media.video("Download/clip.final.mp4", 3);
        VideoInputActivity list = open("videoSpeed");

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.chooseFrom).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(PhoneMediaStore.uriOf(list, clip.getPath())));

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoSpeed.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getPath(), next.getStringExtra("videoPath"));
        assertEquals("clip.final", next.getStringExtra("videoName"));
        assertEquals("00:03", next.getStringExtra("videoDuration"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void theRowsMenuOpensAVideoInAPlayerAndDeletesIt() {
        File alpha = Media.video("alpha.mp4", 2);
        File beta = Media.video("beta.mp4", 2);
        VideoInputActivity list = open("rotateVideo");

        Media.tap(row(list, 1).findViewById(R.id.optionsButton));
        choose(latestPopup(), "Open with");
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose Player", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(beta), view.getData());
        assertEquals("video/*", view.getType());
        assertFalse(list.isFinishing());

        // Delete, confirmed, takes the first video off the phone and its row off the list; the
        // row left then chooses the second video.
        Media.tap(row(list, 0).findViewById(R.id.optionsButton));
        choose(latestPopup(), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(alpha.exists());
        assertTrue(beta.exists());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount());
        Media.tap(row(list, 0).findViewById(R.id.videoTitle));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RotateVideo.class.getName(), next.getComponent().getClassName());
        assertEquals(beta.getPath(), next.getStringExtra("videoPath"));
    }

    @Test
    public void withNoVideosTheEmptyTextsShow() {
        VideoInputActivity list = open("videoCutter");

        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noFilesResult).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noFilesDescription).getVisibility());
    }

    private static VideoInputActivity open(String activityAddress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInputActivity.class);
        intent.putExtra("activityAddress", activityAddress);
        return Robolectric.buildActivity(VideoInputActivity.class, intent).setup().get();
    }

    private static View row(VideoInputActivity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /**
     * Checks a row's texts: name, "format  |  size" with the file's size in KB or MB to one decimal,
     * duration, and the folder under the storage.
     */
    private static void assertRow(View row, File file, String name, String format, String duration, String folder) {
        assertEquals(name, ((TextView) row.findViewById(R.id.videoTitle)).getText().toString());
        assertEquals(duration, ((TextView) row.findViewById(R.id.videoDuration)).getText().toString());
        assertEquals(folder, ((TextView) row.findViewById(R.id.videoPath)).getText().toString());
        String typeSize = ((TextView) row.findViewById(R.id.videoTypeSize)).getText().toString();
        boolean megabytes = file.length() > 1024 * 1024;
        assertTrue(typeSize, typeSize.matches(format + "  \\|  \\d+\\.\\d " + (megabytes ? "MB" : "KB")));
        double shown = Double.parseDouble(typeSize.substring(format.length() + 5, typeSize.length() - 3));
        assertEquals(file.length() / (megabytes ? 1024 * 1024.0 : 1024.0), shown, 0.05);
    }

    /** A finger held on the view's centre past the long-press timeout, then lifted. */
    private static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", popup);
        return popup;
    }

    /** Picks the item of the given title in a shown popup menu. */
    private static void choose(PopupWindow popup, String title) {
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup menu");
    }
}
