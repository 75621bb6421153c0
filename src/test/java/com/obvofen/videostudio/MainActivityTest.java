package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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

        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Video Studio/Mute Videos").isDirectory());
        assertTrue(new File(root, "Video Studio/Join Videos").isDirectory());
        assertTrue(new File(root, "Video Studio/Volume Audios").isDirectory());
    }
}
