package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
public class AudioInputActivityTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void theRowsShowEachAudioAndATapOpensTheChosenToolWithIt() throws Exception {
        File tone = Media.audio("tone.mp3", 3);
        // An hour-long file in a folder: 8 kHz bytes of silence.
        File talk = new File(Environment.getExternalStorageDirectory(), "Music/talk.wav");
        talk.getParentFile().mkdirs();
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=8000:cl=mono", "-t", "3725",
                "-c:a", "pcm_u8", talk.getPath());
        // A download that broke off empty has no duration: it is left out, and the others listed.
        new File(talk.getParentFile(), "broken.mp3").createNewFile();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.audioVolume).performClick();
        AudioInputActivity list = Media.next(home);

        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount());
        assertRow(row(list, "tone"), tone, "mp3", "00:03", "");
        assertRow(row(list, "talk"), talk, "wav", "01:02:05", "/Music");

        Media.tap(row(list, "tone").findViewById(R.id.audioTitle));
        Media.opened(list, AudioVolume.class, "audio", tone, "tone", "00:03");
    }

    @Test
    public void chooseFromFilesOpensTheToolWithThePickedAudio() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        File song = Media.audio("Download/song.live.mp3", 2);
        File broken = new File(Environment.getExternalStorageDirectory(), "Download/broken.mp3");
        broken.createNewFile();
        AudioInputActivity list = open("audioCutter");

        // A Uri the media store holds no row for opens nothing and leaves the list open; an empty
        // file, with no duration to read, opens nothing and tells so.
        list.findViewById(R.id.toolbar).findViewById(R.id.chooseFrom).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, AudioInputActivity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 99)));
        assertFalse(list.isFinishing());
        Media.pick(list, broken, "audio/*");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        Media.pick(list, song, "audio/*");

        Media.opened(list, AudioCutter.class, "audio", song, "song.live", "00:02");
    }

    @Test
    public void theRowsMenuOpensWithTellsPropertiesDeletesAndSelects() {
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        File tone = Media.audio("Music/tone.mp3", 2);
        File beep = Media.audio("beep.mp3", 3);
        AudioInputActivity list = open("audioSplit");

        menu(list, "tone", "Open with");
        Media.played(list, tone, "audio/*");
        assertFalse(list.isFinishing());

        menu(list, "tone", "Properties");
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        String size = Media.text(row(list, "tone"), R.id.audioTypeSize).substring(8);
        assertEquals("Name: tone\nLocation: /Music\nMemory: Phone\nType: audio\nFormat: mp3\nSize: "
                + size + "\nDuration: 00:02\nBitrate: " + Media.kbps(tone), message);

        // Delete, confirmed, takes the file off the phone and its row off the list.
        Media.tap(row(list, "tone").findViewById(R.id.optionsButton));
        Media.confirmDelete();
        assertFalse(tone.exists());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount());
        assertNull(row(list, "tone"));

        // Select on the row left chooses that audio.
        menu(list, "beep", "Select");
        Media.opened(list, AudioSplit.class, "audio", beep, "beep", "00:03");
    }

    private static AudioInputActivity open(String activityAddress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioInputActivity.class);
        intent.putExtra("activityAddress", activityAddress);
        return Robolectric.buildActivity(AudioInputActivity.class, intent).setup().get();
    }

    /** The shown row of the audio of that name, or null. */
    private static View row(AudioInputActivity list, String name) {
        return Media.row(list, R.id.audioTitle, name);
    }

    /**
     * Checks a row's texts: "format  |  size" with the file's size in KB or MB to one decimal,
     * duration, and the folder under the storage.
     */
    private static void assertRow(View row, File file, String format, String duration, String folder) {
        assertEquals(duration, Media.text(row, R.id.audioDuration));
        assertEquals(folder, Media.text(row, R.id.audioPath));
        Media.assertTypeSize(Media.text(row, R.id.audioTypeSize), format, file);
    }

    /** Taps the options button of the named row and picks the given item of its menu. */
    private static void menu(AudioInputActivity list, String name, String title) {
        Media.tap(row(list, name).findViewById(R.id.optionsButton));
        Media.choose(title);
    }
}
