/*
 * Lists the audio files whose MediaStore paths match one output folder, and lets the user play,
 * delete or inspect each one. onCreate picks the folder pattern and the empty-state texts from the
 * "activityAddress" intent extra, then sets up the views and the adapter. It then calls
 * prepareData, which gets paths from getMedia and turns each one into an Audio in audioList, using
 * getFileSize and getDuration. audioList is the one list shared by the adapter, the click handlers
 * and the delete flow, so RecyclerView positions index straight into it. A tap on the options
 * button or a long tap calls showPopupMenu, which stores the row in itemPosition for the menu
 * actions.
 */
package com.obvofen.videostudio;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AudioOutputActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<Audio> audioList;
    private AudioAdapter mAdapter;
    /**
     * SQL LIKE pattern matched against the MediaStore DATA column, with % on both ends so any path
     * containing the folder text matches.
     */
    private String outputPath;
    /**
     * Texts written into noFilesResult and noFilesDescription only when getMedia finds no file.
     */
    private String noFilesText;
    private TextView noFilesResult;
    private TextView noFilesDescription;
    private String noFilesDescriptionText;
    /**
     * Gets an ad request only when getMedia returns at least one path.
     */
    private AdView mAdView;
    ImageView optionsButton;
    /**
     * Set by showPopupMenu and read later by the menu callbacks and the delete confirmation, so
     * those always act on the last position passed to showPopupMenu.
     */
    int itemPosition;
    /**
     * Intent extra value that selects outputPath and the empty-state texts in onCreate.
     */
    String activityAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_output);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // initialize the lists
        audioList = new ArrayList<>();

        // get the activity address from intent to show which directory should be scanned
        Intent i = getIntent();
        activityAddress = i.getStringExtra("activityAddress");
        // Each branch sets the folder pattern and its texts; for example "AudioCutter" gives
        // "%Video Studio/Cut Audios%", which matches ".../Video Studio/Cut Audios/x.mp3" but no
        // file in the other folders.
        if(activityAddress.equals("VideoConvertToAudio")){
            outputPath = "%Video Studio/Video to Audio%";
            noFilesText = "No Files";
            noFilesDescriptionText = "converted audios list appears here";
        } else if(activityAddress.equals("AudioCutter")){
            outputPath = "%Video Studio/Cut Audios%";
            noFilesText = "No Files";
            noFilesDescriptionText = "cut audios list appears here";
        } else if(activityAddress.equals("AudioConvertToAudio")){
            outputPath = "%Video Studio/Audio to Audio%";
            noFilesText = "No Files";
            noFilesDescriptionText = "converted audios list appears here";
        } else if(activityAddress.equals("AudioSplit")){
            outputPath = "%Video Studio/Split Audios%";
            noFilesText = "No Files";
            noFilesDescriptionText = "split audios list appears here";
        } else if(activityAddress.equals("AudioSpeed")){
            outputPath = "%Video Studio/Speed Audios%";
            noFilesText = "No Files";
            noFilesDescriptionText = "speed audios list appears here";
        }  else if(activityAddress.equals("AudioVolume")){
            outputPath = "%Video Studio/Volume Audios%";
            noFilesText = "No Files";
            noFilesDescriptionText = "volume audios list appears here";
        } else if(activityAddress.equals("MergeAudios")) {
            outputPath = "%Video Studio/Merge Audios%";
            noFilesText = "No Files";
            noFilesDescriptionText = "merge audios list appears here";
        }  else if(activityAddress.equals("audioOutput")) {
            // With only "Video Studio" between the wildcards, this pattern also matches every
            // subfolder named above, so edited audios from all tools are listed together.
            outputPath = "%Video Studio%";
            noFilesText = "No Files";
            noFilesDescriptionText = "all edited audios list appears here";
        }
        // These views must be found before prepareData runs, because getMedia writes to
        // noFilesResult, noFilesDescription and recyclerView.
        noFilesResult = findViewById(R.id.noFilesResult);
        noFilesDescription = findViewById(R.id.noFilesDescription);
        recyclerView = findViewById(R.id.recycler_view);
        optionsButton = findViewById(R.id.optionsButton);

        recyclerView.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Tells the RecyclerView that changes to the item contents do not change its own size, so
        // it can skip a relayout on each insert or remove.
        recyclerView.setHasFixedSize(true);

        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // make sure the text views are hidden
        noFilesResult.setVisibility(View.INVISIBLE);
        noFilesDescription.setVisibility(View.INVISIBLE);

        // initialize google ads sdk
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Assigned before prepareData because getMedia may call loadAd on it.
        mAdView = findViewById(R.id.adView);

        // add a divider line to recycler view
        Drawable dividerDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.recyclerview_divider_line);
        DividerItemDecorator dividerItemDecoration = new DividerItemDecorator(dividerDrawable);

        // Any exception while building the adapter or loading data is swallowed, and the list
        // keeps whatever rows were added before the failure.
        try {
            // to fill the list with data
            mAdapter = new AudioAdapter(AudioOutputActivity.this, audioList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Two decorations are added, the platform vertical divider and the drawable-based
            // DividerItemDecorator, and both are drawn between rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(AudioOutputActivity.this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setAdapter(mAdapter);
            // Fills audioList in place. The adapter holds that same list, so the
            // notifyDataSetChanged at the end of onCreate shows the new rows.
            prepareData();
        } catch (Exception ignore) {
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(AudioOutputActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // The choice depends on the view passed in: an AppCompatImageButton, the row's
                // options button, opens the popup menu, and any other view opens the file in a
                // player.
                if(view instanceof AppCompatImageButton) {

                    // audio options at the right side of the list item
                    showPopupMenu(view, position);
                } else {
                    // opening the files one-by-one when user touches a list item
                    try {
                        Audio audio = audioList.get(position);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(audio.getAudioPath())), "audio/*");
                        startActivity(Intent.createChooser(intent, "Choose Player"));
                    } catch (Exception e) {
                        Toast.makeText(AudioOutputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // audio options on a long tap
                showPopupMenu(view, position);
            }
        }));

        // Refreshes every row once, after prepareData has added all its items.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the options menu anchored to a row view, and records which row later actions apply to.
     */
    public void showPopupMenu(View view, int position) {
        // Stored in the field because the listeners below read itemPosition, not the parameter.
        // Each later call to this method replaces it.
        itemPosition = position;

        // The theme wrapper makes the popup use popupMenuStyle, and Gravity.RIGHT aligns it with
        // the anchor's right edge.
        ContextThemeWrapper ctw = new ContextThemeWrapper(view.getContext(), R.style.popupMenuStyle);
        final PopupMenu popupMenu = new PopupMenu(ctw, view, Gravity.RIGHT);

        // Inflate the menu from xml
        Menu menu = popupMenu.getMenu();
        MenuInflater flater = popupMenu.getMenuInflater();
        flater.inflate(R.menu.output_list_popup_menu, menu);

        // Setup menu item selection
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each handled item returns true to consume the click, and any other id returns
                // false.
                switch (item.getItemId()) {
                    case R.id.delete:

                        // Show a dialog to confirm audio deletion
                        AlertDialog.Builder audio_builder = new AlertDialog.Builder(AudioOutputActivity.this);
                        audio_builder.setTitle("Delete");
                        audio_builder.setMessage("Are you sure you want to delete this audio?");
                        audio_builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                try {
                                    // Read when the user confirms, so the delete applies to the
                                    // row whose menu was opened last.
                                    Audio audio = audioList.get(itemPosition);

                                    // scan the audio file first to get its media store uri, then delete it
                                    MediaScannerConnection.scanFile(AudioOutputActivity.this, new String[] {audio.getAudioPath() }, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    // Uses the audio taken when the delete was confirmed,
                                                    // as itemPosition may have changed since.
                                                    File fdelete = new File(audio.getAudioPath());
                                                    // A null uri means the scanner produced no
                                                    // MediaStore entry for the path. In that case
                                                    // nothing is deleted and a toast reports the
                                                    // failure.
                                                    if (uri != null) {
                                                        // The file is deleted first, and the MediaStore row
                                                        // is removed only after that succeeds. If the file
                                                        // delete fails, the row and the list stay as they
                                                        // were.
                                                        if (fdelete.delete()) {
                                                            getApplicationContext().getContentResolver().delete(uri, null, null);
                                                            // The scan callback may arrive off the main thread,
                                                            // so the list and adapter changes and the toast are
                                                            // posted to the UI thread.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The position is looked up again with indexOf
                                                                    // instead of reusing itemPosition, because earlier
                                                                    // removals can shift the rows.
                                                                    int position = audioList.indexOf(audio);
                                                                    audioList.remove(position);
                                                                    mAdapter.notifyItemRemoved(position);
                                                                    mAdapter.notifyItemRangeChanged(position, audioList.size());
                                                                    Toast.makeText(AudioOutputActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        } else {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(AudioOutputActivity.this, "Can't delete audio", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(AudioOutputActivity.this, "Can't delete audio", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    // Errors raised before the scan starts, such as an index
                                    // outside audioList, are shown as a toast.
                                    Toast.makeText(AudioOutputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        audio_builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alert_audio = audio_builder.create();
                        alert_audio.show();
                        return true;
                    case R.id.open_with:
                        try {
                            // Same chooser as a plain tap, but for the row stored in itemPosition.
                            Audio audio = audioList.get(itemPosition);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(audio.getAudioPath())), "audio/*");
                            startActivity(Intent.createChooser(intent, "Choose Player"));
                        } catch (Exception e) {
                            Toast.makeText(AudioOutputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.properties:
                        // show information about selected audio on the list
                        Audio audio = audioList.get(itemPosition);
                        MediaExtractor mediaextractor = new MediaExtractor();
                        // Stays 0 when the file can't be read or the first track has no bitrate
                        // key, so the dialog then shows "0kbps".
                        int bitrate = 0;
                        try {
                            mediaextractor.setDataSource(audio.getAudioPath());
                            // Only track 0 is read. KEY_BIT_RATE is in bits per second, so 128000
                            // becomes 128.
                            MediaFormat mediaformat = mediaextractor.getTrackFormat(0);
                            bitrate = mediaformat.getInteger(MediaFormat.KEY_BIT_RATE)/1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Released after the try, whether or not the read failed.
                        mediaextractor.release();
                        String filePathWithPrefix = audio.getAudioPath();
                        String directory;
                        String storageLocation;
                        // A path containing the primary external storage root counts as phone
                        // memory, and any other path is labelled memory card.
                        if(filePathWithPrefix.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            // audio is inside internal memory
                            storageLocation = "Phone";
                            // Drops the first three path segments, then the file name. For
                            // "/storage/emulated/0/Video Studio/Cut Audios/a.mp3" this yields
                            // "/Video Studio/Cut Audios".
                            directory = filePathWithPrefix.substring(filePathWithPrefix.indexOf("/")+1);
                            directory = directory.substring(directory.indexOf("/")+1);
                            directory = directory.substring(directory.indexOf("/")+1);
                            directory = directory.substring(directory.indexOf("/"));
                            directory = directory.substring(0, directory.lastIndexOf("/"));
                        } else {
                            // audio is inside external memory
                            storageLocation = "Memory card";
                            // Drops only two segments before the folder part. For
                            // "/storage/card/Music/a.mp3" this yields "/Music".
                            directory = filePathWithPrefix.substring(filePathWithPrefix.indexOf("/")+1);
                            directory = directory.substring(directory.indexOf("/")+1);
                            directory = directory.substring(directory.indexOf("/"));
                            directory = directory.substring(0, directory.lastIndexOf("/"));
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(AudioOutputActivity.this);
                        builder.setTitle("Properties");
                        // API 24 and above use the overload with a flags argument, and older
                        // releases use the one-argument form. Both render the same bold labels and
                        // line breaks.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            builder.setMessage(Html.fromHtml("<b>Name: </b>" + audio.getAudioName() +
                                    "<br><b>Location: </b>" + directory +
                                    "<br><b>Memory: </b>" + storageLocation +
                                    "<br><b>Type: </b>" + "audio" +
                                    "<br><b>Format: </b>" + audio.getAudioFormat() +
                                    "<br><b>Size: </b>" + audio.getAudioSize() +
                                    "<br><b>Duration: </b>" + audio.getAudioDuration() +
                                    "<br><b>Bitrate: </b>" + bitrate + "kbps", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            builder.setMessage(Html.fromHtml("<b>Name: </b>" + audio.getAudioName() +
                                    "<br><b>Location: </b>" + directory +
                                    "<br><b>Memory: </b>" + storageLocation +
                                    "<br><b>Type: </b>" + "audio" +
                                    "<br><b>Format: </b>" + audio.getAudioFormat() +
                                    "<br><b>Size: </b>" + audio.getAudioSize() +
                                    "<br><b>Duration: </b>" + audio.getAudioDuration() +
                                    "<br><b>Bitrate: </b>" + bitrate + "kbps"));
                        }
                        // A null listener means OK only closes the dialog.
                        builder.setPositiveButton("OK", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    /**
     * Prepare list view
     */
    private void prepareData() {
        // An exception for one file, such as an unreadable duration, skips that file only; the
        // rest are still listed.
        try {
            // getMedia also updates the empty-state views and the ad, so this has to run after
            // onCreate has found those views.
            List<String> _audioList = getMedia();

            for (String audioFile : _audioList) {
                try {
                    String fullFileName = new File(audioFile).getName();
                    // Removes only the last extension, so "a.b.mp3" becomes "a.b". A name without a
                    // dot is kept whole.
                    String fileName = fullFileName.lastIndexOf(".") > 0 ? fullFileName.substring(0, fullFileName.lastIndexOf(".")) : fullFileName;
                    // Takes the extension from the full path after the last dot, so "a.b.mp3"
                    // gives "mp3". A path with no dot gives the whole path.
                    String fileFormat = audioFile.substring(audioFile.lastIndexOf(".")+1);
                    // File length in bytes, formatted by getFileSize, for example 1536 gives "1.5
                    // KB".
                    String fileSize = getFileSize(new File(audioFile).length());
                    String fileDuration = getDuration(audioFile);
                    // Stores the path, display name, extension, size text and duration text for
                    // the adapter and the properties dialog.
                    Audio audioToAddToList = new Audio(audioFile, fileName, fileFormat, fileSize, fileDuration);
                    audioList.add(audioToAddToList);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Queries the external audio MediaStore table for paths matching outputPath, sorted by display
     * name in ascending order. It then shows either the empty-state texts or an ad, and sizes the
     * RecyclerView's view cache to the result.
     */
    public ArrayList<String> getMedia() {

        // The set drops duplicate paths and keeps the query's DISPLAY_NAME sort.
        LinkedHashSet<String> audioSet = new LinkedHashSet<>();
        String[] projection = {MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME};
        // The ? placeholder receives outputPath as a bound argument, and its % signs act as LIKE
        // wildcards.
        String selection = MediaStore.Audio.Media.DATA + " like ? ";
        String[] selectionArgs = {outputPath};

        Cursor cursor = getApplicationContext()
                .getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC");
        try {
            //noinspection ConstantConditions
            cursor.moveToFirst();
            do{
                audioSet.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
            }while(cursor.moveToNext());
        }catch (Exception ignore) {
        }finally {
            // Closed in finally whatever happened in the read.
            if (cursor != null) cursor.close();
        }
        ArrayList<String> audioList = new ArrayList<>(audioSet);

        // show the no-files text if audioList is empty, otherwise load an ad
        if(audioList.isEmpty()) {
            noFilesResult.setVisibility(View.VISIBLE);
            noFilesDescription.setVisibility(View.VISIBLE);
            noFilesResult.setText(noFilesText);
            noFilesDescription.setText(noFilesDescriptionText);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        int savedMediaLength = audioList.size();
        // Keeps as many off-screen row views as there are items, so 12 files keep up to 12 views
        // ready without rebinding.
        recyclerView.setItemViewCacheSize(savedMediaLength);

        return audioList;
    }

    /**
     * Converting file size from byte to...
     * @param inputSize the input size in byte
     * @return a string with size unit
     */
    public static String getFileSize(long inputSize) {
        // Each unit is the previous one divided by 1024, and the first unit tried from TB
        // downwards whose value is above 1 is used. 3145728 bytes gives "3.0 MB". Exactly 1024
        // bytes gives 1.0 KB, which is not above 1, so the result is "1024.0 Bytes".
        double newlenKiloBytes = (inputSize / 1024.0);
        double newlenMegaBytes = (newlenKiloBytes / 1024.0);
        double newlenGigaBytes = (newlenMegaBytes / 1024.0);
        double newlenTeraBytes = (newlenGigaBytes / 1024.0);

        // One digit after the decimal point, rounded by DecimalFormat.
        DecimalFormat formatter = new DecimalFormat("0.0");

        if (newlenTeraBytes > 1)
            return formatter.format(newlenTeraBytes).concat(" TB");
        else if (newlenGigaBytes > 1)
            return formatter.format(newlenGigaBytes).concat(" GB");
        else if (newlenMegaBytes > 1)
            return formatter.format(newlenMegaBytes).concat(" MB");
        else if (newlenKiloBytes > 1)
            return formatter.format(newlenKiloBytes).concat(" KB");
        else
            return formatter.format(inputSize).concat(" Bytes");
    }

    /**
     * reads the length of an audio file and returns it as a "time" formatted string
     * @param str path of the audio file
     * @return "time" formatted audio length
     */
    public String getDuration(String str) {
        // Throws if the path cannot be opened or has no duration; prepareData's catch then skips
        // the file. The retriever is released either way.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long totalSeconds;
        try {
            retriever.setDataSource(str);
            // METADATA_KEY_DURATION is in milliseconds, and integer division drops the fraction,
            // so 3725400 ms becomes 3725 seconds.
            totalSeconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } finally {
            // release is caught here because it declares IOException. Any failure there is
            // ignored, so the duration already read is still used.
            try { retriever.release(); } catch (java.io.IOException e) { }
        }
        // Splits the seconds into parts: 3725 gives 1 hour, 2 minutes and 5 seconds.
        long hours1 = totalSeconds / 3600;
        long minutes1 = (totalSeconds - hours1 * 3600) / 60;
        long seconds1 = (totalSeconds - hours1 * 3600 - minutes1 * 60);
        String hours;
        String minutes;
        String seconds;
        // The hour part is left out under one hour, zero-padded for 1 to 9, and unpadded above. So
        // 3725 gives "01:02:05", 65 gives "01:05", 0 gives "00:00", and 36000 gives "10:00:00".
        if (hours1 < 1) {
            hours = "";
        } else if (hours1 > 9) {
            hours = Long.toString(hours1) + ":";
        } else {
            hours = "0" + Long.toString(hours1) + ":";
        }
        // Minutes and seconds always use two digits, so a short clip of 7 seconds reads "00:07".
        if (minutes1 < 1) {
            minutes = "00:";
        } else if (minutes1 > 9) {
            minutes = Long.toString(minutes1) + ":";
        } else {
            minutes = "0" + Long.toString(minutes1) + ":";
        }
        if (seconds1 < 1) {
            seconds = "00";
        } else if (seconds1 > 9) {
            seconds = Long.toString(seconds1);
        } else {
            seconds = "0" + Long.toString(seconds1);
        }
        return hours + minutes + seconds;
    }
}
