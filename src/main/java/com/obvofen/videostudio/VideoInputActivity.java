/*
 * Lists the device's videos and hands the one the user picks to one of several editing screens,
 * then closes. onCreate builds the list: getMedia asks MediaStore for video paths, and prepareData
 * turns each path into a Video using getFileSize and getDuration, then binds the rows to a
 * RecyclerView. A row tap, the popup's select item and a file picked through the toolbar chooser
 * each map the activityAddress extra to a target activity. Each passes path, name and duration
 * extras. The popup can also open a player, show a properties dialog or delete the file, and it
 * shares the chosen row with its actions through itemPosition.
 */
package com.obvofen.videostudio;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.support.v7.view.menu.MenuBuilder;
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

/**
 * Silences warnings across the whole class.
 */
@SuppressWarnings("all")
public class VideoInputActivity extends AppCompatActivity {

    /**
     * Request code for the chooser started from the options menu; onActivityResult acts only on
     * results that carry it.
     */
    private static final int SELECT_VIDEO = 1;
    /**
     * Row of the most recently opened popup. The popup actions and the delete confirmation read
     * this field rather than the position they were opened with; the delete callback that runs
     * after the media scan uses the video taken at confirmation.
     */
    int itemPosition;
    private RecyclerView recyclerView;
    private VideoAdapter mAdapter;
    /**
     * Backs the list rows. prepareData fills it once and the delete callback shrinks it, finding
     * the row by its Video object rather than by position.
     */
    private List<Video> videoList;
    /**
     * Empty-state texts, hidden in onCreate and made visible by getMedia when MediaStore returns
     * no paths.
     */
    private TextView noFilesResult, noFilesDescription;
    /**
     * Key from the launching intent that picks the target screen; every selection path compares it
     * against the same eleven names, and a value matching none starts nothing.
     */
    String activityAddress;
    ImageView optionsButton;
    /**
     * Banner that getMedia loads only when at least one video path was found.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_input);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        videoList = new ArrayList<>();
        // Null when the launcher set no such extra; the selection paths then throw inside their
        // try blocks and show the exception message as a toast.
        activityAddress = getIntent().getStringExtra("activityAddress");
        noFilesResult = findViewById(R.id.noFilesResult);
        noFilesDescription = findViewById(R.id.noFilesDescription);
        recyclerView = findViewById(R.id.recycler_view);
        optionsButton = findViewById(R.id.optionsButton);
        recyclerView.setNestedScrollingEnabled(false);
        // Nested scrolling is turned off on the view and again through ViewCompat; both set the
        // same flag.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Tells the RecyclerView that adapter changes don't alter its own size, so inserts and
        // removals need no full relayout of the list view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Both texts start hidden, and only getMedia, reached through prepareData, can show them.
        noFilesResult.setVisibility(View.INVISIBLE);
        noFilesDescription.setVisibility(View.INVISIBLE);
        // Mobile Ads is set up before prepareData runs, since getMedia may call loadAd on the
        // banner found next.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        //add divider for cards in recyclerView
        DividerItemDecorator verticalDecorator = new DividerItemDecorator(ContextCompat.getDrawable(getBaseContext(), R.drawable.recyclerview_divider_line));
        // Adapter setup and list building share one try whose catch drops any exception silently,
        // leaving whatever rows were added before it.
        try {
            // videoList is still empty here; prepareData fills it below, and notifyDataSetChanged
            // at the end of onCreate asks the adapter to redraw.
            mAdapter = new VideoAdapter(this, videoList);

            //set recyclerView layoutManger
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Two decorations are stacked: the stock vertical divider and the custom one built
            // from the divider drawable above.
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(verticalDecorator);
            recyclerView.setAdapter(mAdapter);
            //prepare cards data
            prepareData();
        }catch (Exception e){}
        //add ClickListener on RecyclerView item
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap whose view is an image button opens the same popup as a long press instead
                // of choosing the video.
                if (view instanceof AppCompatImageButton){
                    //show Popup Menu
                    showPopupMenu(view, position);
                } else {
                try {
                    // position comes from the touch listener; get throws on an out-of-range value,
                    // and the catch below turns that into a toast.
                    Video video = videoList.get(position);
                    // The branches differ only in the target class; each sends the cached path,
                    // the name without extension and the formatted duration string held by the
                    // Video.
                    if (activityAddress.equals("videoConvertToAudio")) {
                        Intent intent = new Intent(VideoInputActivity.this, VideoConvertToAudio.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("videoConvertToVideo")) {
                        Intent intent = new Intent(VideoInputActivity.this, VideoConvertToVideo.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("videoCutter")) {
                        Intent intent = new Intent(VideoInputActivity.this, VideoCutter.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("videoSplit")) {
                        Intent intent = new Intent(VideoInputActivity.this, VideoSplit.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("muteVideo")) {
                        Intent intent = new Intent(VideoInputActivity.this, MuteVideo.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("videoSpeed")) {
                        Intent intent = new Intent(VideoInputActivity.this, VideoSpeed.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("resizeVideo")) {
                        Intent intent = new Intent(VideoInputActivity.this, ResizeVideo.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("rotateVideo")) {
                        Intent intent = new Intent(VideoInputActivity.this, RotateVideo.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("videoToGIF")) {
                        Intent intent = new Intent(VideoInputActivity.this, VideoToGIF.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("joinVideos")) {
                        Intent intent = new Intent(VideoInputActivity.this, JoinVideos.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    } else if (activityAddress.equals("mergeAudioVideo")) {
                        Intent intent = new Intent(VideoInputActivity.this, MergeAudioVideo.class);
                        intent.putExtra("videoPath", video.getVideoPath());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoDuration", video.getVideoDuration());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure, including a missing activityAddress extra, is shown as the
                    // exception's message.
                    Toast.makeText(VideoInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs after every non-button tap, whether a screen was started, no name matched
                // or a toast was shown, so the picker closes after one choice.
                finish();
            }}

            // A long press on any part of a row opens the popup for that row.
            @Override
            public void onItemLongClick(View view, int position) {
                //show Popup Menu
                showPopupMenu(view, position);
            }
        }));
        // Asks the adapter to redraw after prepareData added rows to videoList.
        mAdapter.notifyDataSetChanged();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuBuilder is a support-library internal class, hence the RestrictedApi suppression;
        // turning optional icons on lets overflow items show their icons.
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.choose_from, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.chooseFrom) {
            //Intent to choose video from memory
            Intent intent = new Intent();
            // ACTION_GET_CONTENT with a video MIME type lets any app that serves content offer a
            // video, and the chooser wraps it with a title.
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            //onActivityResult will retrieve the selected video
            startActivityForResult(Intent.createChooser(intent, "Choose Video"), SELECT_VIDEO);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored, and the activity stays open.
        if (resultCode == RESULT_OK && requestCode == SELECT_VIDEO) {

            // getPath returns null when the provider exposes no MediaStore DATA column or row;
            // then nothing is started and the activity stays open.
            String path = getPath(data.getData());
            if (path != null) {
                //retrieve video name
                File file = new File(path);
                String videoName = file.getName();
                // The name passed on drops the extension. For example, "clip.final.mp4" becomes
                // "clip.final". A name with no dot is passed on whole.
                String chooseFromVideoName = videoName.lastIndexOf(".") > 0 ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName;
                // A file whose duration can't be read is shown as a toast, as a row tap shows its
                // failures.
                try {
                    // Uses the same eleven names as a row tap, but the duration is read from the
                    // file now with getDuration rather than taken from a cached Video.
                    if (activityAddress.equals("videoConvertToAudio")) {
                        Intent intent = new Intent(this, VideoConvertToAudio.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("videoConvertToVideo")) {
                        Intent intent = new Intent(this, VideoConvertToVideo.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("videoCutter")) {
                        Intent intent = new Intent(this, VideoCutter.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("videoSplit")) {
                        Intent intent = new Intent(this, VideoSplit.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("muteVideo")) {
                        Intent intent = new Intent(this, MuteVideo.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("videoSpeed")) {
                        Intent intent = new Intent(this, VideoSpeed.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("resizeVideo")) {
                            Intent intent = new Intent(this, ResizeVideo.class);
                            intent.putExtra("videoPath", path);
                            intent.putExtra("videoName", chooseFromVideoName);
                            intent.putExtra("videoDuration", getDuration(path));
                            startActivity(intent);
                    } else if (activityAddress.equals("rotateVideo")) {
                        Intent intent = new Intent(this, RotateVideo.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("videoToGIF")) {
                        Intent intent = new Intent(this, VideoToGIF.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("joinVideos")) {
                        Intent intent = new Intent(this, JoinVideos.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    } else if (activityAddress.equals("mergeAudioVideo")) {
                        Intent intent = new Intent(this, MergeAudioVideo.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("videoName", chooseFromVideoName);
                        intent.putExtra("videoDuration", getDuration(path));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(VideoInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reached only with a resolved path, whether or not a target matched or a toast
                // was shown.
                finish();
            }
        }
    }

    /**
     * Opens list_popup_menu for a row. The menu is anchored to the given view, aligned to its
     * right edge, and styled through a theme wrapper.
     */
    public void showPopupMenu(View view, int position) {
        itemPosition = position;
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.popupMenuStyle);
        //creating a popup menu
        PopupMenu popup = new PopupMenu(wrapper, view, Gravity.RIGHT);
        Menu menu = popup.getMenu();
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.list_popup_menu, menu);
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks an item as handled; ids not listed fall through to default
                // and return false.
                switch (item.getItemId()) {
                    case R.id.select:
                        // Repeats the row-tap routing for the recorded row, then closes the
                        // activity even when a toast was shown.
                        try {
                            Video video = videoList.get(itemPosition);
                            if (activityAddress.equals("videoConvertToAudio")) {
                                Intent intent = new Intent(VideoInputActivity.this, VideoConvertToAudio.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("videoConvertToVideo")) {
                                Intent intent = new Intent(VideoInputActivity.this, VideoConvertToVideo.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("videoCutter")) {
                                Intent intent = new Intent(VideoInputActivity.this, VideoCutter.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("videoSplit")) {
                                Intent intent = new Intent(VideoInputActivity.this, VideoSplit.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("muteVideo")) {
                                Intent intent = new Intent(VideoInputActivity.this, MuteVideo.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("videoSpeed")) {
                                Intent intent = new Intent(VideoInputActivity.this, VideoSpeed.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("resizeVideo")) {
                                Intent intent = new Intent(VideoInputActivity.this, ResizeVideo.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("rotateVideo")) {
                                Intent intent = new Intent(VideoInputActivity.this, RotateVideo.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("videoToGIF")) {
                                Intent intent = new Intent(VideoInputActivity.this, VideoToGIF.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("joinVideos")) {
                                Intent intent = new Intent(VideoInputActivity.this, JoinVideos.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            } else if (activityAddress.equals("mergeAudioVideo")) {
                                Intent intent = new Intent(VideoInputActivity.this, MergeAudioVideo.class);
                                intent.putExtra("videoPath", video.getVideoPath());
                                intent.putExtra("videoName", video.getVideoName());
                                intent.putExtra("videoDuration", video.getVideoDuration());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Toast.makeText(VideoInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        return true;
                    case R.id.open_with:
                        try {
                        Video video = videoList.get(itemPosition);
                        // Asks the system for any app that can view the file, shown through a
                        // chooser; any failure to build the Uri or start it shows a toast, and the
                        // activity stays open.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(new File(video.getVideoPath()));
                        intent.setDataAndType(uri,"video/*");
                        startActivity(Intent.createChooser(intent,"Choose Player"));
                        } catch (Exception e) {
                            Toast.makeText(VideoInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.properties:
                        Video videoProperties = videoList.get(itemPosition);
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // Resolution is read from the file now. Name, format, size and duration
                        // come from the values cached in Video when the list was built. A file
                        // without size metadata, or gone since, shows a resolution of 0 x 0.
                        int videoHeight = 0;
                        int videoWidth = 0;
                        try {
                            // setDataSource or parseInt can throw; for example, extractMetadata
                            // returns null for an absent key and parseInt rejects it, so the
                            // dimensions stay 0.
                            retriever.setDataSource(videoProperties.getVideoPath());
                            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Released outside the try so it runs whether or not reading failed; its
                        // checked IOException is ignored.
                        try { retriever.release(); } catch (java.io.IOException e) {}
                        String memoryLocation;
                        String location;
                        String videoPath = videoProperties.getVideoPath();
                        // A path containing the primary external storage root is labelled Phone,
                        // and its first three segments are cut:
                        // "/storage/emulated/0/DCIM/Camera/a.mp4" becomes "/DCIM/Camera/a.mp4",
                        // and location keeps up to the last slash, "/DCIM/Camera".
                        if (videoPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            memoryLocation = "Phone";
                            String cutVideoPath = videoPath.substring(videoPath.indexOf("/") + 1);
                            cutVideoPath = cutVideoPath.substring(cutVideoPath.indexOf("/") + 1);
                            cutVideoPath = cutVideoPath.substring(cutVideoPath.indexOf("/") + 1);
                            cutVideoPath = cutVideoPath.substring(cutVideoPath.indexOf("/"));
                            location = cutVideoPath.substring(0, cutVideoPath.lastIndexOf("/"));
                        } else {
                            // Any other path is labelled Memory card, and only two segments are
                            // cut: "/storage/card/Movies/a.mp4" becomes "/Movies/a.mp4", giving a
                            // location of "/Movies".
                            memoryLocation = "Memory card";
                            String cutVideoPath = videoPath.substring(videoPath.indexOf("/") + 1);
                            cutVideoPath = cutVideoPath.substring(cutVideoPath.indexOf("/") + 1);
                            cutVideoPath = cutVideoPath.substring(cutVideoPath.indexOf("/"));
                            location = cutVideoPath.substring(0, cutVideoPath.lastIndexOf("/"));
                        }
                        AlertDialog.Builder propertiesDialog = new AlertDialog.Builder(VideoInputActivity.this);
                        propertiesDialog.setTitle("Properties");
                        // The fromHtml overload with a mode flag exists from API 24; older
                        // versions use the one-argument form. Both build the same bold-labelled
                        // message, with Type fixed to video.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            propertiesDialog.setMessage(Html.fromHtml("<b>Name: </b>" + videoProperties.getVideoName()
                                    + "<br>" + "<b>Location: </b>" + location + "<br>" + "<b>Memory: </b>" + memoryLocation + "<br>" + "<b>Type: </b>" + "video" + "<br>"
                                    + "<b>Format: </b>" + videoProperties.getVideoFormat() + "<br>" + "<b>Size: </b>" + videoProperties.getVideoSize()
                                    + "<br>" + "<b>Duration: </b>" + videoProperties.getVideoDuration() + "<br>" + "<b>Resolution: </b>" + videoWidth + " x " + videoHeight, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            propertiesDialog.setMessage(Html.fromHtml("<b>Name: </b>" + videoProperties.getVideoName()
                                    + "<br>" + "<b>Location: </b>" + location + "<br>" + "<b>Memory: </b>" + memoryLocation + "<br>" + "<b>Type: </b>" + "video" + "<br>"
                                    + "<b>Format: </b>" + videoProperties.getVideoFormat() + "<br>" + "<b>Size: </b>" + videoProperties.getVideoSize()
                                    + "<br>" + "<b>Duration: </b>" + videoProperties.getVideoDuration() + "<br>" + "<b>Resolution: </b>" + videoWidth + " x " + videoHeight));
                        }
                        // A null listener means OK just closes the dialog.
                        propertiesDialog.setPositiveButton("OK", null);
                        AlertDialog alertDialog = propertiesDialog.create();
                        alertDialog.show();
                        return true;
                    case R.id.delete:
                        // Deletion is confirmed first, then goes through a media scan so that the
                        // file's MediaStore Uri is known and its index entry can be removed along
                        // with the file.
                        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(VideoInputActivity.this);
                        deleteDialog.setTitle("Delete");
                        deleteDialog.setMessage("Are you sure you want to delete this video?");
                        deleteDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                // The Video is fixed here, at confirmation, and the scan callback
                                // below uses this object.
                                Video video = videoList.get(itemPosition);
                                // scanFile reports back asynchronously with the file's content
                                // Uri, or with null when the scan couldn't index it.
                                MediaScannerConnection.scanFile(VideoInputActivity.this, new String[] {video.getVideoPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @SuppressLint("SdCardPath")
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        // The video taken at confirmation is used, as
                                        // itemPosition may have changed since.
                                        File file = new File(video.getVideoPath());
                                        // Without a Uri nothing is deleted and a failure toast is
                                        // shown.
                                        if (uri != null){
                                        // The file goes first; the MediaStore row is removed only
                                        // after the file delete succeeds, so a failed delete
                                        // leaves both in place.
                                        if (file.delete()) {
                                            getApplicationContext().getContentResolver().delete(uri, null, null);
                                            // The list and adapter are changed on the UI thread,
                                            // as the scan callback can run on another thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The row is found with indexOf on the confirmed
                                                    // Video, so it follows the video even if rows
                                                    // shifted while the scan ran.
                                                    int position = videoList.indexOf(video);
                                                    videoList.remove(position);
                                                    // notifyItemRemoved animates the removal;
                                                    // notifyItemRangeChanged rebinds the rows from that
                                                    // position onward so their bound positions match the
                                                    // shorter list.
                                                    mAdapter.notifyItemRemoved(position);
                                                    mAdapter.notifyItemRangeChanged(position, videoList.size());
                                                    Toast.makeText(VideoInputActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(VideoInputActivity.this, "Can't delete video", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(VideoInputActivity.this, "Can't delete video", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                }});
                                } catch (Exception e) {
                                    // Covers errors raised before the scan starts, such as get on
                                    // an out-of-range itemPosition; the scan callback runs later,
                                    // outside this try.
                                    Toast.makeText(VideoInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        deleteDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog, and the file and list stay
                                // unchanged.
                                dialog.dismiss();
                            }
                        });
                        AlertDialog deleteAlertDialog = deleteDialog.create();
                        deleteAlertDialog.show();
                        return true;
                    default:
                  }
                        // Unknown item ids end here and report the click as not handled.
                        return false;
             }
        });
        //displaying the popup
        popup.show();
    }

    /**
     * Resolves a picked content Uri to a file path through the MediaStore DATA column, reading the
     * first row only. Returns null when the query gives no cursor, no DATA column or no row.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Video.Media.DATA };
        // Queries the picking provider itself for the DATA column; a provider that doesn't expose
        // it yields no usable column.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA);
                // getColumnIndex gives -1 for a missing column, checked before moving, and an
                // empty result makes moveToFirst false; either case gives null.
                return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            } finally {
                // Closed on every path, including the return inside the try.
                cursor.close();
            }
        } else
            return null;
    }

    /**
     * Builds one Video per path in getMedia order. A file that throws, such as one with unreadable
     * metadata, is left out, and the rest are still listed. A file name with no dot is kept whole.
     */
    private void prepareData() {
      // getMedia also updates the empty-state views and the banner, and videoList isn't cleared
      // here, so a second call would repeat those effects and append the same paths again.
      try{for (String path : getMedia()) {
          try {
            File file = new File(path);
            String videoName = file.getName();
            // "clip.final.mp4" gives "clip.final"; a leading-dot name such as ".hidden" has
            // lastIndexOf 0, so it is kept whole.
            String nameWithoutExtension = videoName.lastIndexOf(".") > 0 ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName;
            // Format is whatever follows the last dot of the whole path: "/a/clip.final.mp4" gives
            // "mp4", "/a.b/clip" gives "b/clip", and a path with no dot gives lastIndexOf -1, so
            // the whole path is used.
            String videoFormat = path.substring(path.lastIndexOf(".") + 1);
            // File.length is 0 for a missing file, which shows as "0.0 Bytes".
            String videoSize = getFileSize(new File(path).length());
            // Throws for a file whose duration can't be read, and the catch below drops that file
            // from the list.
            String videoDuration = getDuration(path);
            Video video = new Video(path, nameWithoutExtension, videoFormat, videoSize, videoDuration);
            videoList.add(video);
          } catch (Exception e) {
          }
      }} catch (Exception e){

        }
    }

    public ArrayList<String> getMedia() {
        // LinkedHashSet drops repeated paths while keeping the DISPLAY_NAME order from the query.
        LinkedHashSet<String> videoPath = new LinkedHashSet<>();
        String[] projection = { MediaStore.Video.VideoColumns.DATA , MediaStore.Video.Media.DISPLAY_NAME,};
        //to retrieve video files alphabetically
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
        try {
            // An empty cursor makes moveToFirst false, so getString then throws, and a null cursor
            // throws at once; the catch turns both into an empty set, while an error midway keeps
            // the paths read so far.
            cursor.moveToFirst();
            do {
                videoPath.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
            } while (cursor.moveToNext());
        } catch (Exception e) {

        } finally {
            // Closed only when the query returned a cursor.
            if (cursor != null) cursor.close();
        }
        ArrayList<String> allVideoPaths = new ArrayList<>(videoPath);
        // Shows the empty-state texts hidden in onCreate; nothing hides them again.
        if (allVideoPaths.isEmpty()) {
            noFilesResult.setVisibility(View.VISIBLE);
            noFilesDescription.setVisibility(View.VISIBLE);
        } else {
            //load ads
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner loads only when there is at least one video.
            mAdView.loadAd(adRequest);
        }
        // Keeps one off-screen row view per video, so scrolling back reuses views without
        // rebinding, at the cost of holding as many views as there are videos.
        recyclerView.setItemViewCacheSize(allVideoPaths.size());
        return allVideoPaths;
    }

    /**
     * Picks the largest unit whose value exceeds 1, dividing by 1024 at each step and formatting
     * with one decimal place. For example, 1,572,864 bytes gives K = 1536 and M = 1.5, so "1.5
     * MB". The test is strictly greater than 1, so exactly 1024 bytes stays "1024.0 Bytes", and
     * 500 bytes gives "500.0 Bytes".
     */
    public static String getFileSize(long size) {
        double K = size / 1024.0;
        double M = K / 1024;
        double G = M / 1024;
        double T = G / 1024;
        final DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (T > 1) {
            return decimalFormat.format(T).concat(" TB");
        } else if (G > 1) {
            return decimalFormat.format(G).concat(" GB");
        } else if (M > 1) {
            return decimalFormat.format(M).concat(" MB");
        } else if (K > 1) {
            return decimalFormat.format(K).concat(" KB");
        } else {
            return decimalFormat.format((double) size).concat(" Bytes");
        }
    }

    /**
     * Reads the duration in milliseconds and formats it as minutes and seconds, with hours in
     * front when there is at least one.
     */
    public String getDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long longDuration;
        // An unreadable file or duration throws to the caller, after the retriever is released.
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Integer division drops the milliseconds, so 3,725,400 ms becomes 3725 s; a missing
            // duration key makes parseLong throw.
            longDuration = Long.parseLong(duration) / 1000;
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) {}
        }
        //divides by 3600 to return time as hours
        long hours = longDuration / 3600;
        // For 3725 s: hours = 1, minutes = (3725 - 3600) / 60 = 2, seconds = 3725 - 3720 = 5.
        long minutes = (longDuration - hours * 3600) / 60;
        long seconds = longDuration - (hours * 3600 + 60 * minutes);
        // The hour part is left out below one hour, so 65 s gives "01:05". Hours from 1 to 9 get a
        // leading zero, as in "01:02:05", and larger values print as they are, with no upper
        // limit.
        String hrs = hours < 1 ? "" : (hours > 9 ? Long.toString(hours) + ":" : "0" + Long.toString(hours) + ":");
        // Minutes and seconds are always below 60 here, so each always prints as exactly two
        // digits.
        String min = minutes < 1 ? "00:" : (minutes > 9 ? Long.toString(minutes) + ":" : "0" + Long.toString(minutes) + ":");
        String seg = seconds < 1 ? "00" : (seconds > 9 ? Long.toString(seconds) : "0" + Long.toString(seconds));
        return hrs + min + seg;
    }
}
