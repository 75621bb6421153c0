package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

            Media.opened(list, tools[row], "video", videos[row], expected[row][0], expected[row][1]);
        }
    }

    @Test
    public void theOptionsButtonAndALongPressOpenTheRowsMenu() {
        Media.video("alpha.mp4", 2);
        File beta = Media.video("beta.mp4", 2);
        VideoInputActivity list = open("videoCutter");

        // A long press on the first row opens its menu; Properties tells of that row's video.
        Media.longPress(row(list, 0));
        PopupWindow byLongPress = Media.choose("Properties");
        Dialog properties = ShadowDialog.getLatestDialog();
        String message = ((TextView) properties.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Name: alpha") && message.contains("Resolution: 160 x 120"));

        // A tap on the second row's options button opens its menu instead of choosing the video;
        // Select then chooses that row.
        Media.tap(row(list, 1).findViewById(R.id.optionsButton));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNotSame(byLongPress, Media.choose("Select"));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoCutter.class.getName(), next.getComponent().getClassName());
        assertEquals(beta.getPath(), next.getStringExtra("videoPath"));
        assertEquals("beta", next.getStringExtra("videoName"));
    }

    @Test
    public void propertiesOfAFileOfSoundOnlyTellTheRest() {
        Media.audio("voice.mp4", 2);
        VideoInputActivity list = open("videoCutter");

        // It has no frame size to read.
        Media.longPress(row(list, 0));
        Media.choose("Properties");
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Name: voice") && message.contains("Duration: 00:02"));
    }

    @Test
    public void theRowsShowEachVideosNameFormatSizeDurationAndFolder() throws Exception {
        File alpha = Media.video("alpha.mp4", 2);
        // A clip that broke off empty has no duration: it is left out, and the others listed.
        new File(alpha.getParentFile(), "broken.mp4").createNewFile();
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
    public void chooseFromFilesOpensTheToolWithThePickedVideo() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        File clip = Media.video("Download/clip.final.mp4", 3);
        File broken = new File(clip.getParentFile(), "broken.mp4");
        broken.createNewFile();
        VideoInputActivity list = open("videoSpeed");

        // A Uri the media store holds no row for opens nothing and leaves the list open; an empty
        // file, with no duration to read, opens nothing and tells so.
        list.findViewById(R.id.toolbar).findViewById(R.id.chooseFrom).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, VideoInputActivity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 99)));
        assertFalse(list.isFinishing());
        Media.pick(list, broken, "video/*");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        Media.pick(list, clip, "video/*");

        Media.opened(list, VideoSpeed.class, "video", clip, "clip.final", "00:03");
    }

    @Test
    public void theRowsMenuOpensAVideoInAPlayerAndDeletesIt() {
        File alpha = Media.video("alpha.mp4", 2);
        File beta = Media.video("beta.mp4", 2);
        VideoInputActivity list = open("rotateVideo");

        Media.tap(row(list, 1).findViewById(R.id.optionsButton));
        Media.choose("Open with");
        Media.played(list, beta, "video/*");
        assertFalse(list.isFinishing());

        // Delete, confirmed, takes the first video off the phone and its row off the list; the
        // row left then chooses the second video.
        Media.tap(row(list, 0).findViewById(R.id.optionsButton));
        Media.confirmDelete();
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
        assertEquals(name, Media.text(row, R.id.videoTitle));
        assertEquals(duration, Media.text(row, R.id.videoDuration));
        assertEquals(folder, Media.text(row, R.id.videoPath));
        Media.assertTypeSize(Media.text(row, R.id.videoTypeSize), format, file);
    }
}
