/*
 * Lists the device's audio files from the media store and hands the chosen one to one of six
 * editing screens, picked by the "activityAddress" string the caller put in the launching intent.
 * In onCreate, prepareData calls getMedia for paths, and each path becomes an Audio entry with a
 * name, format, size from getFileSize and duration from getDuration and parseDuration. A tap on a
 * row, the popup's select item, or a file picked through the system chooser all start the same
 * target screen with path, name and duration extras, then finish this screen. The popup also
 * offers an external player, a properties dialog and a delete that goes through the media scanner.
 * audioList is shared by the adapter, the popup handlers and the delete callback, and itemPosition
 * carries the popup row from showPopupMenu to its listener.
 */
package com.obvofen.videostudio;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import java.util.Set;

public class AudioInputActivity extends AppCompatActivity {

    /**
     * The same list instance is given to the adapter, so entries added by prepareData or removed
     * by a delete appear once the adapter is notified. Tap positions and itemPosition index into
     * it.
     */
    private List<Audio> audioList;
    private RecyclerView recyclerView;
    private AudioAdapter mAdapter;
    /**
     * Request code that ties the chooser launched from the options menu to the branch in
     * onActivityResult.
     */
    private static final int SELECT_AUDIO = 1;
    /**
     * Written by showPopupMenu and read later, when a popup item or the delete button is clicked,
     * so it holds the row of the most recent popup.
     */
    int itemPosition;
    /**
     * Compared against six fixed strings. Any other value starts no screen, but the screen still
     * finishes. If the extra is absent it is null, and the first equals call throws
     * NullPointerException, which the callers catch and show as a toast.
     */
    String activityAddress;
    /**
     * Hidden in onCreate and made visible only by getMedia when it finds no audio paths.
     */
    private TextView noFilesResult, noFilesDescription;
    ImageView optionsButton;
    /**
     * Loaded with an ad request only when getMedia finds at least one path, so an empty list shows
     * no banner.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_input);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        audioList = new ArrayList<>();

        activityAddress = getIntent().getStringExtra("activityAddress");

        noFilesResult = findViewById(R.id.noFilesResult);
        noFilesDescription = findViewById(R.id.noFilesDescription);
        recyclerView = findViewById(R.id.recycler_view);
        optionsButton = findViewById(R.id.optionsButton);
        // Both calls turn nested scrolling off, one directly and one through the compat helper.
        recyclerView.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Tells the RecyclerView that adapter changes don't alter its own size, so inserts and
        // removals skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Kept invisible until getMedia knows whether the query returned anything.
        noFilesResult.setVisibility(View.INVISIBLE);
        noFilesDescription.setVisibility(View.INVISIBLE);

        // The ads SDK is initialized here, before prepareData reaches getMedia, which may call
        // loadAd on the banner.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);

        // This custom divider is added after the stock vertical divider, so both are drawn between
        // rows.
        DividerItemDecorator decoration = new DividerItemDecorator(ContextCompat.getDrawable(getBaseContext(), R.drawable.recyclerview_divider_line));

        // Any exception from adapter setup or loading is swallowed. The list then keeps whatever
        // entries were added before the failure.
        try{

            mAdapter = new AudioAdapter(AudioInputActivity.this, audioList);
            LinearLayoutManager listLayoutManager = new LinearLayoutManager(AudioInputActivity.this.getApplicationContext());
            recyclerView.setLayoutManager(listLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(decoration);
            recyclerView.setAdapter(mAdapter);
            // Runs on the main thread: one media store query plus a metadata read for every file,
            // all before the first frame is drawn.
            prepareData();
        }catch (Exception e) {}


        // One listener handles both taps and long presses on rows. A long press anywhere on a row
        // opens the popup.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(AudioInputActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A tap whose view is an AppCompatImageButton opens the options popup for that row
                // instead of routing the file.
                if (view instanceof AppCompatImageButton) {
                    showPopupMenu(view, position);
                }else
                    {
                       try {

                        // An out-of-range position throws here, and the catch below shows the
                        // exception message as a toast.
                        Audio selectedAudio = audioList.get(position);

                        // Each branch starts a different screen with the same three extras. The
                        // duration is the formatted string made by parseDuration, for example
                        // "03:12", not a millisecond count.
                        if (activityAddress.equals("audioCutter")){

                            Intent editActivity = new Intent(AudioInputActivity.this, AudioCutter.class);
                            editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                            editActivity.putExtra("audioName", selectedAudio.getAudioName());
                            editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                            startActivity(editActivity);
                        }else if (activityAddress.equals("audioConvertToAudio")){
                            Intent editActivity = new Intent(AudioInputActivity.this, AudioConvertToAudio.class);
                            editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                            editActivity.putExtra("audioName", selectedAudio.getAudioName());
                            editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                            startActivity(editActivity);
                        } else if (activityAddress.equals("audioSplit")){
                            Intent editActivity = new Intent(AudioInputActivity.this, AudioSplit.class);
                            editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                            editActivity.putExtra("audioName", selectedAudio.getAudioName());
                            editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                            startActivity(editActivity);
                        } else if (activityAddress.equals("audioSpeed")){
                            Intent editActivity = new Intent(AudioInputActivity.this, AudioSpeed.class);
                            editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                            editActivity.putExtra("audioName", selectedAudio.getAudioName());
                            editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                            startActivity(editActivity);
                        }else if (activityAddress.equals("audioVolume")){
                            Intent editActivity = new Intent(AudioInputActivity.this, AudioVolume.class);
                            editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                            editActivity.putExtra("audioName", selectedAudio.getAudioName());
                            editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                            startActivity(editActivity);
                        }
                        else if (activityAddress.equals("mergeAudios")){
                            Intent editActivity = new Intent(AudioInputActivity.this, MergeAudios.class);
                            editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                            editActivity.putExtra("audioName", selectedAudio.getAudioName());
                            editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                            startActivity(editActivity);
                        }
                    }catch (Exception e)
                    {
                        Toast.makeText(AudioInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Sits outside the try, so the picker closes after any tap on a row body: when
                    // a screen started, when no address matched, and when an exception was shown
                    // as a toast.
                    finish();
                }
                    }

            @Override
            public void onItemLongClick(View view, int position) {
                showPopupMenu(view, position);
            }
        }));

        // Refreshes the adapter after prepareData has filled audioList inside the try above.
        mAdapter.notifyDataSetChanged();

    }


    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only when the framework menu is a MenuBuilder does the cast run and make icons visible
        // beside overflow items.
        if (menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.choose_from, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home){
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }

        // Opens the system content picker limited to audio MIME types. The result comes back to
        // onActivityResult under SELECT_AUDIO.
        if (id == R.id.chooseFrom) {

            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Choose Audio"), SELECT_AUDIO);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick, or any other request code, is ignored and the screen stays
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_AUDIO) {
                // A null path, when the picked Uri has no DATA value, skips the routing and
                // finish, so the screen stays open.
                String audioPath = getPath(data.getData());

                if (audioPath != null){
                    File file = new File(audioPath);
                    // For example "track.mp3" becomes "track", but ".hidden" is kept whole because
                    // its only dot is at index 0, which the check requires to be above 0.
                    String audioName = file.getName();
                    // A picked file with no dot in its name keeps its whole name.
                    if (audioName.lastIndexOf(".") > 0) audioName = audioName.substring(0, audioName.lastIndexOf("."));

                    // Routes the picked file the same way a list tap does. The duration is worked
                    // out here because the file is not in audioList; a file whose duration can't
                    // be read is shown as a toast, as a list tap shows its failures.
                    try {
                        if (activityAddress.equals("audioCutter")){
                            Intent intent = new Intent(AudioInputActivity.this, AudioCutter.class);
                            intent.putExtra("audioPath", audioPath);
                            intent.putExtra("audioName", audioName);
                            intent.putExtra("audioDuration", getDuration(audioPath));
                            startActivity(intent);
                        }else if (activityAddress.equals("audioConvertToAudio")){
                            Intent intent = new Intent(AudioInputActivity.this, AudioConvertToAudio.class);
                            intent.putExtra("audioPath", audioPath);
                            intent.putExtra("audioName", audioName);
                            intent.putExtra("audioDuration", getDuration(audioPath));
                            startActivity(intent);
                        }else if (activityAddress.equals("audioSplit")){
                            Intent intent = new Intent(AudioInputActivity.this, AudioSplit.class);
                            intent.putExtra("audioPath", audioPath);
                            intent.putExtra("audioName", audioName);
                            intent.putExtra("audioDuration", getDuration(audioPath));
                            startActivity(intent);
                        }else if (activityAddress.equals("audioSpeed")){
                            Intent intent = new Intent(AudioInputActivity.this, AudioSpeed.class);
                            intent.putExtra("audioPath", audioPath);
                            intent.putExtra("audioName", audioName);
                            intent.putExtra("audioDuration", getDuration(audioPath));
                            startActivity(intent);
                        }else if (activityAddress.equals("audioVolume")){
                            Intent intent = new Intent(AudioInputActivity.this, AudioVolume.class);
                            intent.putExtra("audioPath", audioPath);
                            intent.putExtra("audioName", audioName);
                            intent.putExtra("audioDuration", getDuration(audioPath));
                            startActivity(intent);
                        }else if (activityAddress.equals("mergeAudios")){
                            Intent intent = new Intent(AudioInputActivity.this, MergeAudios.class);
                            intent.putExtra("audioPath", audioPath);
                            intent.putExtra("audioName", audioName);
                            intent.putExtra("audioDuration", getDuration(audioPath));
                            startActivity(intent);
                        }
                    }catch (Exception e)
                    {
                        Toast.makeText(AudioInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Closes this screen after the picked file is routed or its error is shown.
                    finish();
                }
            }
        }
    }

    /**
     * The position goes into the itemPosition field rather than being read from the final
     * parameter, so every handler below uses the row of the most recent popup.
     */
    public void showPopupMenu(View view, final int position) {
        itemPosition = position;
        // The wrapper applies popupMenuStyle to the popup without changing the activity's theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(view.getContext(), R.style.popupMenuStyle);
        // The popup is anchored to the tapped view and aligned to its right edge.
        PopupMenu popupMenu = new PopupMenu(ctw, view, Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.list_popup_menu, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                switch (item.getItemId()) {
                    // Routes exactly as a tap on the row body does, including the finish after a
                    // success or an error.
                    case R.id.select:

                        try {

                            Audio selectedAudio = audioList.get(itemPosition);

                            if (activityAddress.equals("audioCutter")){

                                Intent editActivity = new Intent(AudioInputActivity.this, AudioCutter.class);
                                editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                                editActivity.putExtra("audioName", selectedAudio.getAudioName());
                                editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                                startActivity(editActivity);
                            }else if (activityAddress.equals("audioConvertToAudio")){
                                Intent editActivity = new Intent(AudioInputActivity.this, AudioConvertToAudio.class);
                                editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                                editActivity.putExtra("audioName", selectedAudio.getAudioName());
                                editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                                startActivity(editActivity);
                            } else if (activityAddress.equals("audioSplit")){
                                Intent editActivity = new Intent(AudioInputActivity.this, AudioSplit.class);
                                editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                                editActivity.putExtra("audioName", selectedAudio.getAudioName());
                                editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                                startActivity(editActivity);
                            } else if (activityAddress.equals("audioSpeed")){
                                Intent editActivity = new Intent(AudioInputActivity.this, AudioSpeed.class);
                                editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                                editActivity.putExtra("audioName", selectedAudio.getAudioName());
                                editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                                startActivity(editActivity);
                            }else if (activityAddress.equals("audioVolume")){
                                Intent editActivity = new Intent(AudioInputActivity.this, AudioVolume.class);
                                editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                                editActivity.putExtra("audioName", selectedAudio.getAudioName());
                                editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                                startActivity(editActivity);
                            }
                            else if (activityAddress.equals("mergeAudios")){
                                Intent editActivity = new Intent(AudioInputActivity.this, MergeAudios.class);
                                editActivity.putExtra("audioPath", selectedAudio.getAudioPath());
                                editActivity.putExtra("audioName", selectedAudio.getAudioName());
                                editActivity.putExtra("audioDuration", selectedAudio.getAudioDuration());
                                startActivity(editActivity);
                            }
                        }catch (Exception e)
                        {
                            Toast.makeText(AudioInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Closes the screen even when the routing threw and a toast was shown.
                        finish();
                        return true;

                    // Builds a view intent with a file Uri made from the stored path, and offers a
                    // chooser of installed players. Any failure becomes a toast and the screen
                    // stays open.
                    case R.id.open_with:
                        try{

                            Audio selectedAudio = audioList.get(itemPosition);

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);

                            Uri audioUri = Uri.fromFile(new File(selectedAudio.getAudioPath()));
                            intent.setDataAndType(audioUri, "audio/*");
                            Intent chooser = Intent.createChooser(intent, "Choose Player");
                            startActivity(chooser);
                        }catch (Exception e)
                        {
                            Toast.makeText(AudioInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        return true;

                    case R.id.properties:

                        // This branch has no surrounding try, unlike the others.
                        Audio selectedAudio = audioList.get(itemPosition);
                        int bitrate = 0;

                        // The extractor is released after the try whether or not the bitrate was
                        // read.
                        MediaExtractor mediaExtractor = new MediaExtractor();
                        try {
                            mediaExtractor.setDataSource(selectedAudio.getAudioPath());
                            // The bitrate is read from track 0 only, in bit/s, and divided by 1000
                            // to give kbps, so 128000 becomes 128. If any step throws, bitrate stays 0
                            // and the dialog shows "0kbps".
                            MediaFormat format = mediaExtractor.getTrackFormat(0);
                            bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mediaExtractor.release();

                        String memory = "";
                        String location = "";
                        // The label is "Phone" when the path contains the external storage root,
                        // and "Memory card" otherwise.
                        if (selectedAudio.getAudioPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            memory = "Phone";
                            // These steps drop the first three path segments and keep the rest up
                            // to the last slash. For example "/storage/emulated/0/Music/a.mp3"
                            // becomes "storage/emulated/0/Music/a.mp3", then
                            // "emulated/0/Music/a.mp3", then "0/Music/a.mp3", then "/Music/a.mp3",
                            // and the location is "/Music".
                            String audioPath = selectedAudio.getAudioPath();
                            audioPath = audioPath.substring(audioPath.indexOf("/") + 1);
                            audioPath = audioPath.substring(audioPath.indexOf("/") + 1);
                            audioPath = audioPath.substring(audioPath.indexOf("/") + 1);
                            audioPath = audioPath.substring(audioPath.indexOf("/"));
                            location = audioPath.substring(0, audioPath.lastIndexOf("/"));

                        } else {
                            // One fewer segment is dropped here. For example
                            // "/storage/1A2B-3C4D/Music/a.mp3" becomes
                            // "storage/1A2B-3C4D/Music/a.mp3", then "1A2B-3C4D/Music/a.mp3", then
                            // "/Music/a.mp3", and the location is "/Music".
                            memory = "Memory card";
                            String audioPath = selectedAudio.getAudioPath();
                            audioPath = audioPath.substring(audioPath.indexOf("/") + 1);
                            audioPath = audioPath.substring(audioPath.indexOf("/") + 1);
                            audioPath = audioPath.substring(audioPath.indexOf("/"));
                            location = audioPath.substring(0, audioPath.lastIndexOf("/"));
                        }

                        AlertDialog.Builder propertiesAlert = new AlertDialog.Builder(AudioInputActivity.this);
                        propertiesAlert.setTitle("Properties");

                        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24.
                        // Older versions use the one-argument form, and both render the same bold
                        // labels and line breaks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            propertiesAlert.setMessage(Html.fromHtml( "<b>Name: </b>" + selectedAudio.getAudioName() + "<br><b>Location: </b>" + location + "<br><b>Memory: </b>" + memory + "<br><b>Type: </b>audio<br><b>Format: </b>" + selectedAudio.getAudioFormat() + "<br><b>Size: </b>" + selectedAudio.getAudioSize() + "<br><b>Duration: </b>" + selectedAudio.getAudioDuration() + "<br><b>Bitrate: </b>" + bitrate + "kbps", Html.FROM_HTML_MODE_LEGACY));
                        }else {
                            propertiesAlert.setMessage(Html.fromHtml( "<b>Name: </b>" + selectedAudio.getAudioName() + "<br><b>Location: </b>" + location + "<br><b>Memory: </b>" + memory + "<br><b>Type: </b>audio<br><b>Format: </b>" + selectedAudio.getAudioFormat() + "<br><b>Size: </b>" + selectedAudio.getAudioSize() + "<br><b>Duration: </b>" + selectedAudio.getAudioDuration() + "<br><b>Bitrate: </b>" + bitrate + "kbps"));
                        }

                        // A null listener makes OK simply dismiss the dialog.
                        propertiesAlert.setPositiveButton("OK", null);
                        propertiesAlert.create().show();

                        return true;

                    // Nothing is removed until the user confirms in this dialog.
                    case R.id.delete:
                        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(AudioInputActivity.this);
                        deleteAlert.setTitle("Delete");
                        deleteAlert.setMessage("Are you sure you want to delete this audio?");
                        deleteAlert.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // Taken once, when DELETE is pressed, so the scan callback
                                    // below works on this entry even if itemPosition changes in
                                    // the meantime.
                                    final Audio audioToDelete = audioList.get(itemPosition);

                                    // The media scanner reports the content Uri of the scanned
                                    // path in its callback. A null Uri means the media store has
                                    // no entry for it, and nothing is deleted.
                                    MediaScannerConnection.scanFile(AudioInputActivity.this,
                                            new String[]{audioToDelete.getAudioPath()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {

                                                    // Only the entry taken when the delete was confirmed
                                                    // is used, as itemPosition may have changed since.
                                                    File file = new File(audioToDelete.getAudioPath());

                                                    if (uri != null) {
                                                        // The file is deleted first, and the media store row
                                                        // is removed only if that succeeded, so a failed
                                                        // delete leaves both in place.
                                                        if (file.delete()) {
                                                            getApplicationContext().getContentResolver().delete(uri, null, null);
                                                            // List and adapter changes and the toast are posted
                                                            // with runOnUiThread, so they run on the main thread
                                                            // whichever thread delivers the scan callback.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The entry is looked up again, because earlier
                                                                    // deletions may have shifted its position since the
                                                                    // popup was opened.
                                                                    int position = audioList.indexOf(audioToDelete);
                                                                    audioList.remove(position);
                                                                    mAdapter.notifyItemRemoved(position);
                                                                    // Rebinds the rows from the removed position onward
                                                                    // so each row's bound position matches audioList
                                                                    // again.
                                                                    mAdapter.notifyItemRangeChanged(position, audioList.size());

                                                                    Toast.makeText(AudioInputActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        } else {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(AudioInputActivity.this, "Can't delete audio", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(AudioInputActivity.this, "Can't delete audio", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });

                                } catch (Exception e) {
                                    Toast.makeText(AudioInputActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Cancel only closes the dialog. The file and the list are untouched.
                        deleteAlert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        deleteAlert.create().show();

                        return true;

                    // Returning false for unhandled items leaves them to any other handler.
                    default:
                        break;
                }

                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Maps a content Uri to a file path through the DATA column, reading only the first row.
     * Returns null when the resolver gives no cursor, no DATA column or no row, and the caller
     * then does nothing.
     */
    public String getPath(Uri uri) {
        // Only the DATA column is requested, as it holds the file path for the Uri.
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA);
                return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            } finally {
                // The cursor is closed in finally, so it is released on the return path too.
                cursor.close();
            }
        } else
            return null;
    }

    /**
     * Turns each path from getMedia into an Audio entry and appends it to audioList. Entries are
     * added in the order getMedia returns them.
     */
    private void prepareData() {
        try {
            ArrayList<String> audioArrayList = getMedia();

            // Each file has its own try: a file that throws, such as one whose duration can't be
            // read, is left out, and the files after it are still added.
            for (String audioData:audioArrayList){
                try {
                    File file = new File(audioData);
                    String audioName = file.getName();
                    // A file name with no dot is kept whole.
                    if (audioName.lastIndexOf(".") > 0) audioName = audioName.substring(0, audioName.lastIndexOf("."));
                    // Text after the last dot, so "/m/a.b.mp3" gives "mp3". A path with no dot
                    // gives lastIndexOf -1, so substring(0) returns the whole path.
                    String audioFormat = audioData.substring(audioData.lastIndexOf(".") + 1);
                    // File.length is 0 for a file that doesn't exist, which getFileSize shows as
                    // "0.0 Bytes".
                    String audioSize = getFileSize(new File(audioData).length());
                    String audioDuration = getDuration(audioData);

                    Audio audio = new Audio(audioData, audioName, audioFormat, audioSize, audioDuration);
                    audioList.add(audio);
                }catch (Exception e) {}
            }
        }catch (Exception e) {}
    }

    /**
     * Collects external audio paths sorted by display name, without duplicates. It also sets the
     * empty-state views, the ad and the view cache size.
     */
    public ArrayList<String> getMedia() {
        Set<String> audioHashSet = new LinkedHashSet<>();

        String[] audioProjection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // Sorted ascending by DISPLAY_NAME, so the list follows file display names rather than
        // folders.
        Cursor audioCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

        try {
            // On an empty cursor, moveToFirst returns false and the first getString throws, which
            // is caught and leaves the set empty. A null cursor throws at this call, and the
            // finally block checks for null before closing.
            audioCursor.moveToFirst();
            do{
                String audioData = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                // The set removes duplicate paths and keeps the DISPLAY_NAME sort of the query.
                audioHashSet.add(audioData);
            }while (audioCursor.moveToNext());
        }catch (Exception e) {
        }finally {
            if (audioCursor != null) audioCursor.close();
        }

        // Copies the set in insertion order, so the name sort and the removal of duplicates both
        // carry over.
        ArrayList<String> audioArrayList = new ArrayList<>(audioHashSet);

        // This runs before prepareData builds entries, so a path whose entry is later skipped
        // still counts as a found file here.
        if(audioArrayList.isEmpty()){
            noFilesResult.setVisibility(View.VISIBLE);
            noFilesDescription.setVisibility(View.VISIBLE);

        }else{
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        }
        // Keeps as many offscreen row views cached as there are paths, so rows scrolled back into
        // view are reused without rebinding.
        recyclerView.setItemViewCacheSize(audioArrayList.size());
        return audioArrayList;
    }

    // Return file size in Bytes,KB,MB,GB,TB
    public static String getFileSize(long bytes) {

        // Each unit is the previous one divided by 1024, all computed up front. The largest unit
        // whose value is above 1 is chosen, for example 1536 bytes gives 1.5 KB and "1.5 KB".
        double kb = bytes;
        kb = kb / 1024;
        double mb = kb;
        mb = mb / 1024;
        double gb = mb;
        gb = gb / 1024;
        double tb = gb;
        tb = tb / 1024;

        DecimalFormat df = new DecimalFormat("0.0");

        // The comparisons are strict, so exactly 1024 bytes gives kb of 1.0, which fails "kb > 1"
        // and is shown as "1024.0 Bytes".
        if (tb > 1) {
            return df.format(tb).concat(" TB");
        } else if (gb > 1) {
            return df.format(gb).concat(" GB");
        } else if (mb > 1) {
            return df.format(mb).concat(" MB");
        } else if (kb > 1) {
            return df.format(kb).concat(" KB");
        } else {
            // Raw byte counts also use the "0.0" pattern, so 512 gives "512.0 Bytes" and 0 gives
            // "0.0 Bytes".
            return df.format(bytes).concat(" Bytes");
        }
    }

    /**
     * Returns the formatted duration, or throws to the caller. prepareData then skips the file,
     * and the routing code shows a toast.
     */
    public String getDuration(String audioPath) {
        // The final value is the parseDuration string, never the raw millisecond text read from
        // metadata.
        String duration = null;

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(audioPath);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // extractMetadata can return null, for example when the source has no duration.
            // Long.parseLong(null) then throws NumberFormatException, and so does setDataSource on a
            // path it cannot open. The exception goes up to the caller, after the retriever is released.
            duration = parseDuration(Long.parseLong(duration));
        } finally {
            // Release runs in finally, so the retriever is freed on both a successful read and a
            // thrown exception.
            try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { }
        }

        return duration;
    }

    // parse duration to string
    private String parseDuration(long duration) {
        String hoursText = "";
        String minutesText = "";
        String secondsText = "";
        // Milliseconds are truncated to whole seconds before splitting. For example 3725000 ms
        // gives 3725 s, which is 1 hour, (3725 − 3600) / 60 = 2 minutes and 3725 − 3720 = 5
        // seconds.
        long secondsAll = duration / 1000;
        long hours = secondsAll / 3600;
        long minutes = (secondsAll - (hours * 60 * 60)) / 60;
        long seconds = secondsAll - (hours * 60 * 60 + minutes * 60);
        // The hours part appears only from one hour up. It gets a leading zero below 10, so 1
        // becomes "01:", and 10 or more is written as is.
        if (hours < 1) {
            hoursText = "";
        } else if (hours > 9) {
            hoursText = Long.toString(hours) + ":";
        } else {
            hoursText = "0" + Long.toString(hours) + ":";
        }
        // Minutes are always shown as two digits followed by a colon, so 0 gives "00:" and 7 gives
        // "07:".
        if (minutes < 1) {
            minutesText = "00:";
        } else if (minutes > 9) {
            minutesText = Long.toString(minutes) + ":";
        } else {
            minutesText = "0" + Long.toString(minutes) + ":";
        }
        // Seconds use the same two-digit rule with no trailing colon.
        if (seconds < 1) {
            secondsText = "00";
        } else if (seconds > 9) {
            secondsText = Long.toString(seconds);
        } else {
            secondsText = "0" + Long.toString(seconds);
        }

        // For example 3725000 ms gives "01:02:05", 59000 gives "00:59", 36000000 gives "10:00:00",
        // and anything under 1000 ms gives "00:00".
        return hoursText + minutesText + secondsText;
    }
}
