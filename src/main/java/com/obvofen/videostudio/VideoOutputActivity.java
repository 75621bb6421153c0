/*
 * Lists the edited videos found in one output folder and lets the user play, delete or inspect
 * each one. onCreate picks a MediaStore path pattern and empty-state texts from the
 * "activityAddress" intent extra. prepareData then calls getMedia to query the matching paths and
 * builds a Video for each, using getFileSize and getDuration. A plain tap on a row plays the video
 * through a chooser, while a long tap or a tap on the row's image button opens showPopupMenu. The
 * popup's handlers read the row from videoList at the position saved in itemPosition, so every
 * menu action applies to the row the popup was last opened for.
 */
package com.obvofen.videostudio;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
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

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;

public class VideoOutputActivity extends AppCompatActivity {

    /**
     * Intent extra naming the screen that opened this list; onCreate compares it against fixed
     * names to choose outputPath and the empty-state texts.
     */
    String activityAddress;
    /**
     * Used as the argument of a LIKE clause on the MediaStore DATA column, where % matches any run
     * of characters, so it selects every video whose path contains the folder text.
     */
    private String outputPath;
    private String noFilesText;
    private String noFilesDescriptionText;
    private RecyclerView recyclerView;
    /**
     * Shared with mAdapter, whose row positions index straight into this list, so every add or
     * remove must be followed by a matching adapter notify call.
     */
    private List<Video> videoList;
    private VideoAdapter mAdapter;
    /**
     * Written by showPopupMenu and read later by the popup's menu handlers; opening the popup for
     * another row overwrites it.
     */
    int itemPosition;
    ImageView optionsButton;
    private TextView noFilesResult;
    private TextView noFilesDescription;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_output);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoList = new ArrayList<>();

        activityAddress = getIntent().getStringExtra("activityAddress");

        // Each known screen name gets its own folder pattern and description text; getMedia
        // applies the pattern later and shows the texts only when the query finds nothing.
        if (activityAddress.equals("VideoConvertToVideo")) {
            outputPath = "%0/Video Studio/Video to Video%";
            noFilesText = "No Files";
            noFilesDescriptionText = "converted videos list appears here";
        } else if (activityAddress.equals("VideoCutter")) {
            outputPath = "%0/Video Studio/Cut Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "cut videos list appears here";
        } else if (activityAddress.equals("VideoSplit")) {
            outputPath = "%0/Video Studio/Split Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "split videos list appears here";
        } else if (activityAddress.equals("MuteVideo")) {
            outputPath = "%0/Video Studio/Mute Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "mute videos list appears here";
        } else if (activityAddress.equals("VideoSpeed")) {
            outputPath = "%0/Video Studio/Speed Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "speed videos list appears here";
        } else if (activityAddress.equals("ResizeVideo")) {
            outputPath = "%0/Video Studio/Resize Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "resize videos list appears here";
        } else if (activityAddress.equals("RotateVideo")) {
            outputPath = "%0/Video Studio/Rotate Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "rotate videos list appears here";
        } else if (activityAddress.equals("JoinVideos")) {
            outputPath = "%0/Video Studio/Join Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "join videos list appears here";
        } else if (activityAddress.equals("MergeAudioVideo")) {
            outputPath = "%0/Video Studio/Merge Videos%";
            noFilesText = "No Files";
            noFilesDescriptionText = "merge videos list appears here";
        } else if (activityAddress.equals("videoOutput")) {
            outputPath = "%0/Video Studio%";
            noFilesText = "No Files";
            noFilesDescriptionText = "all edited videos list appears here";
        }

        noFilesResult = findViewById(R.id.noFilesResult);
        noFilesDescription = findViewById(R.id.noFilesDescription);
        recyclerView = findViewById(R.id.recycler_view);
        optionsButton = findViewById(R.id.optionsButton);

        recyclerView.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setHasFixedSize(true);

        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Kept hidden until getMedia finds no videos and makes both texts visible.
        noFilesResult.setVisibility(View.INVISIBLE);
        noFilesDescription.setVisibility(View.INVISIBLE);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        // Must be looked up before prepareData runs, because getMedia loads an ad into this view
        // when the folder holds videos.
        mAdView = findViewById(R.id.adView);

        Drawable dividerDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.recyclerview_divider_line);

        // Custom divider built from the drawable above, added after the framework's vertical
        // divider so both decorations draw on each row.
        DividerItemDecorator dividerItemHorizontalDecoration = new DividerItemDecorator(dividerDrawable);

        // A failure here is swallowed, leaving the list empty; a file that can't be read is
        // skipped in prepareData.
        try {

            mAdapter = new VideoAdapter(this, videoList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(dividerItemHorizontalDecoration);

            // The adapter is attached while the list is still empty; prepareData fills videoList
            // afterwards, and the notifyDataSetChanged call at the end of onCreate shows the rows.
            recyclerView.setAdapter(mAdapter);

            prepareData();

        } catch (Exception e) {}

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener hands over the child view that was tapped, so a tap on the row's
                // image button opens the menu instead of playing the video.
                if (view instanceof AppCompatImageButton) {
                    showPopupMenu(view, position);
                } else {
                    try {

                        Video video = videoList.get(position);

                        final Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // Builds a file Uri from the stored path and wraps the view intent in a
                        // chooser; any failure, such as no app able to open it, shows the
                        // exception message.
                        Uri uri = Uri.fromFile(new File(video.getVideoPath()));
                        intent.setDataAndType(uri, "video/*");
                        startActivity(Intent.createChooser(intent, "Choose Player"));

                    } catch (Exception e) {
                        Toast.makeText(VideoOutputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {
                showPopupMenu(view, position);
            }
        }));

        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPopupMenu(View view, int position) {

        // Saved so the menu listener below, which runs later, knows which row the popup belongs
        // to.
        this.itemPosition = position;

        // The wrapper applies popupMenuStyle to the popup without changing the activity's own
        // theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.popupMenuStyle);

        PopupMenu popupMenu = new PopupMenu(wrapper, view, Gravity.RIGHT);

        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.output_list_popup_menu, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.open_with:
                        try {

                            Video video = videoList.get(itemPosition);

                            final Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.fromFile(new File(video.getVideoPath()));
                            intent.setDataAndType(uri, "video/*");
                            startActivity(Intent.createChooser(intent, "Choose Player"));

                        } catch (Exception e) {
                            Toast.makeText(VideoOutputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.delete:

                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoOutputActivity.this);

                        builder.setTitle("Delete");
                        builder.setMessage("Are you sure you want to delete this video?");

                        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Video video = videoList.get(itemPosition);
                                    // Scanning the path asks MediaStore for the file's content
                                    // Uri; the callback receives null when no entry is found,
                                    // which is reported as "Can't delete video".
                                    MediaScannerConnection.scanFile(VideoOutputActivity.this, new String[]{video.getVideoPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, final Uri uri) {
                                            // The video taken when the delete was confirmed is used,
                                            // as itemPosition may point at another row by now.
                                            File file = new File(video.getVideoPath());
                                            if (uri != null) {
                                                // The file is removed from disk first and its
                                                // MediaStore row only after that succeeds, so a
                                                // failed delete leaves the index entry in place.
                                                if (file.delete()) {
                                                    getApplicationContext().getContentResolver().delete(uri, null, null);
                                                    // The scan callback is not on the main thread, so
                                                    // the list and adapter changes are posted to the UI
                                                    // thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Looks the row up by object rather than by
                                                            // itemPosition, so the right entry is removed even
                                                            // if the list shifted after the dialog opened.
                                                            int position = videoList.indexOf(video);
                                                            videoList.remove(position);
                                                            mAdapter.notifyItemRemoved(position);
                                                            // Rebinds the rows from the removed position to the
                                                            // end so their positions stay in step with videoList
                                                            // after the shift.
                                                            mAdapter.notifyItemRangeChanged(position, videoList.size());
                                                            Toast.makeText(VideoOutputActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(VideoOutputActivity.this, "Can't delete video", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(VideoOutputActivity.this, "Can't delete video", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Toast.makeText(VideoOutputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                        return true;
                    case R.id.properties:

                        Video video = videoList.get(itemPosition);

                        //all needed video metadata info
                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        // A file without size metadata, or removed since, shows a resolution of 0 x 0.
                        int videoHeight = 0;
                        int videoWidth = 0;
                        try {
                            // Width and height come back as strings and are parsed here; a missing
                            // value makes parseInt throw, and the catch keeps both at 0.
                            metaRetriever.setDataSource(video.getVideoPath());

                            videoHeight = Integer.parseInt(metaRetriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT));
                            videoWidth = Integer.parseInt(metaRetriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Frees the retriever's native resources whether or not the metadata read
                        // succeeded.
                        try { metaRetriever.release(); } catch (java.io.IOException e) {}

                        String videoPath = video.getVideoPath();

                        String location;
                        String memoryLocation;

                        // strip the storage root segments and the file name, keeping the folder path
                        if (videoPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {

                            memoryLocation = "Phone";

                            // Drops three leading segments and then the file name, so
                            // "/a/b/c/Video Studio/Cut Videos/x.mp4" becomes "/Video Studio/Cut
                            // Videos"; the last substring keeps its leading slash.
                            int startFrom = videoPath.indexOf("/");
                            String onePart = videoPath.substring(startFrom + 1);
                            startFrom = onePart.indexOf("/");
                            onePart = onePart.substring(startFrom + 1);
                            startFrom = onePart.indexOf("/");
                            onePart = onePart.substring(startFrom + 1);
                            startFrom = onePart.indexOf("/");
                            onePart = onePart.substring(startFrom);
                            int endWith = onePart.lastIndexOf("/");
                            location = onePart.substring(0, endWith);

                        } else {

                            memoryLocation = "Memory card";

                            // Drops only two leading segments, so "/a/b/Video Studio/x.mp4"
                            // becomes "/Video Studio".
                            int startFrom = videoPath.indexOf("/");
                            String onePart = videoPath.substring(startFrom + 1);
                            startFrom = onePart.indexOf("/");
                            onePart = onePart.substring(startFrom + 1);
                            startFrom = onePart.indexOf("/");
                            onePart = onePart.substring(startFrom);
                            int endWith = onePart.lastIndexOf("/");
                            location = onePart.substring(0, endWith);
                        }

                        AlertDialog.Builder propertiesDialog = new AlertDialog.Builder(VideoOutputActivity.this);
                        propertiesDialog.setTitle("Properties");
                        // Html.fromHtml renders the bold labels; on N and later the flag form is
                        // called, and the one-argument form on older releases, with the same text
                        // in both.
                        propertiesDialog.setMessage(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml("<b>Name: </b>" + video.getVideoName() + "<br><b>Location: </b>" + location + "<br><b>Memory: </b>" + memoryLocation + "<br><b>Type: </b>video" + "<br><b>Format: </b>" + video.getVideoFormat() + "<br><b>Size: </b>" + video.getVideoSize() + "<br><b>Duration: </b>" + video.getVideoDuration() + "<br><b>Resolution: </b>" + videoWidth + " x " + videoHeight, Html.FROM_HTML_MODE_LEGACY)
                                        : Html.fromHtml("<b>Name: </b>" + video.getVideoName() + "<br><b>Location: </b>" + location + "<br><b>Memory: </b>" + memoryLocation + "<br><b>Type: </b>video" + "<br><b>Format: </b>" + video.getVideoFormat() + "<br><b>Size: </b>" + video.getVideoSize() + "<br><b>Duration: </b>" + video.getVideoDuration() + "<br><b>Resolution: </b>" + videoWidth + " x " + videoHeight));
                        propertiesDialog.setPositiveButton("OK", null);
                        AlertDialog alertDialog = propertiesDialog.create();
                        alertDialog.show();

                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Turns every path from getMedia into a Video and appends it to videoList; it does not notify
     * the adapter itself, so the caller has to refresh the list afterwards.
     */
    private void prepareData() {
        try {
            List<String> allVideoPaths = getMedia();

            for (int i = 0; i < allVideoPaths.size(); i++) {

                // A file that throws, such as one whose duration can't be read, is left out and
                // the rest are still listed.
                try {

                    String videoPath = allVideoPaths.get(i);

                    File videoFile = new File(videoPath);

                    String videoName = videoFile.getName();

                    // The name keeps everything before the last dot, so "clip.final.mp4" gives
                    // "clip.final"; a name without a dot is kept whole.
                    int endWith = videoName.lastIndexOf(".");
                    if (endWith > 0) videoName = videoName.substring(0, endWith);

                    // The format is the part of the path after its last dot, so "x/clip.mp4" gives
                    // "mp4".
                    int StartFrom = videoPath.lastIndexOf(".");
                    String videoFormat = videoPath.substring(StartFrom + 1);

                    long videoFileSize = videoFile.length();
                    // Size is read from the file on disk and formatted by getFileSize.
                    String videoSize = getFileSize(videoFileSize);

                    // getDuration throws for a file it can't read, and the per-file catch then
                    // skips that video.
                    String videoDuration = getDuration(videoPath);

                    Video video = new Video(videoPath, videoName, videoFormat, videoSize, videoDuration);
                    videoList.add(video);

                } catch (Exception e) {}
            }

        } catch (Exception e) {}
    }

    public ArrayList<String> getMedia() {
        // The set drops duplicate paths and keeps the query's DISPLAY_NAME sort.
        LinkedHashSet<String> videoItemHashSet = new LinkedHashSet<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
        String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
        String selection = MediaStore.Video.Media.DATA + " like ? ";
        // outputPath is bound to the ? placeholder rather than joined into the selection text, and
        // only the DATA column is read from the results.
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{outputPath}, sortOrder);
        try {
            // A null cursor or any read error is caught and leaves the set empty, while the
            // finally block closes the cursor whenever one exists.
            if (cursor.moveToFirst()) {
                do {
                    videoItemHashSet.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }

        ArrayList<String> allVideoPaths = new ArrayList<>(videoItemHashSet);

        // An empty result shows the no-files texts; otherwise a banner ad is requested, so ads
        // appear only when there are videos to list.
        if (allVideoPaths.isEmpty()) {
            noFilesResult.setVisibility(View.VISIBLE);
            noFilesDescription.setVisibility(View.VISIBLE);
            noFilesResult.setText(noFilesText);
            noFilesDescription.setText(noFilesDescriptionText);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // The view cache is sized to the row count so rows scrolled off screen are kept rather
        // than rebound.
        recyclerView.setItemViewCacheSize(allVideoPaths.size());

        return allVideoPaths;
    }

    /**
     * Divides by 1024 at each step and uses the largest unit whose value is above 1, with one
     * decimal place; for example, 1,572,864 bytes gives kb 1536 and mb 1.5, which formats as "1.5
     * MB", while 500 bytes gives "500.0 Bytes".
     */
    public static String getFileSize(long bytes) {
        double kb = bytes / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        double tb = gb / 1024.0;

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        String bytesCount;
        if (tb > 1) {
            bytesCount = decimalFormat.format(tb).concat(" TB");
        } else if (gb > 1) {
            bytesCount = decimalFormat.format(gb).concat(" GB");
        } else if (mb > 1) {
            bytesCount = decimalFormat.format(mb).concat(" MB");
        } else if (kb > 1) {
            bytesCount = decimalFormat.format(kb).concat(" KB");
        } else {
            bytesCount = decimalFormat.format(bytes).concat(" Bytes");
        }

        return bytesCount;
    }

    /**
     * Reads the duration in milliseconds and formats it as [hh:]mm:ss. The integer division by
     * 1000 drops any fraction of a second, so 59,999 ms gives "00:59".
     */
    public String getDuration(String videoPath) {
        //all needed video metadata info
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        long duration;
        // An unreadable file or duration throws to the caller, after the retriever is released.
        try {
            metaRetriever.setDataSource(videoPath);

            duration = Long.parseLong(metaRetriever.extractMetadata(METADATA_KEY_DURATION)) / 1000;
        } finally {
            try { metaRetriever.release(); } catch (java.io.IOException e) {}
        }

        // Splits the total seconds with modulo and division; for example, 3,725,000 ms is 3725 s,
        // which gives seconds 5 and leaves 62, then minutes 2 and leaves hours 1.
        long seconds = duration % 60;
        duration /= 60;

        long minutes = duration % 60;
        duration /= 60;

        long hours = duration;

        // The hours part is left out when it is zero, and every part is padded to two digits, so
        // 3725 s gives "01:02:05" and 75 s gives "01:15".
        return (hours < 1 ? "" : hours > 9 ? Long.toString(hours) + ":" : "0" + Long.toString(hours) + ":") + (minutes < 1 ? "00:" : minutes > 9 ? Long.toString(minutes) + ":" : "0" + Long.toString(minutes) + ":") + (seconds < 1 ? "00" : seconds > 9 ? Long.toString(seconds) : "0" + Long.toString(seconds));
    }
}
