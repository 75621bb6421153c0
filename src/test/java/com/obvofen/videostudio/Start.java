package com.obvofen.videostudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, as Android does: the manifest's launcher screen is
 * created and resumed on the phone stand-in (Phone), whose storage is the folder given by
 * -Dstorage (default /tmp/phone/0). It prints the home screen's tiles and the folders under the
 * storage; -Dtile=<caption> taps that tile and prints the rows of the screen that it opens.
 * The README's start command runs it; its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        File storage = new File(System.getProperty("storage", "/tmp/phone/0"));
        PhoneMediaStore mediaStore = Phone.use(storage);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println("Home screen:");
        List<View> tiles = new ArrayList<>();
        tiles(home.getWindow().getDecorView(), tiles);
        for (View tile : tiles) {
            System.out.println("  " + texts(tile));
        }
        System.out.println("Folders under " + storage + ":");
        folders(storage, "");

        String caption = System.getProperty("tile");
        for (View tile : tiles) {
            if (texts(tile).equals(caption)) {
                tile.performClick();
                Intent intent = shadowOf(home).getNextStartedActivity();
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println(caption + " opens " + screen.getTitle() + ":");
                RecyclerView rows = screen.findViewById(R.id.recycler_view);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    System.out.println("  " + texts(rows.getChildAt(i)));
                }
            }
        }
        mediaStore.shutdown();
    }

    /** The clickable groups of the screen, the tiles, in the order in which they are shown. */
    private static void tiles(View view, List<View> tiles) {
        if (view instanceof ViewGroup && view.hasOnClickListeners()) {
            tiles.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    /** The shown texts inside a view, joined by " | ". */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                String text = child.getVisibility() == View.VISIBLE ? texts(child) : "";
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }

    private static void folders(File folder, String prefix) {
        File[] files = folder.listFiles(File::isDirectory);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                System.out.println("  " + prefix + file.getName());
                folders(file, prefix + file.getName() + "/");
            }
        }
    }
}
