/*
 * Tests the home screen: each tile starts its list or output screen with an activityAddress naming
 * the tool, the toolbar menu starts rating, sharing and more-apps intents, and back only exits on
 * a second press within two seconds. Started intents are read from the activity's shadow, and each
 * read removes the intent it returns, so every check sees the intent of the action just before it.
 * The more-apps fallback is reached by turning on Robolectric's activity check, after which an
 * intent no registered activity handles fails to start.
 */
package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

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
public class MainActivityTest {

    @Rule
    public final Phone phone = new Phone();

    /** Each home tile, the list screen it opens and the activityAddress it sends. */
    private static final Object[][] TILES = {
            {R.id.videoConvertToAudio, VideoInputActivity.class, "videoConvertToAudio"},
            {R.id.videoConvertToVideo, VideoInputActivity.class, "videoConvertToVideo"},
            {R.id.videoCutter, VideoInputActivity.class, "videoCutter"},
            {R.id.videoSplit, VideoInputActivity.class, "videoSplit"},
            {R.id.muteVideo, VideoInputActivity.class, "muteVideo"},
            {R.id.videoSpeed, VideoInputActivity.class, "videoSpeed"},
            {R.id.resizeVideo, VideoInputActivity.class, "resizeVideo"},
            {R.id.rotateVideo, VideoInputActivity.class, "rotateVideo"},
            {R.id.videoToGIF, VideoInputActivity.class, "videoToGIF"},
            {R.id.joinVideos, VideoInputActivity.class, "joinVideos"},
            {R.id.mergeAudioVideo, VideoInputActivity.class, "mergeAudioVideo"},
            {R.id.videoOutput, VideoOutputActivity.class, "videoOutput"},
            {R.id.audioCutter, AudioInputActivity.class, "audioCutter"},
            {R.id.audioConvertToAudio, AudioInputActivity.class, "audioConvertToAudio"},
            {R.id.audioSplit, AudioInputActivity.class, "audioSplit"},
            {R.id.audioSpeed, AudioInputActivity.class, "audioSpeed"},
            {R.id.audioVolume, AudioInputActivity.class, "audioVolume"},
            {R.id.mergeAudios, AudioInputActivity.class, "mergeAudios"},
            {R.id.audioOutput, AudioOutputActivity.class, "audioOutput"},
    };

    /**
     * All tiles are clicked on the one home screen; each tile's resource entry name is the
     * assertion message, so a failure names the tile.
     */
    @Test
    public void eachTileOpensItsListWithItsToolAndTheOutputFoldersExist() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (Object[] tile : TILES) {
            View view = home.findViewById((Integer) tile[0]);
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            String name = home.getResources().getResourceEntryName((Integer) tile[0]);
            assertEquals(name, ((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            assertEquals(name, tile[2], next.getStringExtra("activityAddress"));
        }

        // These output folders must exist once the home screen has started and the tiles were
        // clicked; no step of this test makes them.
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Video Studio/Mute Videos").isDirectory());
        assertTrue(new File(root, "Video Studio/Join Videos").isDirectory());
        assertTrue(new File(root, "Video Studio/Volume Audios").isDirectory());
    }

    @Test
    public void theMenuRatesSharesAndShowsMoreApps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the start posted to the main looper before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();

        // Rate asks first; RATE NOW opens the app's own store page.
        menu.performIdentifierAction(R.id.action_ratting, 0);
        // The rate item shows a support AlertDialog, read back as the latest dialog shown.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work the button posted run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.obvofen.videostudio"), rate.getData());
        // The dialog is closed once the store page is started.
        assertFalse(ask.isShowing());

        menu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Share goes through a chooser titled Share via, whose EXTRA_INTENT holds a plain-text
        // ACTION_SEND with the app name as subject and a link to its store page as text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Video Studio", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=com.obvofen.videostudio",
                share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_more, 0);
        // More apps first tries the store app's search for the publisher.
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"), more.getData());

        // With no store app on the phone, more apps falls back to the store's web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher"));
        // The package manager resolves the web intent to this ResolveInfo, which needs an
        // ActivityInfo with package and class names.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; the market intent has no resolver here while the web one
        // does, so the intent started must be the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.action_more, 0);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        back(home);
        assertEquals("Touch again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // After the two seconds the flag is reset, so the next press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        back(home);
        // A count of two shows the second press warned again instead of exiting.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());

        back(home);
        // A press while the flag is still set finishes the activity.
        assertTrue(home.isFinishing());
    }

    /**
     * Sends both key down and key up, since Activity calls onBackPressed on the up of a back press
     * it tracked from the down.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
