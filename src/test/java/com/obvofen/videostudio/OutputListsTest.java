/*
 * Checks the output lists that show what each tool has written under "Video Studio". One test
 * opens every tool screen in TOOLS, follows its output menu item, and expects a list of the
 * matching kind. That list must hold only the file placed in that tool's folder. Other tests cover
 * the home tiles that gather outputs across folders, playing, Properties and deleting on rows, and
 * the empty-list message. Private helpers place files, open lists, read row titles and read the
 * shown dialog.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OutputListsTest {

    @Rule
    public final Phone phone = new Phone();

    /** Each tool screen, the output list its menu item opens, the activityAddress sent and the tool's folder. */
    private static final Object[][] TOOLS = {
            {VideoConvertToAudio.class, AudioOutputActivity.class, "VideoConvertToAudio", "Video to Audio"},
            {VideoConvertToVideo.class, VideoOutputActivity.class, "VideoConvertToVideo", "Video to Video"},
            {VideoCutter.class, VideoOutputActivity.class, "VideoCutter", "Cut Videos"},
            {VideoSplit.class, VideoOutputActivity.class, "VideoSplit", "Split Videos"},
            {MuteVideo.class, VideoOutputActivity.class, "MuteVideo", "Mute Videos"},
            {VideoSpeed.class, VideoOutputActivity.class, "VideoSpeed", "Speed Videos"},
            {ResizeVideo.class, VideoOutputActivity.class, "ResizeVideo", "Resize Videos"},
            {RotateVideo.class, VideoOutputActivity.class, "RotateVideo", "Rotate Videos"},
            {JoinVideos.class, VideoOutputActivity.class, "JoinVideos", "Join Videos"},
            {MergeAudioVideo.class, VideoOutputActivity.class, "MergeAudioVideo", "Merge Videos"},
            {VideoToGIF.class, null, null, "GIFs"},
            {AudioCutter.class, AudioOutputActivity.class, "AudioCutter", "Cut Audios"},
            {AudioConvertToAudio.class, AudioOutputActivity.class, "AudioConvertToAudio", "Audio to Audio"},
            {AudioSplit.class, AudioOutputActivity.class, "AudioSplit", "Split Audios"},
            {AudioSpeed.class, AudioOutputActivity.class, "AudioSpeed", "Speed Audios"},
            {AudioVolume.class, AudioOutputActivity.class, "AudioVolume", "Volume Audios"},
            {MergeAudios.class, AudioOutputActivity.class, "MergeAudios", "Merge Audios"},
    };

    /**
     * The unchecked cast of TOOLS entries to activity classes is why the warning is suppressed.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void eachToolsOutputItemListsOnlyThatToolsFolder() throws Exception {
        File video = Media.video("clip.mp4", 2);
        File audio = Media.audio("tone.mp3", 2);
        // Every tool folder holds one file named after its tool, so a list shows whose files it took.
        for (Object[] tool : TOOLS) {
            // Tools with an audio list get the mp3, and every other tool gets the mp4, including
            // the GIF maker whose list entry is null.
            boolean audioList = tool[1] == AudioOutputActivity.class;
            String name = ((Class<?>) tool[0]).getSimpleName();
            // For example, VideoCutter gets "Video Studio/Cut Videos/VideoCutter.mp4". Each of the
            // 17 folders then holds exactly one file.
            copied(audioList ? audio : video, "Video Studio/" + tool[3] + "/" + name + (audioList ? ".mp3" : ".mp4"));
        }

        for (Object[] tool : TOOLS) {
            Class<? extends Activity> type = (Class<? extends Activity>) tool[0];
            String name = type.getSimpleName();
            // A class counts as an audio tool only by this name test. VideoConvertToAudio starts
            // with "Video", so it gets the video extras even though its list is an audio list.
            boolean audioTool = name.startsWith("Audio") || name.equals("MergeAudios");
            // The prefix builds the extra keys, giving "audioPath", "audioName" and
            // "audioDuration", or the same keys with "video".
            String prefix = audioTool ? "audio" : "video";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            intent.putExtra(prefix + "Path", (audioTool ? audio : video).getPath());
            intent.putExtra(prefix + "Name", audioTool ? "tone" : "clip");
            intent.putExtra(prefix + "Duration", "00:02");
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // Running the main looper's pending work means anything the screen posted during setup
            // has happened before its toolbar menu is read.
            shadowOf(Looper.getMainLooper()).idle();
            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            if (tool[1] == null) {
                // The GIF maker has no output list.
                assertNull(name, menu.findItem(R.id.action_output));
                continue;
            }

            // performIdentifierAction returns true only if the menu has the item and acted on it.
            // The tool's name is the message of each assertion, so a failure names the tool.
            assertTrue(name, menu.performIdentifierAction(R.id.action_output, 0));
            Activity list = Media.next(screen);
            assertEquals(name, ((Class<?>) tool[1]).getName(), list.getIntent().getComponent().getClassName());
            assertEquals(name, tool[2], list.getIntent().getStringExtra("activityAddress"));
            RecyclerView rows = list.findViewById(R.id.recycler_view);
            // Exactly one row proves the list read only this tool's folder, although all 17
            // folders hold a file.
            assertEquals(name, 1, rows.getChildCount());
            boolean audioList = tool[1] == AudioOutputActivity.class;
            View row = rows.getChildAt(0);
            // The row's title is the file name without its extension, which is the tool's class
            // name.
            assertEquals(name, Media.text(row, audioList ? R.id.audioTitle : R.id.videoTitle));
            // The path is shown relative to the storage root with a leading slash, for example
            // "/Video Studio/Cut Videos".
            assertEquals(name, "/Video Studio/" + tool[3], Media.text(row, audioList ? R.id.audioPath : R.id.videoPath));
        }
    }

    /**
     * The home tiles gather outputs across several tool folders. Sets are compared, so row order
     * does not matter.
     */
    @Test
    public void theHomeTilesListTheEditedFilesOfEveryTool() throws Exception {
        File video = Media.video("clip.mp4", 2);
        File audio = Media.audio("tone.mp3", 2);
        copied(video, "Video Studio/Cut Videos/cut.mp4");
        copied(video, "Video Studio/Mute Videos/mute.mp4");
        copied(video, "Video Studio/Join Videos/join.mp4");
        copied(audio, "Video Studio/Cut Audios/cut.mp3");
        copied(audio, "Video Studio/Video to Audio/converted.mp3");
        copied(audio, "Video Studio/Merge Audios/merged.mp3");
        // The activity is built only after the files are copied, so they are there when the home
        // screen is set up.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.videoOutput).performClick();
        assertEquals(new HashSet<>(Arrays.asList("cut", "mute", "join")), titles(Media.next(home), R.id.videoTitle));
        home.findViewById(R.id.audioOutput).performClick();
        assertEquals(new HashSet<>(Arrays.asList("cut", "converted", "merged")), titles(Media.next(home), R.id.audioTitle));
    }

    @Test
    public void videoRowsPlayOpenShowPropertiesAndDelete() throws Exception {
        File clip = Media.video("clip.mp4", 2);
        File keep = copied(clip, "Video Studio/Cut Videos/keep.mp4");
        File gone = copied(clip, "Video Studio/Cut Videos/gone.mp4");
        // An output that broke off empty has no duration: it is left out, and the others listed.
        new File(keep.getParentFile(), "broken.mp4").createNewFile();
        // "VideoCutter" selects the Cut Videos folder, as the first test's table shows.
        Activity list = open(VideoOutputActivity.class, "VideoCutter");

        playsThenProperties(list, R.id.videoTitle, keep, "video/*");
        // Size comes from kb(). Duration and Resolution come from the ffprobe reading that
        // PhoneDecoders hands to the media decoders.
        assertEquals("Properties\nName: keep\nLocation: /Video Studio/Cut Videos\nMemory: Phone\nType: video\nFormat: mp4\nSize: "
                + kb(keep) + "\nDuration: 00:02\nResolution: 160 x 120", dialogText());

        // The empty broken.mp4 is never a row, so after the delete only keep is left.
        deletes(list, R.id.videoTitle, gone, keep);

        // A file of sound only has no frame size; its Properties tell the rest.
        copied(Media.audio("voice.mp4", 2), "Video Studio/Mute Videos/voice.mp4");
        list = open(VideoOutputActivity.class, "MuteVideo");
        Media.longPress(Media.row(list, R.id.videoTitle, "voice"));
        Media.choose("Properties");
        // A contains check is used because an audio-only file shows no Resolution line. The dialog
        // text is the assertion message.
        assertTrue(dialogText(), dialogText().contains("Name: voice\nLocation: /Video Studio/Mute Videos"));
    }

    @Test
    public void audioRowsPlayOpenShowPropertiesAndDelete() throws Exception {
        File tone = Media.audio("tone.mp3", 2);
        File keep = copied(tone, "Video Studio/Volume Audios/keep.mp3");
        File gone = copied(tone, "Video Studio/Volume Audios/gone.mp3");
        // An empty mp3 has no duration, so the audio list leaves it out like the empty video.
        new File(keep.getParentFile(), "broken.mp3").createNewFile();
        Activity list = open(AudioOutputActivity.class, "AudioVolume");

        playsThenProperties(list, R.id.audioTitle, keep, "audio/*");
        // Audio Properties end with Bitrate where video Properties end with Resolution.
        assertEquals("Properties\nName: keep\nLocation: /Video Studio/Volume Audios\nMemory: Phone\nType: audio\nFormat: mp3\nSize: "
                + kb(keep) + "\nDuration: 00:02\nBitrate: " + Media.kbps(keep), dialogText());

        deletes(list, R.id.audioTitle, gone, keep);
    }

    /**
     * No files are made here, so both lists show the No Files state. The description names the
     * tool's folder in lower case.
     */
    @Test
    public void emptyOutputListsSayWhatWillAppearThere() {
        Activity videos = open(VideoOutputActivity.class, "VideoCutter");
        Activity audios = open(AudioOutputActivity.class, "AudioCutter");

        assertEquals(View.VISIBLE, videos.findViewById(R.id.noFilesResult).getVisibility());
        assertEquals("No Files", ((TextView) videos.findViewById(R.id.noFilesResult)).getText().toString());
        assertEquals("cut videos list appears here", ((TextView) videos.findViewById(R.id.noFilesDescription)).getText().toString());
        assertEquals(View.VISIBLE, audios.findViewById(R.id.noFilesDescription).getVisibility());
        assertEquals("cut audios list appears here", ((TextView) audios.findViewById(R.id.noFilesDescription)).getText().toString());
    }

    /**
     * A tap on the keep row plays its file, and so does Open with in its menu, starting nothing more;
     * a long press then picks Properties.
     */
    private static void playsThenProperties(Activity list, int titleId, File keep, String type) {
        // The title is tapped, not the row, because the title view is what takes the tap.
        Media.tap(Media.row(list, titleId, "keep").findViewById(titleId));
        Media.played(list, keep, type);
        Media.tap(Media.row(list, titleId, "keep").findViewById(R.id.optionsButton));
        Media.choose("Open with");
        Media.played(list, keep, type);
        // Both plays are checked by Media.played, and nothing else may have been started after
        // them.
        assertNull(shadowOf(list).getNextStartedActivity());

        Media.longPress(Media.row(list, titleId, "keep"));
        Media.choose("Properties");
    }

    /** Deletes a row's file through its options button and the confirm dialog; the other row stays. */
    private static void deletes(Activity list, int titleId, File gone, File keep) {
        Media.tap(Media.row(list, titleId, "gone").findViewById(R.id.optionsButton));
        Media.confirmDelete();
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        // Deleting also takes the file out of the phone's media store, so its path no longer maps
        // to a Uri.
        assertNull(PhoneMediaStore.uriOf(list, gone.getPath()));
        assertEquals(new HashSet<>(Arrays.asList("keep")), titles(list, titleId));
    }

    /** A copy of a clip in a folder under the storage root. */
    private static File copied(File clip, String path) throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), path);
        copy.getParentFile().mkdirs();
        // Files.copy fails if the target exists, so each path may be copied only once per test.
        // The Phone rule's fresh storage allows that.
        Files.copy(clip.toPath(), copy.toPath());
        return copy;
    }

    /**
     * Only activityAddress is sent, which is enough for a list to choose its folder.
     */
    private static Activity open(Class<? extends Activity> type, String activityAddress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("activityAddress", activityAddress);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Set<String> titles(Activity list, int titleId) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(Media.text(rows.getChildAt(i), titleId));
        }
        // A Set drops repeats. The check therefore fails if two rows share a title, or if the
        // adapter holds items that were not laid out as children.
        assertEquals(rows.getAdapter().getItemCount(), titles.size());
        return titles;
    }

    /** A file's size as the lists show it, in KB with one decimal. */
    private static String kb(File file) {
        // For example, 1536 bytes gives "1.5 KB". The format uses the default locale's decimal
        // mark.
        return String.format("%.1f KB", file.length() / 1024.0);
    }

    /** The shown dialog's title and message, one fact a line. */
    private static String dialogText() {
        // The latest dialog must be a support AlertDialog that is still showing. Its title is read
        // through the support library's alertTitle view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + "\n"
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }
}
