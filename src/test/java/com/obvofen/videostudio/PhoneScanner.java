package com.obvofen.videostudio;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's media scanner: a scan of a file answers with the file's content Uri
 * in the media store (null for a file that is no video or audio), as a phone does. Registered for
 * every run in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class PhoneScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                callback.onScanCompleted(path, PhoneMediaStore.uriOf(context, path));
            }
        }
    }
}
