package com.obvofen.videostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioInputActivityTest {

    @Test
    public void aTapOnAnAudioRowOpensTheChosenToolWithThatAudio() {
        Media.mediaStore();
        File tone = Media.audio("tone.mp3", 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.audioVolume).performClick();
        AudioInputActivity list = Media.next(home);

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Media.tap(rows.getChildAt(0).findViewById(R.id.audioTitle));

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioVolume.class.getName(), next.getComponent().getClassName());
        assertEquals(tone.getPath(), next.getStringExtra("audioPath"));
        assertEquals("tone", next.getStringExtra("audioName"));
        assertEquals("00:03", next.getStringExtra("audioDuration"));
        assertTrue(list.isFinishing());
    }
}
