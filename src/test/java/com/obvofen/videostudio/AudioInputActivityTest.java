package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
public class AudioInputActivityTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void theRowsShowEachAudioAndATapOpensTheChosenToolWithIt() {
        File tone = Media.audio("tone.mp3", 3);
        // An hour-long file in a folder: 8 kHz bytes of silence.
        File talk = new File(Environment.getExternalStorageDirectory(), "Music/talk.wav");
        talk.getParentFile().mkdirs();
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=8000:cl=mono", "-t", "3725",
                "-c:a", "pcm_u8", talk.getPath());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.audioVolume).performClick();
        AudioInputActivity list = Media.next(home);

        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount());
        assertRow(row(list, "tone"), tone, "mp3", "00:03", "");
        assertRow(row(list, "talk"), talk, "wav", "01:02:05", "/Music");

        Media.tap(row(list, "tone").findViewById(R.id.audioTitle));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioVolume.class.getName(), next.getComponent().getClassName());
        assertEquals(tone.getPath(), next.getStringExtra("audioPath"));
        assertEquals("tone", next.getStringExtra("audioName"));
        assertEquals("00:03", next.getStringExtra("audioDuration"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void chooseFromFilesOpensTheToolWithThePickedAudio() {
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        File song = Media.audio("Download/song.live.mp3", 2);
        AudioInputActivity list = open("audioCutter");

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.chooseFrom).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(PhoneMediaStore.uriOf(list, song.getPath())));

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioCutter.class.getName(), next.getComponent().getClassName());
        assertEquals(song.getPath(), next.getStringExtra("audioPath"));
        assertEquals("song.live", next.getStringExtra("audioName"));
        assertEquals("00:02", next.getStringExtra("audioDuration"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void theRowsMenuOpensWithTellsPropertiesDeletesAndSelects() {
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        File tone = Media.audio("Music/tone.mp3", 2);
        File beep = Media.audio("beep.mp3", 3);
        AudioInputActivity list = open("audioSplit");

        menu(list, "tone", "Open with");
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(tone), view.getData());
        assertEquals("audio/*", view.getType());
        assertFalse(list.isFinishing());

        menu(list, "tone", "Properties");
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        String size = ((TextView) row(list, "tone").findViewById(R.id.audioTypeSize)).getText().toString().substring(8);
        assertTrue(message, message.startsWith("Name: tone\nLocation: /Music\nMemory: Phone\nType: audio\nFormat: mp3\nSize: "
                + size + "\nDuration: 00:02\nBitrate: "));

        // Delete, confirmed, takes the file off the phone and its row off the list.
        menu(list, "tone", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(tone.exists());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount());
        assertNull(row(list, "tone"));

        // Select on the row left chooses that audio.
        menu(list, "beep", "Select");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioSplit.class.getName(), next.getComponent().getClassName());
        assertEquals(beep.getPath(), next.getStringExtra("audioPath"));
        assertEquals("beep", next.getStringExtra("audioName"));
        assertEquals("00:03", next.getStringExtra("audioDuration"));
        assertTrue(list.isFinishing());
    }

    private static AudioInputActivity open(String activityAddress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioInputActivity.class);
        intent.putExtra("activityAddress", activityAddress);
        return Robolectric.buildActivity(AudioInputActivity.class, intent).setup().get();
    }

    /** The shown row of the audio of that name (the list is in no set order), or null. */
    private static View row(AudioInputActivity list, String name) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.audioTitle)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Checks a row's texts: "format  |  size" with the file's size in KB or MB to one decimal,
     * duration, and the folder under the storage.
     */
    private static void assertRow(View row, File file, String format, String duration, String folder) {
        assertEquals(duration, ((TextView) row.findViewById(R.id.audioDuration)).getText().toString());
        assertEquals(folder, ((TextView) row.findViewById(R.id.audioPath)).getText().toString());
        String typeSize = ((TextView) row.findViewById(R.id.audioTypeSize)).getText().toString();
        boolean megabytes = file.length() > 1024 * 1024;
        assertTrue(typeSize, typeSize.matches(format + "  \\|  \\d+\\.\\d " + (megabytes ? "MB" : "KB")));
        double shown = Double.parseDouble(typeSize.substring(format.length() + 5, typeSize.length() - 3));
        assertEquals(file.length() / (megabytes ? 1024 * 1024.0 : 1024.0), shown, 0.05);
    }

    /** Taps the options button of the named row and picks the given item of its menu. */
    private static void menu(AudioInputActivity list, String name, String title) {
        Media.tap(row(list, name).findViewById(R.id.optionsButton));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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
