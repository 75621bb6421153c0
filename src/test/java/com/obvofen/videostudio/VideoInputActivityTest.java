package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoInputActivityTest {

    @Test
    public void aTapOnARowOpensTheChosenToolWithThatVideo() {
        Media.mediaStore();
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
        Media.mediaStore();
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
    public void withNoVideosTheEmptyTextsShow() {
        Media.mediaStore();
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
