package com.obvofen.videostudio;

import android.os.Environment;
import android.provider.MediaStore;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands in for the phone that the app runs on: its external storage, at a folder of the phone's
 * shape (three segments ending in "0", like /storage/emulated/0), and its media store, which lists
 * the media files under that storage (see PhoneMediaStore and PhoneScanner). As a rule, each test
 * gets a fresh storage under /tmp, removed after the test.
 */
public class Phone extends ExternalResource {

    private File folder;
    private PhoneMediaStore mediaStore;

    /** Makes the given folder the phone's storage and serves the media store over it. */
    static PhoneMediaStore use(File storage) {
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    protected void before() throws Throwable {
        folder = Files.createTempDirectory(Paths.get("/tmp"), "phone").toFile();
        mediaStore = use(new File(folder, "0"));
    }

    @Override
    protected void after() {
        mediaStore.shutdown();
        delete(folder);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
